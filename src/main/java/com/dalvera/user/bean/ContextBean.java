/*
 * Keeps one shared ContextBean that holds a reference to an Activity. getInstance creates the
 * instance on first use and returns the same one after that. The Activity stays set until it is
 * replaced or set to null.
 */
package com.dalvera.user.bean;

import android.app.Activity;

/**
 * 描述：全局共享的变量
 */
public class ContextBean {
    /**
     * Stays null until the first getInstance call, and after that lasts as long as the class is
     * loaded.
     */
    private static ContextBean contextBean;
    private Activity activity;

    /**
     * Lazy creation with a plain null check and no locking. Every call after the first returns the
     * same object.
     */
    public static ContextBean getInstance(){
        if(contextBean == null){
            contextBean =  new ContextBean();
        }
        return contextBean;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Holds a strong reference to the given Activity. Passing null clears it, and getActivity
     * returns null until a value is set.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
