/*
 * Shows a tabbed screen of contacts, incoming, outgoing and missed calls, and contact search.
 * onCreate starts ListContactTask, which reads the call log into three lists off the main thread,
 * then loads the contacts; when it finishes, it shows the incoming tab and closes the loading
 * dialog. A ContentObserver on the call log refills the same lists whenever the log changes and
 * posts message code whichPage to mHandler, which refreshes the fragment of the current tab or
 * re-posts while the screen is paused. Tab clicks set whichPage (0 contacts, 1 incoming, 2
 * outgoing, 3 missed, 4 search), replace the fragment in R.id.container and swap button images.
 * The lists, whichPage, onVisible and the fragment references are shared by the task, the
 * observer, the handler and the click handler.
 */
package com.telronex.dalink.contacts.activity;

import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.telronex.dalink.common.activity.BaseFragmentActivity;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.telronex.dalink.contacts.fragment.ContactListFragment;
import com.telronex.dalink.contacts.fragment.ContactRecordListFragment;
import com.telronex.dalink.contacts.fragment.ContactSearchFragment;
import com.telronex.dalink.contacts.util.ContactUtil;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactRecordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Used only by the log call in initRecordData when the call-log query throws.
	 */
	private final String LOG_TAG = "ContactRecordActivity";

	private ImageButton searchBtn;
	private ImageButton contactBtn;
	private ImageButton inCallBtn;
	private ImageButton outCallBtn;
	private ImageButton missCallBtn;

	private ImageButton dialerBtn;
	private ImageButton backBtn;
	private AsyncQueryHandler asyncQuery;

	/**
	 * True only between onResume and onPause; the handler refreshes call-list tabs only while it
	 * is set.
	 */
	private boolean onVisible = false;
	/**
	 * Current tab code; it doubles as the Message.what the observer posts to mHandler, so the
	 * codes here and in handleMessage must stay aligned.
	 */
	private int whichPage = 0;

	private ProgressDialog progressDialog;

	/**
	 * Loads call-log data and contacts in doInBackground, then builds the first visible tab on the
	 * main thread in onPostExecute.
	 */
	public class ListContactTask extends AsyncTask<Void, Void, List<ContactBean>> {

		@Override
		protected List<ContactBean> doInBackground(Void... params) {
			// Runs on the worker thread and assigns the three call lists that onPostExecute then
			// hands to the incoming-call fragment.
			initRecordData();
			return ContactUtil.getContacts();
		}

		@Override
		protected void onPostExecute(List<ContactBean> result) {
			// If no contact list comes back, no tab is built, but the dialog below is still
			// closed.
			if (result != null) {
				contactList = result;
				recordInCallFragment = new ContactRecordListFragment(
						inCallList);
				initFragment(recordInCallFragment);

				updateImageButton(R.id.button_in_call);
			}
			// The dialog is cancelable, so the user may already have dismissed it; isShowing
			// avoids a second dismiss.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Starts as an empty list so the contacts tab has data to show before ListContactTask
	 * finishes.
	 */
	private List<ContactBean> contactList = new ArrayList<ContactBean>();
	private List<ContactBean> inCallList;
	private List<ContactBean> outCallList;
	private List<ContactBean> missList;

	/**
	 * Re-reads the whole call log on each change notification rather than applying only the
	 * change, so each refresh rebuilds all three lists.
	 */
	private class CallLogContentObserver extends ContentObserver {

		/**
		 * Same filter as initRecordData: rows with a null number are skipped.
		 */
		String where = "number is not null";
		Cursor refreshCursor = null;

		/**
		 * Change callbacks arrive on the given Handler; onCreate passes one created on the main
		 * thread, so onChange runs there, which makes touching the lists and mHandler safe with
		 * respect to each other.
		 */
		public CallLogContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
					CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME };
			try {
				// A failed query is only printed; the cursor then stays null (or keeps its last,
				// already-closed value) and no refresh is posted.
				refreshCursor = getContentResolver().query(
						CallLog.Calls.CONTENT_URI, projection, where, null,
						"date desc");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (refreshCursor != null) {
				// Removes any delayed re-post for the current tab so repeated changes while paused
				// do not queue several refreshes.
				mHandler.removeMessages(whichPage);

				// the lists stay unset when the call log was empty at start
				if (inCallList == null) {
					inCallList = new ArrayList<ContactBean>();
				}
				if (outCallList == null) {
					outCallList = new ArrayList<ContactBean>();
				}
				if (missList == null) {
					missList = new ArrayList<ContactBean>();
				}
				inCallList.clear();
				outCallList.clear();
				missList.clear();
				// Today's dd/MM/yy string is the reference; a call on the same day shows only
				// HH:mm, for example 14:05, and older calls show their date.
				long nowTime = new Date().getTime();
				SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
				String today = sdfDate.format(new Date(nowTime));
				int numberIndex = refreshCursor
						.getColumnIndex(CallLog.Calls.NUMBER);
				int nameIndex = refreshCursor
						.getColumnIndex(CallLog.Calls.CACHED_NAME);
				int dateIndex = refreshCursor
						.getColumnIndex(CallLog.Calls.DATE);
				int typeIndex = refreshCursor
						.getColumnIndex(CallLog.Calls.TYPE);

				// An empty call log leaves the lists cleared and still refreshes the page.
				while (refreshCursor.moveToNext()) {
					ContactBean bean = new ContactBean();
					String number = refreshCursor.getString(numberIndex);
					String name = refreshCursor.getString(nameIndex);
					String dateString = refreshCursor.getString(dateIndex);
					// The DATE column holds epoch milliseconds; the string read just before is
					// only tested for emptiness.
					Date date = new Date(refreshCursor.getLong(dateIndex));
					if (!TextUtils.isEmpty(dateString)) {
						dateString = sdfDate.format(date);
						if (dateString.equals(today)) {
							dateString = sdfTime.format(date);
						}
					} else {
						dateString = "";
					}
					int type = refreshCursor.getInt(typeIndex);
					bean.setNumber(number);
					bean.setName(name);
					bean.setTime(dateString);
					bean.setType(type);
					// Voicemail rows are dropped; any unrecognised type is relabelled as incoming
					// and added to inCallList.
					switch (type) {
					case CallLog.Calls.INCOMING_TYPE:
						inCallList.add(bean);
						break;
					case CallLog.Calls.OUTGOING_TYPE:
						outCallList.add(bean);
						break;
					case CallLog.Calls.MISSED_TYPE:
						missList.add(bean);
						break;
					case CallLog.Calls.VOICEMAIL_TYPE:
						break;
					default:
						bean.setType(CallLog.Calls.INCOMING_TYPE);
						inCallList.add(bean);
						break;
					}
				}
				// Posts the current tab code even for contacts (0) or search (4), which rebuild
				// those fragments in handleMessage.
				mHandler.sendEmptyMessage(whichPage);
			}
			if (refreshCursor != null) {
				refreshCursor.close();
			}
		}
	}

	/**
	 * Created when the activity is constructed, on the main thread, so messages are handled there.
	 * Codes 0 and 4 rebuild their fragments at once; codes 1 to 3 only push the refreshed list
	 * into the existing fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				whichPage = 0;
				ContactListFragment contactFragment = new ContactListFragment(
						contactList);
				initFragment(contactFragment);

				updateImageButton(R.id.button_contact);
				break;
			case 1:
				if (onVisible) {
					whichPage = 1;
					// The fragment is null until the tab has been opened once, so a refresh for a
					// tab never shown only updates the button images.
					if (recordInCallFragment != null) {
						recordInCallFragment.setListData(inCallList);
						recordInCallFragment.RefreshList();
					}
					updateImageButton(R.id.button_in_call);
				} else {
					// 延时发送
					mHandler.sendEmptyMessageDelayed(whichPage, 200);
				}
				break;
			case 2:
				if (onVisible) {
					whichPage = 2;
					// Here the button images are updated only when the fragment exists, unlike
					// cases 1 and 3.
					if (recordOutCallFragment != null) {
						recordOutCallFragment.setListData(outCallList);
						recordOutCallFragment.RefreshList();
						updateImageButton(R.id.button_out_call);
					}
				} else {
					// 延时发送
					mHandler.sendEmptyMessageDelayed(whichPage, 200);
				}
				break;
			case 3:
				if (onVisible) {
					whichPage = 3;
					if (recordMissCallFragment != null) {
						recordMissCallFragment.setListData(missList);
						recordMissCallFragment.RefreshList();
					}
					updateImageButton(R.id.button_miss_call);
				} else {
					// 延时发送
					mHandler.sendEmptyMessageDelayed(whichPage, 200);
				}
				break;
			case 4:
				whichPage = 4;
				ContactSearchFragment searchFragment = new ContactSearchFragment();
				initFragment(searchFragment);

				updateImageButton(R.id.button_search);
				break;
			default:
				break;
			}
		}
	};

	private CallLogContentObserver mCallLogContentObserver;
	private Uri mCallUri = Uri.parse("content://call_log/calls");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_call_record_activity);

		// Set before the task starts so an observer notification during loading targets the
		// incoming tab that onPostExecute will show.
		whichPage = 1;
		initImageButton();
		new ListContactTask().execute();
		// onPostExecute runs on the main thread after onCreate returns, so the dialog exists by
		// the time the task tries to close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();

		mCallLogContentObserver = new CallLogContentObserver(new Handler());
		// With notifyForDescendants false, only changes reported for the calls URI itself trigger
		// onChange.
		getContentResolver().registerContentObserver(mCallUri, false,
				mCallLogContentObserver);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onVisible = true;
		// Records a "contact" analytics event each time the screen resumes.
		MobclickAgent.onEvent(getApplicationContext(), "contact");
	}

	@Override
	protected void onPause() {
		super.onPause();
		onVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is also unregistered when the back or dialer button closes the screen.
		getContentResolver().unregisterContentObserver(mCallLogContentObserver);
		// Drops the refreshes that re-post themselves every 200 ms while the screen is not visible.
		mHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Looks up every tab button and registers this activity as its click listener; contentView
	 * must already be set, so it runs after setContentView in onCreate.
	 */
	private void initImageButton() {
		dialerBtn = (ImageButton) findViewById(R.id.contact_dialer);
		dialerBtn.setImageResource(R.drawable.selector_tab_dialer);
		dialerBtn.setOnClickListener(this);

		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		contactBtn = (ImageButton) findViewById(R.id.button_contact);
		inCallBtn = (ImageButton) findViewById(R.id.button_in_call);

		outCallBtn = (ImageButton) findViewById(R.id.button_out_call);

		missCallBtn = (ImageButton) findViewById(R.id.button_miss_call);

		searchBtn = (ImageButton) findViewById(R.id.button_search);

		contactBtn.setOnClickListener(this);
		inCallBtn.setOnClickListener(this);
		outCallBtn.setOnClickListener(this);
		missCallBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opens the dialer screen and finishes this one, stopping call-log updates first.
		case R.id.contact_dialer:
			Intent editContactIntent = new Intent(ContactRecordActivity.this,
					ContactListDialerActivity.class);
			startActivity(editContactIntent);
			getContentResolver().unregisterContentObserver(
					mCallLogContentObserver);
			finish();
			break;
		case R.id.back:
			getContentResolver().unregisterContentObserver(
					mCallLogContentObserver);
			finish();
			break;
		// Each tab case mirrors the matching handler case, but builds a new fragment even for tabs
		// 1 to 3, storing it so later observer refreshes reach the fragment on screen.
		case R.id.button_contact:
			whichPage = 0;
			ContactListFragment contactFragment = new ContactListFragment(
					contactList);
			initFragment(contactFragment);
			updateImageButton(R.id.button_contact);
			break;
		case R.id.button_in_call:
			whichPage = 1;
			// Binds the list object itself; the observer clears and refills that same object, so
			// the fragment receives new rows through setListData on refresh.
			recordInCallFragment = new ContactRecordListFragment(
					inCallList);
			initFragment(recordInCallFragment);
			updateImageButton(R.id.button_in_call);
			break;
		case R.id.button_out_call:
			whichPage = 2;
			recordOutCallFragment = new ContactRecordListFragment(outCallList);
			initFragment(recordOutCallFragment);
			updateImageButton(R.id.button_out_call);
			break;
		case R.id.button_miss_call:
			whichPage = 3;
			recordMissCallFragment = new ContactRecordListFragment(missList);
			initFragment(recordMissCallFragment);
			updateImageButton(R.id.button_miss_call);

			break;
		case R.id.button_search:
			whichPage = 4;
			ContactSearchFragment searchFragment = new ContactSearchFragment();
			initFragment(searchFragment);

			updateImageButton(R.id.button_search);
			break;
		default:
			break;
		}

	}

	/**
	 * Sets the pressed drawable on the selected tab and the selector drawable on the other four;
	 * any other id, such as back or dialer, leaves all images unchanged.
	 */
	private void updateImageButton(int buttonId) {
		switch (buttonId) {
		case R.id.button_contact:
			contactBtn
					.setImageResource(R.drawable.ic_tab_contact_pressed);
			inCallBtn.setImageResource(R.drawable.selector_tab_in_call);
			outCallBtn
					.setImageResource(R.drawable.selector_tab_out_call);
			missCallBtn
					.setImageResource(R.drawable.selector_tab_miss_call);
			searchBtn.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_in_call:
			contactBtn
					.setImageResource(R.drawable.selector_tab_contact);
			inCallBtn.setImageResource(R.drawable.ic_tab_record_in_pressed);
			outCallBtn.setImageResource(R.drawable.selector_tab_out_call);
			missCallBtn
					.setImageResource(R.drawable.selector_tab_miss_call);
			searchBtn.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_out_call:
			contactBtn
					.setImageResource(R.drawable.selector_tab_contact);
			inCallBtn.setImageResource(R.drawable.selector_tab_in_call);
			outCallBtn.setImageResource(R.drawable.ic_tab_record_out_pressed);
			missCallBtn
					.setImageResource(R.drawable.selector_tab_miss_call);
			searchBtn.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_miss_call:
			contactBtn
					.setImageResource(R.drawable.selector_tab_contact);
			inCallBtn.setImageResource(R.drawable.selector_tab_in_call);
			outCallBtn
					.setImageResource(R.drawable.selector_tab_out_call);
			missCallBtn
					.setImageResource(R.drawable.ic_tab_record_miss_pressed);
			searchBtn.setImageResource(R.drawable.selector_tab_search_contact);

			break;
		case R.id.button_search:
			contactBtn
					.setImageResource(R.drawable.selector_tab_contact);
			inCallBtn.setImageResource(R.drawable.selector_tab_in_call);
			outCallBtn
					.setImageResource(R.drawable.selector_tab_out_call);
			missCallBtn
					.setImageResource(R.drawable.selector_tab_miss_call);
			searchBtn.setImageResource(R.drawable.ic_tab_contact_find_pressed);

			break;

		default:
			break;
		}
	}

	/**
	 * Fills the three call lists from the call log, newest first. The lists are created only when
	 * at least one row exists, so an empty or failed query leaves them as they were, null on first
	 * load.
	 */
	private void initRecordData() {
		String where = "number is not null";
		Cursor refreshCursor = null;
		String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME };
		try {
			refreshCursor = getContentResolver().query(
					CallLog.Calls.CONTENT_URI, projection, where, null,
					"date desc");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "cursor获取的时候出问题了");
		}

		// getCount() above zero makes moveToFirst succeed, which is why a do-while reads the first
		// row before advancing.
		if (refreshCursor != null && refreshCursor.getCount() > 0) {
			refreshCursor.moveToFirst();
			inCallList = new ArrayList<ContactBean>();
			outCallList = new ArrayList<ContactBean>();
			missList = new ArrayList<ContactBean>();

			long nowTime = new Date().getTime();
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
			String today = sdfDate.format(new Date(nowTime));
			int numberIndex = refreshCursor
					.getColumnIndex(CallLog.Calls.NUMBER);
			int nameIndex = refreshCursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int dateIndex = refreshCursor.getColumnIndex(CallLog.Calls.DATE);
			int typeIndex = refreshCursor.getColumnIndex(CallLog.Calls.TYPE);

			do {
				ContactBean bean = new ContactBean();
				String number = refreshCursor.getString(numberIndex);
				String name = refreshCursor.getString(nameIndex);
				// Same formatting and type sorting as CallLogContentObserver.onChange; a change to
				// one copy must be made in both to keep tabs consistent.
				String dateString = refreshCursor.getString(dateIndex);
				Date date = new Date(refreshCursor.getLong(dateIndex));
				if (!TextUtils.isEmpty(dateString)) {
					dateString = sdfDate.format(date);
					if (dateString.equals(today)) {
						dateString = sdfTime.format(date);
					}
				} else {
					dateString = "";
				}
				int type = refreshCursor.getInt(typeIndex);
				bean.setNumber(number);
				bean.setName(name);
				bean.setTime(dateString);
				bean.setType(type);
				switch (type) {
				case CallLog.Calls.INCOMING_TYPE:
					inCallList.add(bean);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					outCallList.add(bean);
					break;
				case CallLog.Calls.MISSED_TYPE:
					missList.add(bean);
					break;
				case CallLog.Calls.VOICEMAIL_TYPE:
					break;
				default:
					bean.setType(CallLog.Calls.INCOMING_TYPE);
					inCallList.add(bean);

					break;
				}
			} while (refreshCursor.moveToNext());
		}
		if (refreshCursor != null) {
			refreshCursor.close();
		}
	}

	/**
	 * Set by onClick and onPostExecute and read by mHandler, so a refresh updates only the
	 * fragment last created for that tab.
	 */
	ContactRecordListFragment recordInCallFragment;
	ContactRecordListFragment recordOutCallFragment;
	ContactRecordListFragment recordMissCallFragment;

	/**
	 * A null fragment is ignored; otherwise it replaces whatever occupies R.id.container.
	 */
	private void initFragment(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		// commit throws IllegalStateException once the activity has saved its state; it is caught
		// and printed, so the tab switch is skipped instead of crashing the screen.
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment);

			fragmentTransaction.commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
}
