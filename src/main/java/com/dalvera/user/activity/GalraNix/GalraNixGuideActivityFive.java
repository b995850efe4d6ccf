/*
 * Last guide page. Tapping next posts a finish-guide request carrying the stored access token.
 * When the response code is "0", it closes every guide page registered with App.helper and then
 * itself. Any other code shows the server's message and leaves the pages open.
 */
package com.dalvera.user.activity.GalraNix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.http.ApiRequest;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GalraNixGuideActivityFive  extends Activity implements View.OnClickListener{
    private ImageView guideImage;
    private TextView  nextButton;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bizsendguideactivity_five);
        // Registers with App.helper like the earlier pages; finishGuide below also asks the helper
        // to finish this class.
        App.helper.addActivity(this);
        ActivityUtils.setup(this);
        ActivityUtils.setup(this, false);
        initViews();
        onExtraSetup();
        setListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        App.helper.removeActivity(this);
    }

    protected void initViews()
    {
        guideImage = (ImageView) findViewById(R.id.img_guide);
        nextButton = (TextView) findViewById(R.id.tv_next);
    }

    /**
     * An empty protected hook that runs between view binding and listener setup.
     */
    protected void onExtraSetup()
    {
    }

    protected void setListeners()
    {
        nextButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;
            case R.id.tv_next:
                finishGuide();
                break;
        }
    }
    /**最后一张引导页：通知服务端后关闭所有引导页*/
    private void finishGuide(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("api_version","1.0");
        // The token comes from preferences under "key", with "" used when nothing is stored.
        params.put("access_token",AppUtils.PrefsHelper.getString("key",""));
        ApiRequest.postWithRetry(ApiUrls.FINISH_GUIDE, params, new StringCallback() {
            @Override
            public void onSuccess(String jsonObject) {
                try{
                    JSONObject jb = new JSONObject(jsonObject);
                    // optString returns "" for a missing field, so a response without "code" goes
                    // to the else branch and may toast an empty message.
                    String code = jb.optString("code");
                    String message = jb.optString("message");
                    if(code.equals("0")){
                        // Finishes each guide page by class in chain order, including this one.
                        // The explicit finish below then ends this instance as well.
                        App.helper.finishActivity(GalraNixGuideActivity.class);
                        App.helper.finishActivity(GalraNixGuideActivityT.class);
                        App.helper.finishActivity(GalraNixGuideActivityThird.class);
                        App.helper.finishActivity(GalraNixGuideActivityF.class);
                        App.helper.finishActivity(GalraNixGuideActivityFive.class);
                        finish();
                    }else{
                        ToastUtils.showShortToast(GalraNixGuideActivityFive.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String url) {
                // On a network error all guide pages stay open, so tapping next sends the request
                // again.
                ToastUtils.showShortToast(GalraNixGuideActivityFive.this, "网络异常,请检查网络");
            }
        });
    }
}
