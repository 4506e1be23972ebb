/*
 * Dialer screen that filters the contact list by the digits typed. Keypad buttons change
 * numberBuffer, onClick copies it into the EditText, and the text watcher then rebuilds the list:
 * all contacts when the input is empty, otherwise the contacts whose space-free number contains
 * the input. Tapping a list row calls that row's number, and the call button calls the typed
 * number. A long press on delete clears the input, and a long press on 0 appends '+'.
 */
package com.telronex.dalink.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.contacts.adapter.ContactListDialerAdapter;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.telronex.dalink.contacts.util.ContactUtil;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListDialerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
	
	private ImageButton contactDetail;
	private ImageButton backBtn;
	private ImageButton key1, key2, key3, key0, key4, key5, key6, key7, key8, key9, keyPound, keyStar;
	private ImageButton deleteNumber, callBtn;
	private EditText inputNumber;
	private ListView contactListView;
	
	/**
	 * Replaced by the list from ContactUtil.getContacts() in onCreate; it is the source for both
	 * the full list and every filtered search.
	 */
	private List<ContactBean> contactList = new ArrayList<ContactBean>();
	/**
	 * Filled by getInputNumberSearchListData; afterTextChanged clears it before each search so
	 * results from earlier input do not pile up.
	 */
	private List<ContactBean> inputNumberSearchList = new ArrayList<ContactBean>();
	
	/**
	 * The typed number; the EditText is rewritten from it after each tap, so key presses must
	 * change this buffer, not the field.
	 */
	private StringBuffer numberBuffer = new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_dialer_activity);
		initImageButton();
		// Runs before the first adapter is built so that adapter gets the loaded contacts rather
		// than the empty initial list.
		initContactsData();
		ContactListDialerAdapter mAdapter = new ContactListDialerAdapter(this, R.layout.contact_and_dialer_list_item, contactList);
		contactListView.setAdapter(mAdapter);
	}
	
	private void initImageButton(){
		contactListView = (ListView) findViewById(R.id.contact_dialer_list);
		contactListView.setOnItemClickListener(contactListItem);
		contactDetail = (ImageButton)findViewById(R.id.contact_dialer);
		backBtn = (ImageButton)findViewById(R.id.back);
		inputNumber = (EditText) findViewById(R.id.contact_dialer_input_number);
		inputNumber.addTextChangedListener(mNumberTextWatcher);
		deleteNumber = (ImageButton)findViewById(R.id.contact_dialer_input_delete);
		
		key1 = (ImageButton)findViewById(R.id.dialer_key_1);
		key2 = (ImageButton)findViewById(R.id.dialer_key_2);
		key3 = (ImageButton)findViewById(R.id.dialer_key_3);
		
		key4 = (ImageButton)findViewById(R.id.dialer_key_4);
		key5 = (ImageButton)findViewById(R.id.dialer_key_5);
		key6 = (ImageButton)findViewById(R.id.dialer_key_6);
		
		key7 = (ImageButton)findViewById(R.id.dialer_key_7);
		key8 = (ImageButton)findViewById(R.id.dialer_key_8);
		key9 = (ImageButton)findViewById(R.id.dialer_key_9);
		
		keyStar = (ImageButton)findViewById(R.id.dialer_key_star);
		key0 = (ImageButton)findViewById(R.id.dialer_key_0);
		keyPound = (ImageButton)findViewById(R.id.dialer_key_pound);
		
		callBtn = (ImageButton)findViewById(R.id.contact_dialer_call);
		
		contactDetail.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		deleteNumber.setOnClickListener(this);
		
		key1.setOnClickListener(this);
		key2.setOnClickListener(this);
		key3.setOnClickListener(this);

		key4.setOnClickListener(this);
		key5.setOnClickListener(this);
		key6.setOnClickListener(this);

		key7.setOnClickListener(this);
		key8.setOnClickListener(this);
		key9.setOnClickListener(this);

		keyStar.setOnClickListener(this);
		key0.setOnClickListener(this);
		keyPound.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		deleteNumber.setOnLongClickListener(this);
		key0.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.contact_dialer_input_delete:
			String str = numberBuffer.toString();
			if(str.length() > 0){
				numberBuffer.replace(str.length() - 1, str.length(), "");
			}
			break;
		case R.id.dialer_key_1:
			numberBuffer.append("1");
			break;
		case R.id.dialer_key_2:
			numberBuffer.append("2");
			break;
		case R.id.dialer_key_3:
			numberBuffer.append("3");
			break;
		case R.id.dialer_key_4:
			numberBuffer.append("4");
			break;
		case R.id.dialer_key_5:
			numberBuffer.append("5");
			break;
		case R.id.dialer_key_6:
			numberBuffer.append("6");
			break;
		case R.id.dialer_key_7:
			numberBuffer.append("7");
			break;
		case R.id.dialer_key_8:
			numberBuffer.append("8");
			break;
		case R.id.dialer_key_9:
			numberBuffer.append("9");
			break;
		case R.id.dialer_key_star:
			numberBuffer.append("*");
			break;
		case R.id.dialer_key_0:
			numberBuffer.append("0");
			break;
        case R.id.dialer_key_pound:
        	numberBuffer.append("#");
			break;
        case R.id.contact_dialer_call:
        	if(!TextUtils.isEmpty(numberBuffer.toString())){
				Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.fromParts("tel", numberBuffer.toString(), null));
				startActivity(callIntent);
			} else {
				showShortToast(R.string.no_number);
			}
        	break;
		case R.id.contact_dialer:
			Intent startIntent = new Intent(this, ContactRecordActivity.class);
			startActivity(startIntent);
			break;
		case R.id.back:
			finish();
			break;
		}
		// setText fires mNumberTextWatcher, which refilters the list, so every tap, navigation
		// ones included, rebuilds the adapter.
		inputNumber.setText(numberBuffer.toString());
		if(numberBuffer.toString().length() > 0){
			// Moves the cursor to the end; skipped for an empty buffer.
			inputNumber.setSelection(numberBuffer.toString().length());
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// true consumes the long press so the tap action does not also run, e.g. a long press on 0
		// gives "+" and not "+0"; unhandled views return false.
		boolean result = true;
		switch(v.getId()){
		case R.id.contact_dialer_input_delete:
			if(!TextUtils.isEmpty(inputNumber.getText())){
				inputNumber.setText("");
				numberBuffer.replace(0, numberBuffer.length(), "");
			}
			break;
		case R.id.dialer_key_0:
			numberBuffer.append("+");
			// Updating the field here also triggers the watcher and refilters the list.
			inputNumber.setText(numberBuffer.toString());
			break;

		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * 获取联系人
	 */
	private void initContactsData() {
		contactList = ContactUtil.getContacts();
	}
	
	TextWatcher mNumberTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String currentInputNumber = inputNumber.getText().toString();
			inputNumberSearchList.clear();
			getInputNumberSearchListData(currentInputNumber);
			// With input, only the matches are shown and the adapter is also given the typed
			// number; with empty input the full contact list comes back.
			if(currentInputNumber.length() > 0){
				ContactListDialerAdapter inputNumberAdapter = new ContactListDialerAdapter(getActivity(), R.layout.contact_and_dialer_list_item, inputNumberSearchList, currentInputNumber);
				contactListView.setAdapter(inputNumberAdapter);
				
			} else {
				ContactListDialerAdapter mAdapter = new ContactListDialerAdapter(getActivity(), R.layout.contact_and_dialer_list_item, contactList);
				contactListView.setAdapter(mAdapter);
			}
		} 
	};
	
	/**
	 * onItemClick事件
	 */
	AdapterView.OnItemClickListener contactListItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's bean comes from whichever adapter is current, so in filtered mode the
			// number has its spaces removed; rows without a number do nothing.
			ContactBean callBean = (ContactBean) parent.getItemAtPosition(position);
			
			if(!TextUtils.isEmpty(callBean.getNumber())){
				Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.fromParts("tel", callBean.getNumber(), null));
				startActivity(callIntent);
			}
		}
	};
	
	private List<ContactBean> getInputNumberSearchListData(String currentNumber){
		for(int i=0;i < contactList.size();i++){
			// Spaces are stripped before matching, so a stored "12 345" matches the input "234";
			// the match is a substring test anywhere in the number.
			String listContactNumber = contactList.get(i).getNumber().replace(" ", "");
			if (listContactNumber.contains(currentNumber)) {
				// Copies only the name and the stripped number into a new bean, leaving the
				// contactList entries unchanged.
				ContactBean contactBean = new ContactBean();
				contactBean.setName(contactList.get(i).getName());
				contactBean.setNumber(listContactNumber);
				inputNumberSearchList.add(contactBean);
			}
		}
		
		// Results are appended to the shared list, which the caller must clear first; the return
		// value is that same list.
		return inputNumberSearchList;
	}
}
