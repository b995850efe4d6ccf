/*
 * Offers a bottom-docked day, hour and minute picker whose first day starts at a cutoff 35 minutes
 * after creation, with minutes in 5-minute marks. The Builder's constructor inflates the layout
 * and binds the wheels. create then runs initData, which builds the full and remaining lists,
 * fills the wheels and stores the initial selection through saveOrderTime, followed by
 * setListeners, which swaps the hour and minute lists as the day and hour change. The chosen day,
 * hour and minute live as strings in the builder and go to the InfoCallback on confirm.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.InfoCallback;
import app.callback.WheelSelectListener;
import com.dalvera.user.R;
import com.dalvera.user.customizeview.LoopView;
import com.dalvera.user.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeLoopPickDialog extends Dialog {
    public TimeLoopPickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Turns the day label into a date by adding 0, 24 or 48 hours to now and formatting it through
     * AppUtils; a label outside the three leaves day empty. The stored value is day, a space, then
     * hour:minute:00 under order_time, e.g. 明天 with 15 and 25 gives tomorrow's formatted date
     * followed by 15:25:00.
     */
    private static void saveOrderTime(String selectedDay, String selectHour, String selectedMinute) {
        String orderTime = "";
        String day = "";
        switch (selectedDay) {
            case "今天":
                day = AppUtils.formatDate(System.currentTimeMillis());
                break;
            case "明天":
                day = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);

                break;
            case "后天":
                day = AppUtils.formatDate(System.currentTimeMillis() + 48 * 60 * 60 * 1000);
                break;
        }
        orderTime = day + " " + selectHour + ":" + selectedMinute + ":00";
        AppUtils.PrefsHelper.putString("order_time", orderTime);

    }

    public static class Builder {

        private TimeLoopPickDialog dialog;

        private LoopView dayLoopView;
        private LoopView hourLoopView;
        private LoopView minuteLoopView;
        private TextView cancelView;
        private TextView confirmView;

        private List<String> dayItems;
        private List<String> hourItems;
        private List<String> minuteItems;

        private List<String> allHours;
        private List<String> allMinutes;

        private List<String> remainingHours;
        private List<String> remainingMinutes;

        /**
         * Start positions for the three wheels; initData also uses them to read the first
         * selection, so each must fall within its list.
         */
        private int initialDayIndex = 0;
        private int initialHourIndex = 0;
        private int initialMinuteIndex = 0;
        private int textSize = 12;
        private int itemPaddingTop = 5;
        private int itemPaddingBottom = 5;

        /**
         * Current choices as shown on the wheels, updated by the listeners and reset to a list's
         * first entry whenever that list is swapped.
         */
        private String selectedDay;
        private String selectedHour;
        private String selectedMinute;
        int dayIndex;
        int hourIndex;
        int minuteIndex;

        public Builder(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The overridden show reads wheel fields that bindViews assigns later in this
            // constructor, which works because show can only be called after construction.
            dialog = new TimeLoopPickDialog(context, R.style.custom_dialog) {
                @Override
                public void show() {
                    dayLoopView.stopScroll();
                    hourLoopView.stopScroll();
                    minuteLoopView.stopScroll();
                    super.show();
                }
            };
            View selectView = inflater.inflate(R.layout.select_time_view, null);
            dialog.addContentView(selectView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(selectView);
            bindViews(selectView);
        }

        private void setListeners() {


            dayLoopView.setListener(new WheelSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    // dayIndex drives the hour listener's choice between narrowed and full minute
                    // lists.
                    dayIndex = index;
                    selectedDay = dayItems.get(index);

                    // First day (today, or tomorrow once the cutoff passes midnight): switch to the
                    // remaining hours and minutes if the full lists are loaded, and reset the
                    // selection to their first entry.
                    if (index == 0) {
                        if (index == 0) {
                            // containsAll against the full list tells whether the wheel currently
                            // holds all hours; only then is it swapped, so reselecting the first
                            // day keeps the narrowed list and the current hour.
                            if (hourItems.containsAll(allHours)) {
                                hourItems.clear();
                                hourLoopView.stopScroll();
                                hourItems.addAll(remainingHours);
                                hourLoopView.setItems(hourItems);
                                selectedHour = hourItems.get(0);

                            }
                            if (minuteItems.containsAll(allMinutes)) {
                                minuteItems.clear();
                                minuteLoopView.stopScroll();
                                minuteItems.addAll(remainingMinutes);
                                minuteLoopView.setItems(minuteItems);
                                selectedMinute = minuteItems.get(0);
                            }
                        }
                    } else {


                        // Reverse swap for the other days: restores the 24 hours and twelve minute
                        // marks only if narrowed lists are showing, resetting the selection to 00.
                        if (!hourItems.containsAll(allHours)) {
                            hourItems.clear();
                            hourLoopView.stopScroll();
                            hourItems.addAll(allHours);
                            hourLoopView.setItems(hourItems);
                            selectedHour = hourItems.get(0);
                        }
                        if (!minuteItems.containsAll(allMinutes)) {
                            minuteItems.clear();
                            minuteLoopView.stopScroll();
                            minuteItems.addAll(allMinutes);
                            minuteLoopView.setItems(minuteItems);
                            selectedMinute = minuteItems.get(0);
                        }

                    }
                }
            });

            hourLoopView.setListener(new WheelSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    hourIndex = index;
                    selectedHour = hourItems.get(index);
                    // Minutes are narrowed only for the first day's first hour; any later hour on
                    // that day gets the full minute list. On other days nothing changes here,
                    // because the day wheel has already restored the full lists.
                    if (dayIndex != 0 || index == 0) {
                        // With a 15:27 cutoff, picking hour 16 on the first day restores minutes
                        // 00 to 55; scrolling back to 15 narrows them to 25 to 55 and resets
                        // selectedMinute to 25.
                        if (dayIndex == 0 && index == 0) {
                            if (minuteItems.containsAll(allMinutes)) {
                                minuteItems.clear();
                                minuteLoopView.stopScroll();
                                minuteItems.addAll(remainingMinutes);
                                minuteLoopView.setItems(minuteItems);
                                selectedMinute = minuteItems.get(0);

                            }

                        }
                    } else {
                        if (!minuteItems.containsAll(allMinutes)) {
                            minuteItems.clear();
                            minuteLoopView.stopScroll();
                            minuteItems.addAll(allMinutes);
                            minuteLoopView.setItems(minuteItems);
                            selectedMinute = minuteItems.get(0);
                        }
                    }
                }
            });

            minuteLoopView.setListener(new WheelSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    minuteIndex = index;
                    // Reads from minuteItems as it is at that moment, which may be the narrowed or
                    // the full list.
                    selectedMinute = minuteItems.get(index);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without calling timeListener, so the caller sees no selection.
                    dialog.cancel();
                    onPickerClosed();
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeListener != null) {
                        // Passes the three strings as displayed, e.g. 今天, 15 and 25; the
                        // order_time preference is not rewritten here.
                        timeListener.onInfo(selectedDay, selectedHour, selectedMinute);
                    }
                    dialog.cancel();
                }
            });
        }

        private void onPickerClosed() {
        }

        private void initData() {
            dayItems = new ArrayList<>();
            hourItems = new ArrayList<>();
            minuteItems = new ArrayList<>();
            allHours = new ArrayList<>();
            allMinutes = new ArrayList<>();
            remainingHours = new ArrayList<>();
            remainingMinutes = new ArrayList<>();
            dayItems.add("今天");
            dayItems.add("明天");
            dayItems.add("后天");

            // 今天可选的最早时间为当前时间之后35分钟
            Calendar calendar = Calendar.getInstance();
            // Cutoff example: at 14:52 the calendar reads 15:27, giving currentHour 15 and
            // currentMinute 27.
            calendar.setTimeInMillis(System.currentTimeMillis() + 35 * 60 * 1000);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            // Past midnight the cutoff falls on tomorrow, so today has no time left to offer.
            if (calendar.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                // The first label then becomes 明天, and the narrowed lists built from the cutoff
                // apply to it, e.g. at 23:40 the cutoff is 00:15, giving hours 00 to 23 and
                // minutes 15 to 55.
                dayItems.remove("今天");
            }

            // Remaining hours run from the cutoff hour through 23, zero-padded to two digits:
            // cutoff 15 gives 15 to 23, nine entries.
            for (int i = currentHour; i < 24; i++) {
                if (i < 10) {
                    remainingHours.add("0" + i);
                } else {
                    remainingHours.add(i + "");
                }
            }

            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    allHours.add("0" + i);
                } else {
                    allHours.add(i + "");
                }
            }


            // Rounds the cutoff minute down to a multiple of 5, so 27 starts at 25 and yields 25
            // through 55, seven entries; a cutoff minute of 57 yields 55 alone.
            for (int i = (currentMinute / 5) * 5; i < 60; i = i + 5) {
                if (i < 10) {
                    remainingMinutes.add("0" + i);
                } else {
                    remainingMinutes.add(i + "");
                }
            }

            // Full minute list: twelve marks from 00 to 55.
            for (int i = 0; i < 60; i = i + 5) {
                if (i < 10) {
                    allMinutes.add("0" + i);
                } else {
                    allMinutes.add(i + "");
                }
            }


            // The wheels start on the first day's narrowed lists, matching initialDayIndex 0.
            minuteItems.addAll(remainingMinutes);
            hourItems.addAll(remainingHours);

            dayLoopView.setItems(dayItems);
            hourLoopView.setItems(hourItems);
            minuteLoopView.setItems(minuteItems);


            dayLoopView.setInitPosition(initialDayIndex);
            minuteLoopView.setInitPosition(initialMinuteIndex);
            hourLoopView.setInitPosition(initialHourIndex);
            dayLoopView.setTextSize(textSize);
            hourLoopView.setTextSize(textSize);
            minuteLoopView.setTextSize(textSize);

            // Horizontal item padding is fixed at 160 on both sides; only top and bottom come from
            // the builder fields.
            dayLoopView.setItemPadding(160, itemPaddingTop, 160, itemPaddingBottom);
            hourLoopView.setItemPadding(160, itemPaddingTop, 160, itemPaddingBottom);
            minuteLoopView.setItemPadding(160, itemPaddingTop, 160, itemPaddingBottom);

            // Reading the first entries needs non-empty lists, which the cutoff guarantees:
            // currentHour is at most 23 and the minute start at most 55.
            selectedDay = dayItems.get(initialDayIndex);
            selectedHour = hourItems.get(initialHourIndex);
            selectedMinute = minuteItems.get(initialMinuteIndex);
            // The only call to saveOrderTime, so order_time holds the initial first-day selection
            // from create; later wheel changes do not update it.
            saveOrderTime(selectedDay, selectedHour, selectedMinute);
        }


        private InfoCallback timeListener;

        /**
         * Optional; confirm reads it when clicked, so it may be set before or after create, and
         * without it confirm only closes the dialog.
         */
        public Builder setTimeListener(InfoCallback timeListener) {
            this.timeListener = timeListener;
            return this;
        }


        /**
         * initData must precede setListeners because the listeners index the lists it creates;
         * each call rebuilds those lists and saves order_time again.
         */
        public TimeLoopPickDialog create() {
            initData();
            setListeners();

            dialog.getWindow().setGravity(Gravity.BOTTOM);

            Window window = dialog.getWindow();
            // Zero decor padding lets the MATCH_PARENT width reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            return dialog;
        }


        private void bindViews(View selectView) {
            dayLoopView =  selectView.findViewById(R.id.loopview_day);
            hourLoopView =  selectView.findViewById(R.id.loopview_hour);
            minuteLoopView = selectView.findViewById(R.id.loopview_minute);
            cancelView =  selectView.findViewById(R.id.tv_cancle);
            confirmView =  selectView.findViewById(R.id.tv_confirm);
        }
    }
}
