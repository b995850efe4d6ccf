// Stand-in for PickerView's TimePickerView: a bottom panel with a wheel per enabled field inside the date range; returnData reports the date.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] LOWEST = {0, 0, 1, 0, 0, 0};

    private final PickerOptions options;
    private final FrameLayout rootView;
    private final LinearLayout panel;
    private final WheelView[] wheels = new WheelView[6];
    private final int[] values = new int[6];
    private final int[] mins = new int[6];
    private final int[] maxs = new int[6];
    private final int[] startValues;
    private final int[] endValues;
    private OnDismissListener dismissListener;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Calendar start = options.startDate;
        if (start == null) {
            start = Calendar.getInstance();
            start.set(1900, 0, 1, 0, 0, 0);
        }
        Calendar end = options.endDate;
        if (end == null) {
            end = Calendar.getInstance();
            end.set(2100, 11, 31, 23, 59, 59);
        }
        startValues = fieldsOf(start);
        endValues = fieldsOf(end);
        System.arraycopy(fieldsOf(options.date != null ? options.date : Calendar.getInstance()), 0, values, 0, 6);

        rootView = new FrameLayout(options.context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> dismiss());
        panel = new LinearLayout(options.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Here a custom layout only replaces the top bar, the wheels are still added below it, and
        // it is inflated even without a listener; in PickerView the custom layout is used only
        // with a CustomListener and must hold the container the wheels go into.
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, panel, false);
            panel.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        } else {
            panel.addView(defaultTopBar());
        }
        LinearLayout wheelRow = new LinearLayout(options.context);
        wheelRow.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) {
                continue;
            }
            final int field = i;
            WheelView wheel = new WheelView(options.context);
            wheel.setCyclic(false);
            wheel.setTextSize(options.textSizeContent);
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
            wheel.setDividerColor(options.dividerColor);
            wheel.setTextXOffset(options.textXOffsets[i]);
            wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    values[field] = mins[field] + index;
                    refresh(field + 1);
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (options.centerLabel) {
                TextView label = new TextView(options.context);
                label.setText(options.labels[i]);
                wheelRow.addView(label);
            }
        }
        panel.addView(wheelRow);
        refresh(0);
    }

    private View defaultTopBar() {
        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = new TextView(options.context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(options.context);
        title.setText(options.titleText);
        title.setGravity(Gravity.CENTER);
        TextView submit = new TextView(options.context);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        int padding = (int) (12 * options.context.getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        submit.setPadding(padding, padding, padding, padding);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        return bar;
    }

    private static int[] fieldsOf(Calendar calendar) {
        int[] result = new int[6];
        for (int i = 0; i < 6; i++) {
            result[i] = calendar.get(FIELDS[i]);
        }
        return result;
    }

    /** Recomputes the range of every field from the given one down, keeping each value inside it. */
    private void refresh(int from) {
        for (int i = from; i < 6; i++) {
            boolean atStart = true;
            boolean atEnd = true;
            for (int j = 0; j < i; j++) {
                atStart &= values[j] == startValues[j];
                atEnd &= values[j] == endValues[j];
            }
            mins[i] = atStart ? startValues[i] : LOWEST[i];
            maxs[i] = atEnd ? endValues[i] : highest(i);
            values[i] = Math.max(mins[i], Math.min(maxs[i], values[i]));
            if (wheels[i] != null) {
                List<String> items = new ArrayList<>();
                for (int v = mins[i]; v <= maxs[i]; v++) {
                    int shown = i == 1 ? v + 1 : v;
                    String text = i >= 3 ? String.format("%02d", shown) : String.valueOf(shown);
                    items.add(options.centerLabel ? text : text + options.labels[i]);
                }
                wheels[i].setAdapter(new ArrayWheelAdapter<>(items));
                wheels[i].setCurrentItem(values[i] - mins[i]);
            }
        }
    }

    private int highest(int i) {
        switch (i) {
            case 1:
                return 11;
            case 2:
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1], 1);
                return month.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    public void show() {
        if (rootView.getParent() == null) {
            ViewGroup content = ((Activity) options.context).findViewById(android.R.id.content);
            content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    /** Hands the date on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        // This passes the picker's own root view, while PickerView passes the view given to
        // show(View), which is null after a plain show().
        options.timeSelectListener.onTimeSelect(date.getTime(), rootView);
    }

    /** When cancelable, the back key closes the picker; otherwise it goes on to the activity. */
    public void setKeyBackCancelable(boolean cancelable) {
        rootView.setFocusable(cancelable);
        rootView.setFocusableInTouchMode(cancelable);
        if (cancelable) {
            rootView.requestFocus();
            rootView.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            });
        } else {
            rootView.setOnKeyListener(null);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
