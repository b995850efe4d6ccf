/*
 * Prepayment contract for a placed errand order: launch WeChat or Alipay, open the paid order,
 * show unpaid orders, or report an error.
 */
package com.dalvera.user.mvp.view;

/**
 * 帮办下单后的预支付
 */
public interface OrderView3 {
    void startWechatPay(String payData);

    void payByAlipay(String orderInfo);

    /** 余额支付成功 */
    void openOrderDetail(String orderNo);

    /** 余额不足（60003） */
    void showWaitPayOrders();

    /** 错误提示，"20000" 为账号异常 */
    void onLoadError(String errorMsg);
}
