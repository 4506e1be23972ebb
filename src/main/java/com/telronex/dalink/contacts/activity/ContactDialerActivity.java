/*
 * Phone keypad screen: key presses build a number in a StringBuffer, which is copied into a
 * TextView after every click, and the dial key places a call to it. The erase key removes the last
 * character on a tap and clears the number on a long press, and a long press on 0 adds '+'. Other
 * buttons open ContactRecordActivity or close the screen.
 */
package com.telronex.dalink.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

public class ContactDialerActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton contactBtn;
	private ImageButton backBtn;
	private ImageButton key1, key2, key3, keys, key4, key5, key6, key0, key7, key8, key9, keyp, keye, keyd;
	private TextView textview;
	/**
	 * Holds the number being typed; the TextView only mirrors it, so every change goes here first.
	 */
	private StringBuffer phoneStr=new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_dialer_activity);
		initImageButton();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports an analytics event named "Number" each time the screen comes to the foreground.
		MobclickAgent.onEvent(getApplicationContext(), "Number");
	}
	
	private void initImageButton(){
		contactBtn=(ImageButton)findViewById(R.id.contact_dialer);
		contactBtn.setOnClickListener(this);
		backBtn=(ImageButton)findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		key1=(ImageButton)findViewById(R.id.key1);
		key2=(ImageButton)findViewById(R.id.key2);
		key3=(ImageButton)findViewById(R.id.key3);
		keys=(ImageButton)findViewById(R.id.keys);
		key4=(ImageButton)findViewById(R.id.key4);
		key5=(ImageButton)findViewById(R.id.key5);
		key6=(ImageButton)findViewById(R.id.key6);
		key0=(ImageButton)findViewById(R.id.key0);
		key7=(ImageButton)findViewById(R.id.key7);
		key8=(ImageButton)findViewById(R.id.key8);
		key9=(ImageButton)findViewById(R.id.key9);
		keyp=(ImageButton)findViewById(R.id.keyp);
		keye=(ImageButton)findViewById(R.id.keye);
		keyd=(ImageButton)findViewById(R.id.keyd);
		textview=(TextView)findViewById(R.id.text);
		key1.setOnClickListener(this);
		key2.setOnClickListener(this);
		key3.setOnClickListener(this);
		keys.setOnClickListener(this);
		key4.setOnClickListener(this);
		key5.setOnClickListener(this);
		key6.setOnClickListener(this);
		key0.setOnClickListener(this);
		key7.setOnClickListener(this);
		key8.setOnClickListener(this);
		key9.setOnClickListener(this);
		keyp.setOnClickListener(this);
		keye.setOnClickListener(this);
		keyd.setOnClickListener(this);
		keye.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!TextUtils.isEmpty(textview.getText())){
					textview.setText("");
					phoneStr.replace(0, phoneStr.length(), "");
				}
				// Returning false lets the tap handler run too; it then finds the buffer empty and
				// removes nothing.
				return false;
			}
		});
		key0.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				phoneStr.append("+");
				textview.setText(phoneStr.toString());
				// Returning true consumes the press, so the tap handler does not also append "0";
				// a long press on 0 thus yields "+" alone.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.contact_dialer:
			Intent intent=new Intent(this,ContactRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.key1:
			phoneStr.append("1");
			break;
		case R.id.key2:
			phoneStr.append("2");
			break;
		case R.id.key3:
			phoneStr.append("3");
			break;
		case R.id.keys:
			phoneStr.append("*");
			break;
		case R.id.key4:
			phoneStr.append("4");
			break;
		case R.id.key5:
			phoneStr.append("5");
			break;
		case R.id.key6:
			phoneStr.append("6");
			break;
		case R.id.key0:
			phoneStr.append("0");
			break;
		case R.id.key7:
			phoneStr.append("7");
			break;
		case R.id.key8:
			phoneStr.append("8");
			break;
		case R.id.key9:
			phoneStr.append("9");
			break;
		case R.id.keyp:
			phoneStr.append("#");
			break;
		case R.id.keye:
			String str=phoneStr.toString();
			// Removes only the last character, e.g. "123" becomes "12"; an empty number is left as
			// is.
			if(str.length()>0){
				phoneStr.replace(str.length()-1, str.length(), "");
			}
			break;
		case R.id.keyd:
			if(!TextUtils.isEmpty(phoneStr.toString())){
				// ACTION_CALL with a tel: URI places the call directly instead of opening the
				// system dialer.
				Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.fromParts("tel", phoneStr.toString(), null));
				startActivity(callIntent);
			}else{
				showShortToast(R.string.no_number);
			}
			
			break;
		}
		// Runs after every branch, including navigation buttons, so the display always matches
		// phoneStr.
		textview.setText(phoneStr.toString());
	}

}
