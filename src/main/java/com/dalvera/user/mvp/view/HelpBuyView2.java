package com.dalvera.user.mvp.view;

import org.json.JSONObject;

/**
 * 首页四个跑腿标签页
 */
public interface HelpBuyView2 {
    /** 分类数据 */
    void showHelpBuyData(JSONObject data);
}
