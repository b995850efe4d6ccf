/*
 * Sends the old password and the new one twice to the MODIFY_PAY_PWD endpoint as a JSON body with
 * the method name setup.modifypaypasswd, and reports to a ModifyPayPwdView. A statecode of "200"
 * passes the result's obj_data to onModifySuccess, and any other statecode passes stateinfo to
 * showError. A network error shows a fixed check-the-network text.
 */
package app.presenter;

import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.activity.SellModifyPwdActivity;
import com.dalvera.user.bean.RootResult;
import com.dalvera.user.mvp.view.ModifyPayPwdView;
import com.dalvera.user.utils.AppUtils;

import app.callback.GenericCallback;
import app.config.ApiUrls;
import app.init.ApiClient;

/**
 * 修改支付密码
 */
public class ModifyPayPwdPresenter {

    private ModifyPayPwdView view;

    /**
     * The constructor takes the activity itself and stores it as the view, so that activity type
     * must implement ModifyPayPwdView.
     */
    public ModifyPayPwdPresenter(SellModifyPwdActivity view) {
        this.view = view;
    }

    public void modifyPayPassword(String oldpwd, String newpwd, String repwd) {

        JSONObject object = new JSONObject();
        object.put("key", AppUtils.PrefsHelper.getString("key", ""));

        object.put("oldpasswd", oldpwd);
        object.put("password1", newpwd);
        object.put("password2", repwd);

        ApiClient.postJson(object, "setup.modifypaypasswd", ApiUrls.MODIFY_PAY_PWD, new GenericCallback<RootResult>() {
            @Override
            public void onError(String e) {
                view.showError("请检查网络");
            }

            @Override
            public void onSuccess(RootResult user, String tm) {
                if (user.statecode.equals("200")) {
                    org.json.JSONObject object = user.obj_data;
                    view.onModifySuccess(object);
                } else {
                    view.showError(user.stateinfo);
                }
            }
        });

    }

}
