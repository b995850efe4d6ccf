/*
 * Holds one month of sign-in data: the number of days, how many are signed, whether today is
 * signed, a tip text, a points total, the per-day list and a list of reward rules. Each day entry
 * pairs a day number and full date with an is_signed flag, and each MonthRulePrize pairs a
 * day_limit_num with prizes, each an icon and a name.
 */
package com.dalvera.user.bean;

import java.util.List;

public class SignCalendarBean {

    /**
     * day_list : [{"day":1,"full_day":"2022-06-01","is_signed":1},{"day":2,"full_day":"2022-06-02","is_signed":1},{"day":3,"full_day":"2022-06-03","is_signed":0}]
     * month_max_day : 30
     * signed_day_num : 2
     * today_is_signed : 0
     * Tips : 当月累计签到2天
     * integral_total : 1
     */

    private int month_max_day;
    /**
     * Sent alongside day_list, not computed from it; in the sample days 1 and 2 have is_signed 1
     * and day 3 has 0, which matches signed_day_num 2.
     */
    private int signed_day_num;
    /**
     * An int flag; the sample uses 0 here and 0 or 1 for is_signed in day_list.
     */
    private int today_is_signed;
    /**
     * Capitalised to match the "Tips" key of the sample, so name-based JSON mapping stops filling
     * it if the field is renamed.
     */
    private String Tips;
    private int integral_total;
    private List<DayListBean> day_list;
    private List<MonthRulePrize> month_rule_prize;

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<DayListBean> getDay_list() {
        return day_list;
    }

    public int getIntegral_total() {
        return integral_total;
    }

    public int getMonth_max_day() {
        return month_max_day;
    }

    public List<MonthRulePrize> getMonth_rule_prize() {
        return month_rule_prize;
    }

    public int getSigned_day_num() {
        return signed_day_num;
    }

    public String getTips() {
        return Tips;
    }

    public int getToday_is_signed() {
        return today_is_signed;
    }

    public void setDay_list(List<DayListBean> day_list) {
        this.day_list = day_list;
    }

    public void setIntegral_total(int integral_total) {
        this.integral_total = integral_total;
    }

    public void setMonth_max_day(int month_max_day) {
        this.month_max_day = month_max_day;
    }

    public void setMonth_rule_prize(List<MonthRulePrize> month_rule_prize) {
        this.month_rule_prize = month_rule_prize;
    }

    public void setSigned_day_num(int signed_day_num) {
        this.signed_day_num = signed_day_num;
    }

    public void setTips(String Tips) {
        this.Tips = Tips;
    }

    public void setToday_is_signed(int today_is_signed) {
        this.today_is_signed = today_is_signed;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing SignCalendarBean
     * instance; full_day holds the whole date as a string and day just its number.
     */
    public class DayListBean {
        /**
         * day : 1
         * full_day : 2022-06-01
         * is_signed : 1
         */

        private int day;
        private String full_day;
        private int is_signed;

        public int getDay() {
            return day;
        }

        public String getFull_day() {
            return full_day;
        }

        public int getIs_signed() {
            return is_signed;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setFull_day(String full_day) {
            this.full_day = full_day;
        }

        public void setIs_signed(int is_signed) {
            this.is_signed = is_signed;
        }
    }

    /**
     * Static nested, unlike DayListBean, so it can be created without a SignCalendarBean instance.
     */
    public static class MonthRulePrize {
        /**
         * day_limit_num : 1
         */

        private int day_limit_num;
        private List<PrizeListBean> prize_list;

        public int getDay_limit_num() {
            return day_limit_num;
        }

        public List<PrizeListBean> getPrize_list() {
            return prize_list;
        }

        public void setDay_limit_num(int day_limit_num) {
            this.day_limit_num = day_limit_num;
        }

        public void setPrize_list(List<PrizeListBean> prize_list) {
            this.prize_list = prize_list;
        }

        public static class PrizeListBean {
            /**
             * name : 10积分
             */

            private String icon;
            private String name;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
