package com.dalvera.user.mvp.view;

/**
 * 货车订单待支付
 */
public interface TrucksOrderDetailView extends TruckOrderView {
}
