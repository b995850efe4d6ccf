/*
 * Truck-order contract that OrderView4 and TrucksOrderDetailView extend without adding callbacks.
 * Tipping passes JSON; the other steps pass messages.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 货车订单：详情、取消、回复取消申请、加小费、确认收货
 */
public interface TruckOrderView {
    void showOrderDetail(JSONObject data);

    void showCancelSuccess(String message);

    void showCancelFlowSuccess(String message);

    void showFeeAdded(JSONObject response);

    void showConfirmSuccess(String message);

    void showError(String message);
}
