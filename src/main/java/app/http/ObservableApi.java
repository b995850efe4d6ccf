/*
 * Wraps the blocking ApiRequest.execute in an Observable, and subscribes with the request on the
 * io scheduler and callbacks on the main thread.
 */
package app.http;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx 形式的表单请求：request 返回响应文本的 Observable，subscribe 在 io 线程请求、主线程回调。
 */
public class ObservableApi {

    /**
     * Created lazily by getInstance. The class holds no state of its own.
     */
    private static ObservableApi instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ObservableApi getInstance() {
        if (instance == null) {
            instance = new ObservableApi();
        }
        return instance;
    }

    public Observable<String> request(String url, Map<String, ?> params) {
        // fromCallable defers the request until subscription, and any thrown IOException arrives
        // as onError.
        return Observable.fromCallable(() -> ApiRequest.execute(url, params));
    }

    public static void subscribe(Observable<String> observable, RxSubscriber subscriber) {
        // subscribeOn moves the blocking request off the main thread. observeOn brings results
        // back to the main thread, where the subscriber touches views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
