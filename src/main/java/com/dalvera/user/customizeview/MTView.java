package com.dalvera.user.customizeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways without end when it is longer than the view (a marquee
 * that runs without focus).
 */
public class MTView extends AppCompatTextView {

    public MTView(Context context) {
        super(context);
        init();
    }

    public MTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // A marquee runs while the view is selected, so it does not need the focus.
        setSelected(true);
    }
}
