package com.dalvera.user.customizeview;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvera.user.R;

/**
 * The steps of a cancelled order: as StepsView, but once the last step (the cancellation) is
 * reached it is drawn in red.
 */
public class StepsViewCancel extends StepsView {

    private final int cancelColor;

    public StepsViewCancel(Context context) {
        this(context, null);
    }

    public StepsViewCancel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsViewCancel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cancelColor = getResources().getColor(R.color.red);
    }

    @Override
    protected int stepColor(int i) {
        if (i == labels.length - 1 && completedPosition >= i) {
            return cancelColor;
        }
        return super.stepColor(i);
    }
}
