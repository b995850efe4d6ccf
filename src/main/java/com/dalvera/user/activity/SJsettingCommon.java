/*
 * Shows four toggle switches, each saved as a boolean through SharedPreferenceHelper, plus a back
 * button. setupViews attaches a listener to each toggle that writes its own setting, then checks
 * each toggle from the stored value, so the screen opens showing saved state. The activity is
 * added to ActivityStackManager when created.
 */
package com.dalvera.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.dalvera.user.R;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.ActivityStackManager;

public class SJsettingCommon extends SwipeBackActivity implements View.OnClickListener{
    private ToggleButton tog_kqts ;
    private ToggleButton tog_kqht ;
    private ToggleButton tog_kqxx ;
    private ToggleButton tog_kqzd ;
    private SharedPreferenceHelper sharedPreferenceHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjsetting_common);
        ActivityStackManager.getInstance().addActivity(SJsettingCommon.this);
        setupViews();

    }
    private void setupViews(){
        tog_kqts = (ToggleButton) this.findViewById(R.id.tog_kqts);
        tog_kqht = (ToggleButton) this.findViewById(R.id.tog_kqht);
        tog_kqxx = (ToggleButton) this.findViewById(R.id.tog_kqxx);
        tog_kqzd = (ToggleButton) this.findViewById(R.id.tog_kqzd);
        findViewById(R.id.iv_back).setOnClickListener(this);


        // Created before any toggle can fire, because every listener writes through it.
        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        // Each listener stores exactly the new checked state; the if/else has the same effect as
        // passing isChecked directly.
        tog_kqts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    sharedPreferenceHelper.setKqtsEnabled(true);
                }else{

                        sharedPreferenceHelper.setKqtsEnabled(false);
                }
            }
        });

        tog_kqht.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    sharedPreferenceHelper.setKqhtEnabled(true);
                }else{
                    sharedPreferenceHelper.setKqhtEnabled(false);

                }
            }
        });

        tog_kqxx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    sharedPreferenceHelper.setKqxxEnabled(true);
                }else{
                    sharedPreferenceHelper.setKqxxEnabled(false);

                }
            }
        });

        tog_kqzd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    sharedPreferenceHelper.setKqzdEnabled(true);
                }else{
                    sharedPreferenceHelper.setKqzdEnabled(false);

                }
            }
        });

        // Restoring runs after the listeners are attached. CompoundButton calls its listener only
        // when the state actually changes, so a stored true calls its setter again with the same
        // value, while a stored false makes no call.
        if (sharedPreferenceHelper.isKqhtEnabled()){
            tog_kqht.setChecked(true);
        }else {
            tog_kqht.setChecked(false);
        }
        if (sharedPreferenceHelper.isKqtsEnabled()){
            tog_kqts.setChecked(true);
        }else {
            tog_kqts.setChecked(false);
        }
        if (sharedPreferenceHelper.isKqxxEnabled()){
            tog_kqxx.setChecked(true);
        }else {
            tog_kqxx.setChecked(false);
        }
        if (sharedPreferenceHelper.isKqzdEnabled()){
            tog_kqzd.setChecked(true);
        }else {
            tog_kqzd.setChecked(false);
        }









    }

    /**
     * Only the back icon uses this listener; it calls onBackPressed and then finish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                finish();
                break;
        }
    }
}
