/*
 * Implements the model interface by passing each call, unchanged, to one of two static request
 * helpers; it keeps no state and adds no parameters of its own. The two JSON methods give the
 * fastjson body, method name, url and a RootResult-typed callback to ApiClient.postJson. Every
 * other method gives url, parameter map and string callback to ApiRequest.postWithRetry. Because
 * all the form methods share one body, the endpoint a call reaches depends only on the url the
 * presenter supplies, not on which method it picks.
 */
package com.dalvera.user.mvp.model.imple;

import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.bean.RootResult;

import app.callback.GenericCallback;
import app.callback.StringCallback;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;

/**
 * ApiService 的实现：表单接口经 ApiRequest 提交（失败时重试），JSON 接口经 ApiClient.postJson
 * 按 method 名提交。
 */
public class ErrandModelImpl implements ApiService {

    @Override
    public void postJson(JSONObject json, String method, String url, GenericCallback<RootResult> callback) {
        // The method name is sent alongside the JSON body, and the reply reaches the caller
        // through a callback typed to RootResult.
        ApiClient.postJson(json, method, url, callback);
    }

    @Override
    public void uploadJson(JSONObject json, String method, String url, GenericCallback<RootResult> callback) {
        // This makes the same call as postJson, so an upload goes out through the same JSON path,
        // with nothing upload-specific added here.
        ApiClient.postJson(json, method, url, callback);
    }

    @Override
    public void postForm(String url, HashMap<String, Object> params, StringCallback callback) {
        // The map is sent exactly as given, so the caller must put every request field into it;
        // this class adds and removes nothing.
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void query(String url, HashMap<String, Object> params, StringCallback callback) {
        // This is identical to postForm. The method name only tells the presenter which operation
        // it is calling.
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void submit(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void submitBatch(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void deleteOrder(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void cancelOrder(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void update(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void payOrder(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void refund(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void rate(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void complain(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void fetchTask(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void fetchDetail(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void fetchStatus(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void pay(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void notifyUser(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void confirm(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }

    @Override
    public void review(String url, HashMap<String, Object> params, StringCallback callback) {
        ApiRequest.postWithRetry(url, params, callback);
    }
}
