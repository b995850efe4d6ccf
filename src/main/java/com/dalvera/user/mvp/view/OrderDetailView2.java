/*
 * In-progress order contract in which detail and tipping pass JSON and every other step passes a
 * message. ErrandOrderView extends it with raw detail text and cancel agreement.
 */
package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 进行中订单：详情、取消、回复取消申请、加小费、确认收货
 */
public interface OrderDetailView2 {
    /** 订单详情 */
    void showTaskInfo(JSONObject data);

    /** 取消成功 */
    void onCancelSuccess(String message);

    /** 回复取消申请成功 */
    void onCancelFlowSuccess(String message);

    /** 加小费的结果 */
    void onFeeAdded(JSONObject response);

    /** 确认收货成功 */
    void onConfirmSuccess(String message);

    void showErrorToast(String message);
}
