/*
 * Shows a disclaimer screen with a "do not remind me again" toggle and accept and refuse buttons.
 * Each toggle is saved at once through SharePreUtil, and SplashActivity reads that value to decide
 * whether to skip this screen. Accept opens MainActivity and refuse only closes this screen.
 */
package com.velsanex.driver.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.velsanex.driver.R;

/**
 * 免责声明
 * 
 */
public class WarnActivity extends BaseActivity implements OnClickListener {

	private ImageButton remindCheckbox; // 不再提醒选择框

	private Button acceptButton; // 接受按钮

	private Button refuseButton; // 拒绝按钮

	/**
	 * Starts as false on every creation instead of reading the stored value, so the first tap
	 * always stores true.
	 */
	private boolean remindChecked = false; // 是否不再提醒

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.warn_remind_checkbox: // 不再提醒
			remindChecked = !remindChecked;
			// The new value is saved on every tap, not only when the user accepts.
			SharePreUtil.putNotReminder(remindChecked);
			if (remindChecked) {
				remindCheckbox
						.setBackgroundResource(R.drawable.ic_warn_checkbox_pressed);
			} else {
				remindCheckbox
						.setBackgroundResource(R.drawable.ic_warn_checkbox_normal);
			}
			break;

		case R.id.warn_accept: // 接受
			Intent intent = new Intent(WarnActivity.this, MainActivity.class);
			startActivity(intent);
			// Finishing here keeps the disclaimer out of the back stack behind MainActivity.
			this.finish();
			break;

		case R.id.warn_refuse: // 拒绝
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.warn, null);

		setContentView(view);

		remindCheckbox = (ImageButton) findViewById(R.id.warn_remind_checkbox);
		acceptButton = (Button) findViewById(R.id.warn_accept);
		refuseButton = (Button) findViewById(R.id.warn_refuse);

		remindCheckbox.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
	}
}
