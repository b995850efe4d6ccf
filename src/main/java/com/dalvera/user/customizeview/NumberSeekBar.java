/*
 * Turns the bar position into a tip amount and draws two labels around the thumb. The setters
 * store the option percents, decimal places, label visibility and the two base amounts, then
 * invalidate. onDraw reads them on each frame through percentAt and getMoney, and
 * onProgressChanged hands getMoney to the MoneyListener. Every constructor runs init, which fixes
 * the max at 100 and reserves padding above and below the track for the labels; the two text-size
 * setters recompute that padding.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.math.BigDecimal;

/**
 * A SeekBar for choosing a tip. The money range is two base amounts; as the bar goes from 0 to
 * 100, each base is taken at a percent running between its own start and end option percent, and
 * the tip is the sum. A bubble above the thumb shows the first percent, the text under the thumb
 * the tip; setDecimalPlaces and setLabelVisibility take those two labels in that order.
 */
public class NumberSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable bubble;
    /**
     * Order is first start, first end, second start, second end; with the defaults, at progress 50
     * and bases 200 and 100 the tip is 200 * 50 / 100 + 100 * 50 / 100 = 150.
     */
    private int[] optionPercent = {0, 100, 0, 100};
    /**
     * Index 0 is the places for the bubble percent and index 1 the places for the money, which
     * getMoney also rounds to.
     */
    private int[] decimalPlaces = {0, 2};
    /**
     * Compared with == View.VISIBLE, so both INVISIBLE and GONE hide a label.
     */
    private int[] labelVisibility = {View.VISIBLE, View.VISIBLE};
    private double firstMoney;
    private double secondMoney;
    private MoneyListener moneyListener;

    public NumberSeekBar(Context context) {
        super(context);
        init();
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With a max of 100 the progress reads directly as the share of the way from each start
        // percent to its end percent.
        setMax(100);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * scaled);
        textPaint.setColor(Color.WHITE);
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setTextSize(14 * scaled);
        bottomPaint.setColor(Color.parseColor("#323232"));
        // The bar is its own change listener; a later setOnSeekBarChangeListener from outside
        // replaces it and the MoneyListener stops being called.
        setOnSeekBarChangeListener(this);
        // Runs after the paint sizes are set, because the padding is measured from them.
        updateLabelRoom();
    }

    public interface MoneyListener {
        void onMoneyChanged(double money);
    }

    public void setMoneyListener(MoneyListener moneyListener) {
        this.moneyListener = moneyListener;
    }

    public void setTextSize(int px) {
        textPaint.setTextSize(px);
        // A new size changes the label height, so the reserved padding is recomputed.
        updateLabelRoom();
    }

    public void setBottomTextSize(int px) {
        bottomPaint.setTextSize(px);
        updateLabelRoom();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * The background of the bubble above the thumb.
     */
    public void setBitmap(int resId) {
        bubble = getResources().getDrawable(resId);
        invalidate();
    }

    public void setOptionPercent(int firstStart, int firstEnd, int secondStart, int secondEnd) {
        optionPercent = new int[]{firstStart, firstEnd, secondStart, secondEnd};
        invalidate();
    }

    public void setDecimalPlaces(int percentPlaces, int moneyPlaces) {
        decimalPlaces = new int[]{percentPlaces, moneyPlaces};
        invalidate();
    }

    public void setLabelVisibility(int percentVisibility, int moneyVisibility) {
        labelVisibility = new int[]{percentVisibility, moneyVisibility};
        invalidate();
    }

    public void setMoneyRange(double firstMoney, double secondMoney) {
        this.firstMoney = firstMoney;
        this.secondMoney = secondMoney;
        invalidate();
    }

    private double percentAt(int start, int end) {
        // Linear between start and end; start 10, end 20 and progress 30 of 100 give 10 + 10 * 30
        // / 100.0 = 13.
        return start + (end - start) * getProgress() / (double) getMax();
    }

    private double round(double value, int places) {
        // BigDecimal.valueOf works from the double's shortest decimal form, so 2.675 at two places
        // rounds half up to 2.68.
        return BigDecimal.valueOf(value).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The tip for the current position, rounded to the money decimal places.
     */
    public double getMoney() {
        // Bases 100 and 50 with percents 0..10 and 0..20 at progress 50 give 100 * 5 / 100 + 50 *
        // 10 / 100 = 10.
        double money = firstMoney * percentAt(optionPercent[0], optionPercent[1]) / 100
                + secondMoney * percentAt(optionPercent[2], optionPercent[3]) / 100;
        return round(money, decimalPlaces[1]);
    }

    private int bubblePadding() {
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    private void updateLabelRoom() {
        // The bubble is one text line plus one padding tall, so the top padding leaves extra room
        // between the bubble and the track; the bottom leaves one line for the money text.
        int top = (int) (textPaint.descent() - textPaint.ascent()) + 3 * bubblePadding();
        int bottom = (int) (bottomPaint.descent() - bottomPaint.ascent()) + bubblePadding();
        // Left and right padding are kept, but top and bottom padding from the layout are
        // overwritten.
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect thumb = getThumb().getBounds();
        // Thumb bounds are relative to the track, so the left padding less the thumb offset moves
        // them into view coordinates.
        float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
        int pad = bubblePadding();
        if (labelVisibility[0] == View.VISIBLE) {
            // Only the first pair's percent is shown; 12.5 with 0 places prints "13%".
            String text = new BigDecimal(percentAt(optionPercent[0], optionPercent[1]))
                    .setScale(decimalPlaces[0], BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
            float width = textPaint.measureText(text) + 2 * pad;
            float height = textPaint.descent() - textPaint.ascent() + pad;
            if (bubble != null) {
                // The bubble widens with the text and starts at the view's top edge.
                bubble.setBounds((int) (x - width / 2), 0, (int) (x + width / 2), (int) height);
                bubble.draw(canvas);
            }
            // The ascent is negative, so this baseline puts the text top half a padding below the
            // bubble top.
            canvas.drawText(text, x, pad / 2f - textPaint.ascent(), textPaint);
        }
        if (labelVisibility[1] == View.VISIBLE) {
            // getMoney already rounded the value; setScale here pads it to fixed places, so 10.5
            // with 2 places prints 10.50.
            String money = new BigDecimal(getMoney()).setScale(decimalPlaces[1], BigDecimal.ROUND_HALF_UP).toPlainString();
            canvas.drawText("¥" + money, x, getHeight() - bottomPaint.descent(), bottomPaint);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, from a drag or from code, because fromUser is not
        // checked.
        if (moneyListener != null) {
            moneyListener.onMoneyChanged(getMoney());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
