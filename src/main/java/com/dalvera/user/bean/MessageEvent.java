package com.dalvera.user.bean;

/**
 * An EventBus message: stateCode says what happened, message1 and message2 carry its values.
 */
public class MessageEvent {
    private int stateCode;
    private Object message1;
    private Object message2;

    public MessageEvent(int stateCode) {
        this.stateCode = stateCode;
    }

    public MessageEvent(int message1, int message2, int stateCode) {
        this.message1 = message1;
        this.message2 = message2;
        this.stateCode = stateCode;
    }

    public MessageEvent(PostDataBean postData) {
        this.message1 = postData;
    }

    public int getStateCode() {
        return stateCode;
    }

    public Object getMessage1() {
        return message1;
    }

    public Object getMessage2() {
        return message2;
    }
}
