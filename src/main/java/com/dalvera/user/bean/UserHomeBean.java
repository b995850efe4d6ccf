/*
 * Groups a list of categories with a list of name-and-link tips.
 */
package com.dalvera.user.bean;

import java.util.List;

public class UserHomeBean {
    public List<RootCateBean> cate;
    public List<ItemTip> tip;

    public class ItemTip{
        public String name;
        public String link;
    }
}
