package com.dalvera.user.bean;

import java.util.List;

/**
 * The errand categories of one kind, as shown in its category strip.
 */
public class HelpMBuyBean {
    public List<HelpBuyCate> cateList;

    public static class HelpBuyCate {
        public String name;
        public String src;
        public String src_selected;
        public boolean isSelect;
    }
}
