/*
 * Carries an integer entry type and a message string through getters and setters; enterType is 0
 * and message null until set.
 */
package com.dalvera.user.bean;

public class PostDataBean {
    private int enterType;
    private String message;

    public int getEnterType() {
        return enterType;
    }

    public String getMessage() {
        return message;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
