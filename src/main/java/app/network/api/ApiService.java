/*
 * Retrofit service with one call: a form-encoded POST to a full URL supplied per call, returning
 * the raw body as an RxJava Observable.
 */
package app.network.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

}
