/*
 * Shop category contract: category JSON, a submit confirmation, or an error message.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 店铺分类
 */
public interface ShopTypeView {
    void onShopTypesLoaded(JSONObject object);

    void onSubmitSuccess(String message);

    void showErrorMessage(String errorMessage);
}
