/*
 * Wraps a list of SignPrizeList entries, each holding an int prize_type and the Strings prize,
 * prize_num and title, behind plain getters and setters.
 */
package com.dalvera.user.bean;

import java.util.List;

public class DoSignBean {

    /**
     * Null until set; the getter returns this same list, so changes made through it show up in the
     * bean.
     */
    private List<SignPrizeList> prize_list;

    public List<SignPrizeList> getPrize_list() {
        return prize_list;
    }

    public void setPrize_list(List<SignPrizeList> prize_list) {
        this.prize_list = prize_list;
    }

    /**
     * Static nested class, so entries can be created without an outer DoSignBean instance.
     */
    public static class SignPrizeList {

        private int prize_type;
        private String prize;
        private String prize_num;
        private String title;

        public int getPrize_type() {
            return prize_type;
        }

        public void setPrize_type(int prize_type) {
            this.prize_type = prize_type;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getPrize_num() {
            return prize_num;
        }

        public void setPrize_num(String prize_num) {
            this.prize_num = prize_num;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
