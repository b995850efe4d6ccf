/*
 * Debug screen with a switch that flips the static ApiConfig.debugMode flag between the two server
 * configurations. The switch shows the inverse of the flag: checked means debugMode is false.
 * refreshSwitchState copies the flag back into the switch and label, both at startup and after
 * every toggle, so the view always mirrors the flag.
 */
package com.dalvera.user.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.utils.ActivityStackManager;
import com.dalvera.user.utils.AppUtils.LogUtils;

import app.config.ApiConfig;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 *   切换正式和测试的配置地址
 */

public class SwitchUrlActivity extends SwipeBackActivity {

   private Switch switchView;
   private TextView switchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_url);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setStatusBarWhite();
        initView();
        ActivityStackManager.getInstance().addActivity(this);
        // Runs after the listener is attached, so if the switch changes state here the listener
        // fires too, but it writes back the same flag value.
        refreshSwitchState();
    }

    /**
     *  initView（）
     */
    private void initView() {
        switchView=findViewById(R.id.switch_switch);
        switchText =findViewById(R.id.switch_text);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ApiConfig.debugMode=false;
                }else {
                    ApiConfig.debugMode=true;
                }
                // setChecked with the value the switch already holds does not notify the listener
                // again, so this call does not loop.
                refreshSwitchState();
            }
        });
     findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             finish();
         }
     });
    }

    private void refreshSwitchState(){
        if(ApiConfig.debugMode){
          switchView.setChecked(false);
          switchText.setText("");
        }else {
            switchView.setChecked(true);
            switchText.setText("");
        }
        LogUtils.log("MyConfig.isRelease========="+ApiConfig.debugMode);
    }

    public void setStatusBarWhite(){


        // setStatusBarColor exists from API 21, hence the check; unlike the base setStatusBar, it
        // leaves the icon colours as they are.
        if (android.os.Build.VERSION.SDK_INT>20) {
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);


        }
    }

}
