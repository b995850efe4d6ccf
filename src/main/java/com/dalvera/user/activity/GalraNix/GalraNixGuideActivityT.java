/*
 * Second guide page, opened from GalraNixGuideActivity. It shows a static layout and registers
 * with App.helper so the last page can close it. Tapping next opens GalraNixGuideActivityThird.
 */
package com.dalvera.user.activity.GalraNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;

import lib.statusbar.ActivityUtils;

@Deprecated
public class GalraNixGuideActivityT extends Activity implements View.OnClickListener{
    private ImageView guideImage;
    private TextView  nextButton;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bizsendguideac_tivityt);
        // Registering here lets GalraNixGuideActivityFive finish this page by class; onDestroy
        // removes the entry.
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
     * An empty protected hook that runs after initViews and before setListeners.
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
                Intent intent = new Intent();
                // finish is not called, so this page remains behind the later ones until
                // GalraNixGuideActivityFive closes it through App.helper.
                intent.setClass(GalraNixGuideActivityT.this,GalraNixGuideActivityThird.class);
                startActivity(intent);
                break;
        }
    }
}
