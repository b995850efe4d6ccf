package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvera.user.R;

/**
 * The progress of an order as a row of steps: a dot per step joined by a line, the step's label
 * under its dot and its time under the label. Steps up to the completed position are drawn in the
 * progress colour. The setters only store; drawView (or its other names) shows the change.
 */
public class StepsView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String[] labels = new String[0];
    private String[] times = new String[0];
    protected int completedPosition;
    protected int doneColor;
    protected int todoColor;
    private float dotRadius;
    private float gap;

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        dotRadius = 5 * density;
        gap = 6 * density;
        doneColor = getResources().getColor(R.color.text_orange2);
        todoColor = getResources().getColor(R.color.line4);
        linePaint.setStrokeWidth(2 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(13 * scaled);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(10 * scaled);
        timePaint.setColor(Color.parseColor("#999999"));
    }

    public StepsView setCompletedPosition(int completedPosition) {
        this.completedPosition = completedPosition;
        return this;
    }

    public void setCurrentStep(int step) {
        setCompletedPosition(step);
    }

    public StepsView setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    public void setStepNames(String[] names) {
        setLabels(names);
    }

    public void setTitles(String[] titles) {
        setLabels(titles);
    }

    public void setStepTitles(String[] titles) {
        setLabels(titles);
    }

    public StepsView setTimes(String[] times) {
        this.times = times;
        return this;
    }

    public void setStepTimes(String[] times) {
        setTimes(times);
    }

    /**
     * Shows the stored steps.
     */
    public void drawView() {
        requestLayout();
        invalidate();
    }

    public void refresh() {
        drawView();
    }

    public void redraw() {
        drawView();
    }

    public void render() {
        drawView();
    }

    /**
     * The colour of the dot, line and label of step i, which is done up to the completed position.
     */
    protected int stepColor(int i) {
        return i <= completedPosition ? doneColor : todoColor;
    }

    private float textHeight(Paint paint) {
        return paint.descent() - paint.ascent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + 2 * dotRadius + gap + textHeight(labelPaint) + gap / 2
                + textHeight(timePaint) + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.length;
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float cell = (getWidth() - left - getPaddingRight()) / (float) count;
        float dotY = getPaddingTop() + dotRadius;
        float labelY = dotY + dotRadius + gap - labelPaint.ascent();
        float timeY = labelY + labelPaint.descent() + gap / 2 - timePaint.ascent();
        // Each step sits in the middle of an equal cell; line i joins dot i to dot i + 1.
        for (int i = 0; i < count - 1; i++) {
            linePaint.setColor(stepColor(i + 1));
            canvas.drawLine(left + cell * (i + 0.5f), dotY, left + cell * (i + 1.5f), dotY, linePaint);
        }
        for (int i = 0; i < count; i++) {
            float x = left + cell * (i + 0.5f);
            dotPaint.setColor(stepColor(i));
            canvas.drawCircle(x, dotY, i == completedPosition ? dotRadius * 1.4f : dotRadius, dotPaint);
            if (labels[i] != null) {
                labelPaint.setColor(i <= completedPosition ? Color.parseColor("#323232") : Color.parseColor("#999999"));
                canvas.drawText(labels[i], x, labelY, labelPaint);
            }
            if (i < times.length && times[i] != null) {
                canvas.drawText(times[i], x, timeY, timePaint);
            }
        }
    }
}
