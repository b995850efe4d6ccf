/*
 * Screen contract whose only callback hides a loading indicator.
 */
package com.dalvera.user.mvp.view;

/**
 * 跑腿补贴
 */
public interface ErrandSubsidyView {
    void hideLoading();
}
