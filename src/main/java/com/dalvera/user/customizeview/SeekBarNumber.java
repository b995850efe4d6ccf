/*
 * Draws the progress as an integer above the thumb whenever the bar is drawn. init, run from every
 * constructor, sizes the text paint and adds one text line plus a small gap to the top padding.
 * onDraw then writes into that reserved strip at the thumb's centre.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dalvera.user.R;

/**
 * A SeekBar that writes its current value above the thumb.
 */
public class SeekBarNumber extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textRoom;

    public SeekBarNumber(Context context) {
        super(context);
        init();
    }

    public SeekBarNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(14 * scaled);
        textPaint.setColor(getResources().getColor(R.color.text_orange2));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Room above the bar for the number.
        textRoom = (int) (textPaint.descent() - textPaint.ascent() + 4 * scaled);
        // Added to the top padding from the layout rather than replacing it.
        setPadding(getPaddingLeft(), getPaddingTop() + textRoom, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = getThumb().getBounds();
        // The thumb is drawn shifted by the left padding less the thumb offset.
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        // The strip starts at the top padding less textRoom; subtracting the negative ascent moves
        // the baseline down so the text top meets that edge.
        float y = getPaddingTop() - textRoom - textPaint.ascent();
        // Shows the raw progress with no scaling, so 37 of any max prints "37".
        canvas.drawText(String.valueOf(getProgress()), x, y, textPaint);
    }
}
