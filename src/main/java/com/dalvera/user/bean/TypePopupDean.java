package com.dalvera.user.bean;

/**
 * One entry of the type pop-up; select marks the chosen one.
 */
public class TypePopupDean {
    private String text;
    private boolean select;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
