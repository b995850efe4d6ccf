package com.dalvera.user.mvp.view;

/**
 * 卡券页
 */
public interface CouponView {
}
