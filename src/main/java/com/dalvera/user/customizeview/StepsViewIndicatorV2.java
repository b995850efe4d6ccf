/*
 * Draws a horizontal step indicator: a bar split into segments between evenly spaced thumb x
 * positions, with a circle bitmap drawn at each thumb. onSizeChanged derives the bar's vertical
 * band and the thumb positions from the view size, the fixed side padding and stepCount. onDraw
 * reads those positions together with currentStep and finished to choose the progress or remaining
 * paint for each segment and the selected or unselected bitmap for each thumb. Both onSizeChanged
 * and onDraw call the DrawListener without a null check, so a listener must be set before the view
 * is laid out. setCurrentStep does not request a redraw, so callers trigger one themselves.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;

public class StepsViewIndicatorV2 extends View {
    private DrawListener drawListener;
    private float lineThickness;
    private Paint remainPaint = new Paint();
    private int remainColor;
    private Paint progressPaint = new Paint();
    private int progressColor;
    private float barTop;
    private float startX, endX;
    private float barBottom;
    private float thumbCenterY;
    private float sidePadding;
    /**
     * The constructor overwrites this default with the stepsCount attribute, which falls back to 0
     * when the attribute is absent.
     */
    private int stepCount = 2;
    private float stepSpacing;
    /**
     * Segments and the second and third thumbs whose index is at most this value are drawn as
     * progress; the first thumb is always drawn selected.
     */
    private int currentStep;
    private Bitmap firstDeletedBitmap, firstSelectedBitmap, secondSelectedBitmap, secondDeletedBitmap, thirdSelectedBitmap, thirdDeletedBitmap, fourthSelectedBitmap;
    /**
     * Filled only in onSizeChanged, and getThumbContainerXPosition hands out this same list, so
     * its contents change on each resize.
     */
    private List<Float> thumbXPositions;
    private Context context;
    private float iconSize;
    /**
     * Affects only the fourth thumb; the earlier thumbs depend on currentStep instead.
     */
    private boolean finished;

    public StepsViewIndicatorV2(Context context) {
        this(context, null);
    }
    public List<Float> getThumbContainerXPosition() {
        return thumbXPositions;
    }

    public StepsViewIndicatorV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes are raw pixel values, not density-scaled; sidePadding sets where the first and last
     * thumbs sit.
     */
    private void loadBitmaps() {
        lineThickness = 5;
        iconSize = 40;
        sidePadding = 50;
        firstSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_sel);
        firstDeletedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_del);
        secondSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_sel);
        secondDeletedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_del);
        thirdSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_sel);
        thirdDeletedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_del);
        fourthSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.trucks_circle_sel);
    }

    public StepsViewIndicatorV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getResources().getColor(R.color.line);
        thumbXPositions = new ArrayList<>();
        progressColor = getResources().getColor(R.color.line2);
        remainColor = getResources().getColor(R.color.line4);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepsViewIndicator);
        stepCount = typedArray.getInt(R.styleable.StepsViewIndicator_stepsCount, 0);
        // the styled colors are read but not applied
        typedArray.getColor(R.styleable.StepsViewIndicator_stepsBarColor, context.getResources().getColor(R.color.line4));
        typedArray.getColor(R.styleable.StepsViewIndicator_stepsProgressColor, context.getResources().getColor(R.color.text_orange2));
        typedArray.recycle();
        // Runs after the context field is assigned, because the decoding calls use that field.
        loadBitmaps();
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
    }

    public void setBarColor(int barColor) {
    }

    /**
     * Only the stored count changes here; thumb positions are rebuilt in onSizeChanged, so the new
     * count takes effect on the next size change.
     */
    public void setStepSize(int step) {
        this.stepCount = step;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawListener.onDrawFinished();
        remainPaint.setAntiAlias(true);
        remainPaint.setColor(this.remainColor);
        remainPaint.setStyle(Paint.Style.STROKE);
        remainPaint.setStrokeWidth(2);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2);
        remainPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);

        // n thumb positions give n - 1 segments, and segment i joins thumbs i and i + 1. With 4
        // thumbs and currentStep 1, segments 0 and 1 use the progress paint and segment 2 uses the
        // remaining paint.
        for (int i = 0; i < thumbXPositions.size() - 1; i++) {
            float fromX = thumbXPositions.get(i);
            float toX = thumbXPositions.get(i + 1);
            canvas.drawRect(fromX, barTop, toX, barBottom, i <= currentStep ? progressPaint : remainPaint);
        }

        // Only indices 0 to 3 have a case, so thumbs beyond the fourth get no bitmap. Every bitmap
        // is centred using firstSelectedBitmap's size.
        for (int i = 0; i < thumbXPositions.size(); i++) {
            float thumbX = thumbXPositions.get(i);
            switch (i) {
                case 0:
                    canvas.drawBitmap(firstSelectedBitmap, thumbX - firstSelectedBitmap.getWidth() / 2, thumbCenterY - firstSelectedBitmap.getHeight() / 2, remainPaint);

                    break;
                case 1:
                    canvas.drawBitmap(i <= currentStep ? secondSelectedBitmap : firstDeletedBitmap, thumbX - firstSelectedBitmap.getWidth() / 2, thumbCenterY - firstSelectedBitmap.getHeight() / 2, remainPaint);
                    break;
                case 2:
                    canvas.drawBitmap(i <= currentStep ? thirdSelectedBitmap : secondDeletedBitmap, thumbX - firstSelectedBitmap.getWidth() / 2, thumbCenterY - firstSelectedBitmap.getHeight() / 2, remainPaint);
                    break;
                case 3:
                    canvas.drawBitmap(finished ? fourthSelectedBitmap : thirdDeletedBitmap, thumbX - firstSelectedBitmap.getWidth() / 2, thumbCenterY - firstSelectedBitmap.getHeight() / 2, remainPaint);
                    break;
            }
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to 200 and an unspecified height to 120. Otherwise the
        // spec size is used, with height capped at 120, so an AT_MOST 300 height measures 120.
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 120 : Math.min(120, MeasureSpec.getSize(heightMeasureSpec))
        );
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gives a band lineThickness tall around the vertical centre: height 120 with thickness 5
        // gives barTop 57.5 and barBottom 62.5.
        thumbCenterY = getHeight() * .5f;
        startX = sidePadding;
        barTop = thumbCenterY - lineThickness / 2;
        endX = getWidth() - sidePadding;
        barBottom = (getHeight() + lineThickness) * .5f;
        // Width 400 with padding 50 gives startX 50 and endX 350; with stepCount 4 the spacing is
        // 100, so the positions are 50, 150, 250 and 350.
        stepSpacing = (endX - startX) / (stepCount - 1);
        thumbXPositions.clear();
        thumbXPositions.add(startX);
        for (int i = 1; i < stepCount - 1; i++) {
            thumbXPositions.add(startX + (i * stepSpacing));
        }
        // The last thumb is added as endX itself rather than computed, so it lands exactly on the
        // padded edge.
        thumbXPositions.add(endX);
        // Fires after the positions are rebuilt, so the listener can read them through
        // getThumbContainerXPosition.
        drawListener.onDrawFinished();
    }

    /**
     * Only stores the values; the change shows on the next draw.
     */
    public void setCurrentStep(int step, boolean isFinished) {
        this.currentStep = step;
        this.finished = isFinished;
    }

    public interface DrawListener {
        void onDrawFinished();
    }
}
