/*
 * Shows a screen with two rows that open Html_Text_Activity and a back button that closes the
 * screen. onCreate inflates the layout, finds the three views and registers the activity itself as
 * their click listener, so every tap arrives in onClick and is told apart by view id. The two rows
 * differ only in the enterType extra they pass, "21" or "16".
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;

public class PrivateProtocolActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout backLayout;
    private RelativeLayout userLayout;
    private RelativeLayout privateLayout;


    @Override
    public void onClick(View view) {
        // Created for every click but used only by the two row cases; the back case just finishes.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_private:
                intent.setClass(PrivateProtocolActivity.this,Html_Text_Activity.class);
                // Html_Text_Activity receives the same target class from both rows and relies on
                // this string alone to tell them apart.
                intent.putExtra("enterType", "21");
                startActivity(intent);
                break;
            case R.id.layout_user:
                intent.setClass(PrivateProtocolActivity.this,Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_protocol);
        userLayout = findViewById(R.id.layout_user);
        privateLayout = findViewById(R.id.layout_private);
        backLayout = findViewById(R.id.btn_back);
        userLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }
}
