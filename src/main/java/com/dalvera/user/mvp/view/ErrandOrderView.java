package com.dalvera.user.mvp.view;

/**
 * 商家、大客户进行中订单
 */
public interface ErrandOrderView extends OrderDetailView2 {
    /** 订单详情（原始 JSON 文本） */
    void showTask(String data);

    /** 同意取消的结果 */
    void onAgreeSuccess(String message);
}
