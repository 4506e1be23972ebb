/*
 * Searches the phone's contacts by a typed keyword. A tap on the search button or the keyboard's
 * search action calls searchContact, which stores the keyword, shows a blocking progress dialog
 * and starts ListContactTask. The task loads the contacts off the main thread, then filters them
 * into listData back on the main thread. It updates the adapter, switches between the list and the
 * no-contact message, and dismisses the dialog.
 */
package com.telronex.dalink.contacts.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telronex.dalink.common.fragment.BaseFragment;
import com.telronex.dalink.contacts.adapter.ContactListAdapter;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.telronex.dalink.contacts.util.ContactUtil;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactSearchFragment extends BaseFragment implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private ImageButton searchBtn;

	private ListView listview;

	private EditText edText;

	private ProgressDialog progressDialog;

	private ContactListAdapter mAdapter;

	private List<ContactBean> listData = new ArrayList<ContactBean>();

	private TextView nocontact;

	/**
	 * Last searched text, read by the task when it finishes; searchContact sets it before starting
	 * the task.
	 */
	private String keyword = "";

	@Override
	public int getContentView() {
		return R.layout.fragment_search;
	}

	@Override
	public void onInitView() {
		mAdapter = new ContactListAdapter(getActivity(), listData);
		listview = (ListView) getView().findViewById(R.id.contact_list);
		listview.setAdapter(mAdapter);
		searchBtn = (ImageButton) getView().findViewById(R.id.button_search);
		searchBtn.setOnClickListener(this);
		edText = (EditText) getView().findViewById(R.id.edittext);
		edText.setOnEditorActionListener(this);
		nocontact = (TextView) getView().findViewById(R.id.nocontact_text);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_search:
			// Empty input only shows a hint toast and starts no search.
			if (TextUtils.isEmpty(edText.getText().toString())) {
				Toast.makeText(getActivity(), getString(R.string.contact_search), Toast.LENGTH_SHORT).show();
				return;
			} else {
				searchContact(edText.getText().toString());
			}
			break;
		}
	}

	/**
	 * Returns true for every action, so the editor consumes all IME actions, not only search.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			hideKeyboard(v);
			if (!TextUtils.isEmpty(v.getText().toString())) {
				searchContact(v.getText().toString());
			}
			break;
		}
		return true;
	}

	private void searchContact(final String text) {
		this.keyword = text;
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new ListContactTask().execute();
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric; "138" matches and
	 * "13a" does not.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 获取通讯录的任务
	 */
	public class ListContactTask extends
			AsyncTask<Void, Void, List<ContactBean>> {

		@Override
		protected List<ContactBean> doInBackground(Void... params) {
			// Runs on a worker thread and reloads the full contact list on each search, before any
			// filtering.
			return ContactUtil.getContacts();
		}

		@Override
		protected void onPostExecute(List<ContactBean> result) {
			if (result != null) {
				// listData is the same list the adapter was built with in onInitView, so it is
				// cleared and refilled in place.
				listData.clear();
				for (ContactBean bean : result) {
					// A numeric keyword is matched against the number first and then falls back to
					// the name. For keyword 138, a bean numbered 13812345678 is added by number,
					// and one whose name contains 138 is added by name. A keyword with any
					// non-digit is matched against names only. Both checks are case-sensitive
					// substring tests.
					if (ContactSearchFragment.this.isNumeric(keyword)
							&& bean.getNumber().contains(keyword)) {
						listData.add(bean);
					} else if (bean.getName().contains(keyword)) {
						listData.add(bean);
					}
				}
				if (listData.size() > 0) {
					listview.setVisibility(View.VISIBLE);
					nocontact.setVisibility(View.GONE);
					mAdapter.setmList(listData);
					mAdapter.notifyDataSetChanged();
				} else {
					listview.setVisibility(View.GONE);
					nocontact.setVisibility(View.VISIBLE);
				}
			}
			// Runs whether or not result is null, so a null result still closes the dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
