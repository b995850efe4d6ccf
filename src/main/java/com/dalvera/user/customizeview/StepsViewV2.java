package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The steps of a truck order: a StepsViewIndicatorV2 bar, and under each of its step icons the
 * step's text and time. The setters only store; refreshSteps (or drawView) shows the change.
 */
public class StepsViewV2 extends LinearLayout {

    private StepsViewIndicatorV2 indicator;
    private FrameLayout labelsLayout;
    private String[] texts = new String[0];
    private String[] times = new String[0];
    private int currentStep;
    private boolean finished;

    public StepsViewV2(Context context) {
        this(context, null);
    }

    public StepsViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        indicator = new StepsViewIndicatorV2(context);
        // The indicator calls its listener from its first layout on, so it is set at once.
        indicator.setDrawListener(new StepsViewIndicatorV2.DrawListener() {
            @Override
            public void onDrawFinished() {
                placeLabels();
            }
        });
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelsLayout = new FrameLayout(context);
        addView(labelsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Steps up to step are done; finished marks the last step done as well.
     */
    public void setCurrentStep(int step, boolean finished) {
        this.currentStep = step;
        this.finished = finished;
    }

    public void setCompletedPosition(int position, boolean finished) {
        setCurrentStep(position, finished);
    }

    public void setStepTexts(String[] texts) {
        this.texts = texts;
    }

    public void setLabels(String[] labels) {
        setStepTexts(labels);
    }

    public void setStepTimes(String[] times) {
        this.times = times;
    }

    public void setTimes(String[] times) {
        setStepTimes(times);
    }

    /**
     * Shows the stored steps: the bar takes their number and state, and the texts are rebuilt.
     */
    public void refreshSteps() {
        indicator.setStepSize(texts.length);
        indicator.setCurrentStep(currentStep, finished);
        labelsLayout.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setTextSize(12);
            boolean done = i <= currentStep || (finished && i == texts.length - 1);
            label.setTextColor(done ? Color.parseColor("#323232") : Color.parseColor("#999999"));
            String time = i < times.length ? times[i] : null;
            label.setText(TextUtils.isEmpty(time) ? texts[i] : texts[i] + "\n" + time);
            labelsLayout.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        indicator.invalidate();
    }

    public void drawView() {
        refreshSteps();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeLabels();
    }

    /**
     * Centres each text under its step icon. The indicator adds a set of icon positions at every
     * size change, so the newest set is the last one.
     */
    private void placeLabels() {
        List<Float> positions = indicator.getThumbContainerXPosition();
        int count = labelsLayout.getChildCount();
        if (positions.size() < count) {
            return;
        }
        int first = positions.size() - count;
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) labelsLayout.getChildAt(i);
            label.setX(positions.get(first + i) - label.getWidth() / 2f);
        }
    }
}
