package com.dalvera.user.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A stored help-send category, kept so the strip shows without a request.
 */
public class HelpSendIndexBean extends LitePalSupport {
    public String name;
    public String src;
    public String src_selected;
    public boolean isSelect;
}
