/*
 * Truck-order detail contract: parsed detail, a delete result delivered through onCancelSuccess,
 * or a load failure.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 货车订单详情和删除
 */
public interface OrderDetailView3 {
    void onOrderDetailLoaded(JSONObject jsonObject);

    /** 删除成功 */
    void onCancelSuccess(String text);

    void onLoadFailed(String message);
}
