/*
 * Confirms a finished withdrawal; both the back area and the confirm button just close the screen,
 * and WalletWithdraw has already finished itself before opening this one.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvera.user.R;

public class WithdrawSuccess extends Activity implements View.OnClickListener {

	private RelativeLayout backLayout;
	private Button confirmButton;

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_confirm:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_success);
		// The listeners need the views from the layout set just above.
		initViews();
	}
}
