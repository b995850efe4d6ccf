package com.dalvera.user.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A stored help-buy category, kept so the strip shows without a request.
 */
public class HelpBuyIndexBean extends LitePalSupport {
    public String name;
    public String src;
    public String src_selected;
    public boolean isSelect;
}
