// Stand-in for CalendarView (com.haibin): draws the current month with today selected; tapping a day selects it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /** The month title, the weekday names and six weeks. */
    private static final int ROWS = 8;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The month shown is always the current one, since nothing changes it, unlike the library,
     * which pages between months.
     */
    private final Calendar month = Calendar.getInstance();
    private int selectedDay;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        selectedPaint.setColor(0xFFFF632A);
        selectedDay = month.get(Calendar.DAY_OF_MONTH);
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2.4f;
    }

    /** Blank cells before the 1st, so it falls under its weekday. */
    private int leadingBlanks() {
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, rowHeight / 2 + textOffset, textPaint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), rowHeight * 1.5f + textOffset, textPaint);
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = leadingBlanks() + day - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            float y = rowHeight * (cell / 7 + 2.5f);
            if (day == selectedDay) {
                canvas.drawCircle(x, y, Math.min(cellWidth, rowHeight) * 0.4f, selectedPaint);
            }
            canvas.drawText(String.valueOf(day), x, y + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() / rowHeight()) - 2;
            int column = (int) (event.getX() / (getWidth() / 7f));
            int day = row * 7 + column - leadingBlanks() + 1;
            if (row >= 0 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                // A tap only redraws the view; no listener is told, unlike the library, which
                // reports the choice through setOnCalendarSelectListener.
                selectedDay = day;
                invalidate();
            }
        }
        return true;
    }
}
