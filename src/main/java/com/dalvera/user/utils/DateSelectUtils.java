/*
 * Shows a date picker as a side effect of construction and reports through DateSelectListener. The
 * picker opens on the given date, the chosen day goes to onDateSelected as a Calendar, and
 * onDismiss runs whenever the dialog closes.
 */
package com.dalvera.user.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择弹窗，创建即显示。type 为 TYPE_BIRTHDAY 时不能选今天以后的日期
 */
public class DateSelectUtils {

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_BIRTHDAY = 1;

    public interface DateSelectListener {
        void onDateSelected(Calendar calendar);

        void onDismiss();
    }

    public DateSelectUtils(Activity activity, Calendar calendar, DateSelectListener listener) {
        this(activity, calendar, TYPE_MONTH, listener);
    }

    /**
     * calendar 为初始日期，为 null 时是今天
     */
    public DateSelectUtils(Activity activity, Calendar calendar, int type, final DateSelectListener listener) {
        // listener must be non-null, since both callbacks call it without a check.
        Calendar initial = calendar != null ? calendar : Calendar.getInstance();
        // Calendar months are 0-based, as the picker's are, so months pass through with no
        // conversion.
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                // clear() unsets every field, so the result holds only year, month and day, with
                // the time at midnight instead of the current time.
                selected.clear();
                selected.set(year, month, dayOfMonth);
                listener.onDateSelected(selected);
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (type == TYPE_BIRTHDAY) {
            // Capping at the current moment disables every later day; any other type value adds no
            // limit.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss();
            }
        });
        dialog.show();
    }
}
