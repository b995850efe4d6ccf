/*
 * Shows a year-and-month wheel picker in a full-width activity window pinned to the bottom of the
 * screen, and returns the chosen month through the activity result. onCreate reads an optional
 * starting Calendar and a timestamp from the launching Intent, and turns the timestamp into the
 * latest date the picker allows. It sets selectedCalendar and endCalendar before calling initView,
 * which needs both. Every way out of the screen returns result code 1, but only a confirmed
 * selection carries the picked Calendar under the "Calendar" extra.
 */
package com.dalvera.user.customizedialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dalvera.user.R;
import com.dalvera.user.utils.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog extends AppCompatActivity {
    /**
     * Starting wheel position. On confirmation the picked date is written into this same object,
     * which then goes into the result Intent.
     */
    private Calendar selectedCalendar;
    private TimePickerView pickerView;
    private Calendar endCalendar;

    private void initView() {
        Calendar startCalendar = Calendar.getInstance();
        // Calendar months count from 0, so month 0 is the first month of 2013; the time of day
        // stays at the current time.
        startCalendar.set(2013, 0, 1);

        pickerView = new TimePickerBuilder(this, new OnTimeSelectListener() { //时间选择器
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Runs when the finish button calls pickerView.returnData().
                selectedCalendar.setTime(date);
                Intent intent = new Intent();
                intent.putExtra("Calendar", selectedCalendar);
               setResult(1, intent);
                DateSelectDialog.this.finish();
            }
        }).setTitleText("选择日期")
                .setDate(selectedCalendar)
                .setRangDate(startCalendar, endCalendar)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.returnData();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Cancel also returns code 1, so the caller can tell it from a
                                // selection only by the missing "Calendar" extra.
                                Intent intent = new Intent();
                               setResult(1, intent);
                                DateSelectDialog.this.finish();
                            }
                        });
                    }
                })
                .setContentTextSize(18) //设置滚轮文字大小
                .setType(new boolean[]{true, true, false, false, false, false}) // 分别表示年月日时分秒 是否显示
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false) //是否显示为对齐样式
                .setDividerColor(0xffff632a)
                .build();
        pickerView.show();
        pickerView.setKeyBackCancelable(false);
        pickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                Intent intent = new Intent();
               setResult(1, intent);
                // Any dismissal of the picker also finishes the activity, so the window never
                // stays open without its picker.
                DateSelectDialog.this.finish();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);

        selectedCalendar = (Calendar) getIntent().getSerializableExtra("selectCalendar");
        long timestamp = getIntent().getLongExtra("timestamp", System.currentTimeMillis());
        String s = AppUtils.formatDate(timestamp);
        // The string is read as year, month and day joined by "-". With fewer than three parts the
        // fallback values stay, and a part that is not a number throws NumberFormatException.
        String[] array = s.split("-");
        int year = 2020;
        int month = 12;
        int day = 12;
        if (array != null && array.length >= 3) {
            year = Integer.parseInt(array[0]);
            month = Integer.parseInt(array[1]);
            day = Integer.parseInt(array[2]);
        }
        endCalendar=Calendar.getInstance();
        // Calendar months are zero-based, so a parsed month of 3 becomes index 2.
        endCalendar.set(year, month - 1, day);

        // Default result, so the back key and touches outside the window also return code 1 with
        // an empty Intent.
        setResult(1, new Intent());
        if(selectedCalendar == null) {
            selectedCalendar= Calendar.getInstance();
            // Without a passed calendar, the picker opens at the end of the range.
            selectedCalendar.set(year, month - 1, day);
        }
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
