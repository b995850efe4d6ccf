// Stand-in for the Amap SDK's NaviSetting: the privacy-consent calls; there is no navigation engine to tell.
package com.amap.api.navi;

import android.content.Context;

public class NaviSetting {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
