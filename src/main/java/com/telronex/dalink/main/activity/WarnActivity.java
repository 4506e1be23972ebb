/*
 * First-launch warning screen. The checkbox toggles a "do not remind" flag and saves it through
 * SharePreUtil; accept opens MainActivity and closes this screen, and refuse only closes it.
 */
package com.telronex.dalink.main.activity;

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
import com.velsanex.driver.main.activity.MainActivity;

/**
 * 首次启动App的警告Activity {包名：com.telronex.dalink.main.activity}
 */
public class WarnActivity extends BaseActivity implements OnClickListener {
	private ImageButton warnRemindCheckbox;
	private Button warnAcceptBtn;
	private Button warnRefuseBtn;

	/**
	 * The flag starts as false each time the activity is created, whatever value was stored
	 * before, so the first tap saves true.
	 */
	private boolean isNotReminder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.warn, null);
		
		setContentView(layout);

		warnRemindCheckbox = (ImageButton) findViewById(R.id.warn_remind_checkbox);
		warnAcceptBtn = (Button) findViewById(R.id.warn_accept);
		warnRefuseBtn = (Button) findViewById(R.id.warn_refuse);

		warnRemindCheckbox.setOnClickListener(this);
		warnAcceptBtn.setOnClickListener(this);
		warnRefuseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 打钩
		case R.id.warn_remind_checkbox:
			// Each tap flips the flag, saves it at once and swaps the checkbox image to match.
			isNotReminder = !isNotReminder;
			SharePreUtil.putNotReminder(isNotReminder);
			if (isNotReminder) {
				warnRemindCheckbox.setBackgroundResource(R.drawable.ic_warn_checkbox_pressed);
			} else {
				warnRemindCheckbox.setBackgroundResource(R.drawable.ic_warn_checkbox_normal);
			}
			break;
		// 同意协议并开启软件
		case R.id.warn_accept:
			Intent i = new Intent(WarnActivity.this, MainActivity.class);
			startActivity(i);
			// Finishing here removes the warning from the back stack, so Back from MainActivity
			// does not return to it.
			finish();
			break;
		// 拒绝并关闭软件
		case R.id.warn_refuse:
			finish();
			break;
		default:
			break;
		}
	}
}
