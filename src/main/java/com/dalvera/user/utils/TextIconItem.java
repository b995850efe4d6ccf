/*
 * One popup-menu row holding a label and an icon that is resolved from its resource id once, at
 * construction, through ContextCompat; both fields are public and can be replaced later.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 弹出菜单的一项：文字和图标
 */
public class TextIconItem {

    public String text;
    public Drawable icon;

    public TextIconItem(Context context, String text, int iconRes) {
        this.text = text;
        this.icon = ContextCompat.getDrawable(context, iconRes);
    }
}
