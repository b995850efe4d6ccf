/*
 * Declares the network operations that presenters call on the object returned by
 * ApiClient.getModel(). There are two call shapes. postJson and uploadJson take a fastjson body
 * plus a method string and answer through GenericCallback<RootResult>. Every other member takes a
 * URL and a HashMap of form parameters and answers with the raw response text through
 * StringCallback. The presenters in this document parse that text themselves and check its code
 * field.
 */
package app.errand.model;

import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.bean.RootResult;

import app.callback.GenericCallback;
import app.callback.StringCallback;

import java.util.HashMap;

public interface ApiService {
    /**
     * The method string travels beside the URL; ModifyPayPwdPresenter passes a dotted name such as
     * setup.modifypaypasswd with this same argument order to ApiClient.postJson.
     */
    void postJson(JSONObject json, String method, String url, GenericCallback<RootResult> callback);
    /**
     * Each params map built by the presenters shown carries access_token and api_version alongside
     * the call's own keys, all as String values.
     */
    void postForm(String url, HashMap<String, Object> params, StringCallback callback);
    void uploadJson(JSONObject json, String method, String url, GenericCallback<RootResult> callback);
    void query(String url, HashMap<String, Object> params, StringCallback callback);
    void submit(String url, HashMap<String, Object> params, StringCallback callback);
    void submitBatch(String url, HashMap<String, Object> params, StringCallback callback);
    void deleteOrder(String url, HashMap<String, Object> params, StringCallback callback);
    void cancelOrder(String url, HashMap<String, Object> params, StringCallback callback);
    void update(String url, HashMap<String, Object> params, StringCallback callback);
    void payOrder(String url, HashMap<String, Object> params, StringCallback callback);
    void refund(String url, HashMap<String, Object> params, StringCallback callback);
    void rate(String url, HashMap<String, Object> params, StringCallback callback);
    void complain(String url, HashMap<String, Object> params, StringCallback callback);
    void fetchTask(String url, HashMap<String, Object> params, StringCallback callback);
    void fetchDetail(String url, HashMap<String, Object> params, StringCallback callback);
    void fetchStatus(String url, HashMap<String, Object> params, StringCallback callback);
    void pay(String url, HashMap<String, Object> params, StringCallback callback);
    void notifyUser(String url, HashMap<String, Object> params, StringCallback callback);
    void confirm(String url, HashMap<String, Object> params, StringCallback callback);
    void review(String url, HashMap<String, Object> params, StringCallback callback);
}
