package com.dalvera.user.mvp.view;

/**
 * 货车订单进行中
 */
public interface OrderView4 extends TruckOrderView {
}
