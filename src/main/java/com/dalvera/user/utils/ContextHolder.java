/*
 * Static access point that returns App.appContext.
 */
package com.dalvera.user.utils;

import android.content.Context;

import com.dalvera.user.application.App;

/**
 * 应用级 Context
 */
public final class ContextHolder {

    private ContextHolder() {
    }

    public static Context getContext() {
        return App.appContext;
    }
}
