/*
 * Shows a five-tab screen of phone contacts and call history: contacts, incoming, outgoing and
 * missed calls, and a search tab, each swapped into the container as a fragment. At creation a
 * background task reads the call log into three per-type lists and then loads the contacts, while
 * a cancelable progress dialog stays up until the task finishes. A content observer on the call
 * log rebuilds the same three lists in place on every change and posts the current tab index to a
 * handler, which refreshes that tab's fragment once the screen is resumed. The integer currentTab
 * ties these together: onClick sets it, and the handler uses it both as its message code and as
 * the tab to redraw.
 */
package com.velsanex.driver.contacts.activity;

import android.app.ProgressDialog;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseFragmentActivity;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.telronex.dalink.contacts.fragment.ContactRecordListFragment;
import com.telronex.dalink.contacts.fragment.ContactListFragment;
import com.telronex.dalink.contacts.fragment.ContactSearchFragment;
import com.telronex.dalink.contacts.util.ContactUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactRecordActivity extends BaseFragmentActivity implements OnClickListener {

	private ImageButton	dialerButton;
	private ImageButton	backButton;

	private ImageButton	contactButton;
	private ImageButton	inCallButton;
	private ImageButton	outCallButton;
	private ImageButton	missCallButton;
	private ImageButton	searchButton;

	/**
	 * Index of the selected tab: 0 contacts, 1 incoming, 2 outgoing, 3 missed, 4 search; the same
	 * values are the message codes the handler switches on.
	 */
	private int			currentTab		= 0;

	/**
	 * Kept so a call-log change can push new data into the visible fragment instead of replacing
	 * it; each is recreated on every click of its tab and stays null until then.
	 */
	ContactRecordListFragment outCallFragment,inCallFragment,missCallFragment;

	/**
	 * Filled by loadCallLog and refilled in place by the observer; they stay null when the call
	 * log is empty or the query fails at startup, until the first change notification.
	 */
	private List<ContactBean> inCallRecords,outCallRecords,missCallRecords;
	/**
	 * Starts empty so the contacts tab has a non-null list before the loading task returns.
	 */
	private List<ContactBean> contactRecords = new ArrayList<ContactBean>();

	/**
	 * The observer is registered on this URI with notifyForDescendants false, so only
	 * notifications for this exact URI reach onChange.
	 */
	private Uri callLogUri = Uri.parse("content://call_log/calls");

	private CallLogObserver callLogObserver;

	/**
	 * True between onResume and onPause; the handler holds list refreshes for tabs 1 to 3 while it
	 * is false.
	 */
	private boolean resumed = false;
	/**
	 * Set to null once the loading task dismisses it, so onDestroy only dismisses a dialog that is
	 * still showing.
	 */
	private ProgressDialog loadingDialog;

	private final String TAG = "ContactRecordActivity";



	private void initViews() {
		dialerButton = (ImageButton) this.findViewById(R.id.contact_dialer);
		dialerButton.setImageResource(R.drawable.selector_tab_dialer);
		dialerButton.setOnClickListener(this);

		backButton = (ImageButton) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);

		contactButton = (ImageButton) this.findViewById(R.id.button_contact);
		inCallButton = (ImageButton) this.findViewById(R.id.button_in_call);
		outCallButton = (ImageButton) this.findViewById(R.id.button_out_call);
		missCallButton = (ImageButton) this.findViewById(R.id.button_miss_call);
		searchButton = (ImageButton) this.findViewById(R.id.button_search);

		contactButton.setOnClickListener(this);
		inCallButton.setOnClickListener(this);
		outCallButton.setOnClickListener(this);
		missCallButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Shows the pressed image on the tab whose view id is given and resets the other four to their
	 * selector drawables; an unknown id changes nothing.
	 */
	private void highlightTab(int id) {

		switch (id) {
		case R.id.button_contact:
			contactButton.setImageResource(R.drawable.ic_tab_contact_pressed);
			inCallButton.setImageResource(R.drawable.selector_tab_in_call);
			outCallButton.setImageResource(R.drawable.selector_tab_out_call);
			missCallButton.setImageResource(R.drawable.selector_tab_miss_call);
			searchButton.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_in_call:
			contactButton.setImageResource(R.drawable.selector_tab_contact);
			inCallButton.setImageResource(R.drawable.ic_tab_record_in_pressed);
			outCallButton.setImageResource(R.drawable.selector_tab_out_call);
			missCallButton.setImageResource(R.drawable.selector_tab_miss_call);
			searchButton.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_out_call:
			contactButton.setImageResource(R.drawable.selector_tab_contact);
			inCallButton.setImageResource(R.drawable.selector_tab_in_call);
			outCallButton.setImageResource(R.drawable.ic_tab_record_out_pressed);
			missCallButton.setImageResource(R.drawable.selector_tab_miss_call);
			searchButton.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_miss_call:
			contactButton.setImageResource(R.drawable.selector_tab_contact);
			inCallButton.setImageResource(R.drawable.selector_tab_in_call);
			outCallButton.setImageResource(R.drawable.selector_tab_out_call);
			missCallButton.setImageResource(R.drawable.ic_tab_record_miss_pressed);
			searchButton.setImageResource(R.drawable.selector_tab_search_contact);
			break;
		case R.id.button_search:
			contactButton.setImageResource(R.drawable.selector_tab_contact);
			inCallButton.setImageResource(R.drawable.selector_tab_in_call);
			outCallButton.setImageResource(R.drawable.selector_tab_out_call);
			missCallButton.setImageResource(R.drawable.selector_tab_miss_call);
			searchButton.setImageResource(R.drawable.ic_tab_contact_find_pressed);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces whatever fragment is in the container, and a null fragment is ignored. commit
	 * throws IllegalStateException after the activity has saved its state; that is caught and
	 * printed so a late message or task result does not crash the screen.
	 */
	private void showFragment(Fragment fragment) {
		if (fragment != null) {

			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.container, fragment);
				transaction.commit();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Runs on the worker thread of LoadContactsTask. Queries the call log newest first, skipping
	 * rows with a null number, and splits the rows by call type into three fresh lists; when the
	 * cursor is null or empty, the lists are left untouched.
	 */
	private void loadCallLog(){
		Cursor cursor = null;
		String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME};
		try {
			cursor = this.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, projection,
					CallLog.Calls.NUMBER + " is not null", null,
					"date desc");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "cursor获取的时候出问题了");
		}

		ContactBean item = null;
		if (cursor != null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			inCallRecords = new ArrayList<ContactBean>();
			outCallRecords = new ArrayList<ContactBean>();
			missCallRecords = new ArrayList<ContactBean>();
			// Today's date string is computed once, and each call whose formatted day matches it
			// shows only its clock time, so a call at 14:05 today reads "14:05" while an older one
			// reads as day/month/two-digit year.
			long now = new Date().getTime();
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
			String today = dateFormat.format(new Date(now));

			int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int nameIndex = cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int dateIndex = cursor
					.getColumnIndex(CallLog.Calls.DATE);
			int typeIndex = cursor
					.getColumnIndex(CallLog.Calls.TYPE);
			do {
				item = new ContactBean();
				String number = cursor.getString(numberIndex);
				String name = cursor.getString(nameIndex);
				Date date = new Date(cursor.getLong(dateIndex));
				String callDate = "";
				// A null or empty date column leaves the time text empty instead of formatting it.
				if (!TextUtils.isEmpty(cursor.getString(dateIndex))) {
					callDate = dateFormat.format(date);
					if(callDate.equals(today)){
						callDate = timeFormat.format(date);
					}
				}
				int type = cursor.getInt(typeIndex);

				item.setNumber(number);
				item.setName(name);
				item.setTime(callDate);
				item.setType(type);
				switch (type) {
				case CallLog.Calls.INCOMING_TYPE:
					inCallRecords.add(item);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					outCallRecords.add(item);
					break;
				case CallLog.Calls.MISSED_TYPE:
					missCallRecords.add(item);
					break;
				// Voicemail rows are built but added to no list, so they never appear.
				case CallLog.Calls.VOICEMAIL_TYPE:
					break;
					//其他状态都算作来电
				default:
					// The type is rewritten before storing so the bean's type matches the list it
					// lands in.
					item.setType(CallLog.Calls.INCOMING_TYPE);
					inCallRecords.add(item);
					break;

				}
			} while (cursor.moveToNext());
		}
		// Closed whether or not rows were read; a failed query leaves cursor null.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks set currentTab first so a later observer refresh targets the tab the user
		// picked; the call tabs build a new fragment from the current list reference each time.
		switch (v.getId()) {
		case R.id.contact_dialer:
			Intent dialerIntent = new Intent(this,
					ContactDialerActivity.class);
			startActivity(dialerIntent);
			// The observer is unregistered before finishing so no refresh runs for this closing
			// screen; onDestroy unregisters it again.
			getContentResolver().unregisterContentObserver(callLogObserver);
			finish();
			break;
		case R.id.back:
			getContentResolver().unregisterContentObserver(callLogObserver);
			finish();
			break;
		case R.id.button_contact:

			// Tabs 0 and 4 keep no fragment field, so the handler rebuilds them rather than
			// refreshing them.
			currentTab = 0;
			showFragment(new ContactListFragment(contactRecords));
			highlightTab(R.id.button_contact);

			break;
		case R.id.button_in_call:

			currentTab = 1;


			inCallFragment = new ContactRecordListFragment(
					inCallRecords);
			showFragment(inCallFragment);
			highlightTab(R.id.button_in_call);

			break;
		case R.id.button_out_call:

			currentTab = 2;


			outCallFragment = new ContactRecordListFragment(
					outCallRecords);
			showFragment(outCallFragment);
			highlightTab(R.id.button_out_call);

			break;
		case R.id.button_miss_call:

			currentTab = 3;

			missCallFragment = new ContactRecordListFragment(
					missCallRecords);
			showFragment(missCallFragment);
			highlightTab(R.id.button_miss_call);

			break;

		case R.id.button_search:

			currentTab = 4;

			showFragment(new ContactSearchFragment());
			highlightTab(R.id.button_search);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_call_record_activity);
		currentTab = 0;
		initViews();
		// The task starts before the dialog and observer exist; its result is posted to the main
		// thread, so onPostExecute runs only after onCreate has returned and loadingDialog is set.
		new LoadContactsTask().execute();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		// Cancelable: back closes the dialog, but the task keeps running and still shows the
		// contacts.
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		// A Handler built here is tied to the main thread's looper, so onChange runs on the UI
		// thread and may touch the lists and fragments directly.
		callLogObserver = new CallLogObserver(new Handler());

		getContentResolver().registerContentObserver(callLogUri, false,
				callLogObserver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(callLogObserver);
		// Drops the refreshes that re-post themselves every 200 ms while the screen is paused.
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Reports a "contact" event to the analytics library each time the screen returns to the
		// foreground.
		MobclickAgent.onEvent(getApplicationContext(), "contact");
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private class CallLogObserver extends ContentObserver {

		/**
		 * Same filter as loadCallLog: rows without a number are left out.
		 */
		String selection = CallLog.Calls.NUMBER + " is not null";
		Cursor cursor = null;

		public CallLogObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Unlike loadCallLog, it reuses the existing lists by clearing them, so fragments that
		 * already hold these references see the new rows after RefreshList.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			String[] projection = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
					CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME };
			try {
				cursor = getContentResolver().query(
						CallLog.Calls.CONTENT_URI, projection, selection, null,
						"date desc");
			} catch (Exception e) {
				e.printStackTrace();
			}

			ContactBean item = null;
			if (cursor != null) {

				// Drops a refresh still queued for the current tab, including one waiting out the
				// 200 ms pause loop, so a burst of changes ends in a single redraw.
				handler.removeMessages(currentTab);

				// the lists are still null if the call log was empty at start
				if (inCallRecords == null || outCallRecords == null || missCallRecords == null) {
					inCallRecords = new ArrayList<ContactBean>();
					outCallRecords = new ArrayList<ContactBean>();
					missCallRecords = new ArrayList<ContactBean>();
				}
				inCallRecords.clear();
				outCallRecords.clear();
				missCallRecords.clear();

				long now = new Date().getTime();
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
				String today = dateFormat.format(new Date(now));
				int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int nameIndex = cursor
						.getColumnIndex(CallLog.Calls.CACHED_NAME);
				int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
				int typeIndex = cursor
						.getColumnIndex(CallLog.Calls.TYPE);
				// A fresh cursor sits before the first row, so moveToNext visits every row, and an
				// empty result skips the loop.
				while (cursor.moveToNext()) {
					item = new ContactBean();
					String number = cursor.getString(numberIndex);
					String name = cursor.getString(nameIndex);
					String rawDate = cursor.getString(dateIndex);
					Date date = new Date(cursor.getLong(dateIndex));
					String callDate = "";
					// The date is read as a string only to test for null or empty before the long
					// value is formatted.
					if (!TextUtils.isEmpty(rawDate)) {
						callDate = dateFormat.format(date);
						if(callDate.equals(today)){
							callDate = timeFormat.format(date);
						}
					}
					int type = cursor.getInt(typeIndex);

					item.setNumber(number);
					item.setName(name);
					item.setTime(callDate);
					item.setType(type);

					switch (type) {
					case CallLog.Calls.INCOMING_TYPE:
						inCallRecords.add(item);
						break;
					case CallLog.Calls.OUTGOING_TYPE:
						outCallRecords.add(item);
						break;
					case CallLog.Calls.MISSED_TYPE:
						missCallRecords.add(item);
						break;
					case CallLog.Calls.VOICEMAIL_TYPE:
						break;
					default:
						item.setType(CallLog.Calls.INCOMING_TYPE);
						inCallRecords.add(item);
						break;

					}

				}

				// An empty log leaves the lists cleared, and the tab still refreshes.
				handler.sendEmptyMessage(currentTab);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages are
	 * handled there. msg.what is a tab index: 0 and 4 always rebuild their fragment, while 1 to 3
	 * only push the refilled list into an existing fragment, and while paused they repost
	 * currentTab every 200 ms.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				currentTab = 0;
				ContactListFragment fragment =new ContactListFragment(contactRecords);
				showFragment(fragment);
				highlightTab(R.id.button_contact);

				break;
			case 1:
				if (resumed) {

					currentTab = 1;
					// A fragment is null if its tab was never opened; the data then reaches it on
					// its next click, which builds a new fragment from the list.
					if (inCallFragment != null) {
						inCallFragment.setListData(inCallRecords);
						inCallFragment.RefreshList();
					}
					highlightTab(R.id.button_in_call);
				} else {
					handler.sendEmptyMessageDelayed(currentTab, 200);
				}
				break;
			case 2:
				if (resumed) {
					currentTab = 2;

					if (outCallFragment != null) {
						outCallFragment.setListData(outCallRecords);
						outCallFragment.RefreshList();
						// Here the highlight happens only when the fragment exists, unlike tabs 1
						// and 3.
						highlightTab(R.id.button_out_call);
					}
				} else {
					handler.sendEmptyMessageDelayed(currentTab, 200);
				}
				break;
			case 3:
				if (resumed) {
					currentTab = 3;

					if (missCallFragment != null) {
						missCallFragment.setListData(missCallRecords);
						missCallFragment.RefreshList();
					}
					highlightTab(R.id.button_miss_call);
				} else {
					handler.sendEmptyMessageDelayed(currentTab, 200);
				}
				break;
			case 4:
				currentTab = 4;

				ContactSearchFragment searchFragment = new ContactSearchFragment();
				showFragment(searchFragment);
				highlightTab(R.id.button_search);

				break;
			}
		}
	};



	/**
	 * Runs loadCallLog and then ContactUtil.getContacts on a worker thread and hands the contacts
	 * to the main thread.
	 */
	public class LoadContactsTask extends AsyncTask<Void, Void, List<ContactBean>> {

		protected List<ContactBean> loadContacts(Void... params) {
			loadCallLog();
			return ContactUtil.getContacts();
		}

		@Override
		protected List<ContactBean> doInBackground(Void... params) {
			return loadContacts(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<ContactBean> result) {
			showContacts(result);
		}

		protected void showContacts(List<ContactBean> result) {
			// A null result leaves contactRecords as the empty list and shows no fragment, but the
			// dialog is still dismissed below.
			if (result != null) {
				contactRecords = result;
                ContactListFragment contactFragment = new ContactListFragment(contactRecords);
				showFragment(contactFragment);
				// Only the contacts image is set here; the other tab buttons keep the images they
				// got from the layout.
				contactButton.setImageResource(R.drawable.ic_tab_contact_pressed);
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}

	}
}
