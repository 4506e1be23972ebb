/*
 * Displays call records through ContactRecordAdapter. onInitView builds the first adapter from the
 * list the constructor supplied, and a different list can later be set with setListData and shown
 * with RefreshList.
 */
package com.telronex.dalink.contacts.fragment;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.telronex.dalink.common.fragment.BaseFragment;
import com.telronex.dalink.contacts.adapter.ContactRecordAdapter;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ContactRecordListFragment extends BaseFragment {

	private ContactRecordAdapter mAdapter;

	private ListView listview;

	private List<ContactBean> listData = new ArrayList<ContactBean>();

	public ContactRecordListFragment() {

	}

	public ContactRecordListFragment(List<ContactBean> list) {
		if (list != null) {
			listData = list;
		}
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_call_record;
	}

	@Override
	public void onInitView() {
		try {
			listview = (ListView) getView().findViewById(R.id.callrecords_list);
			mAdapter = new ContactRecordAdapter(getActivity(), listData);
			mAdapter.notifyDataSetChanged();
			listview.setAdapter(mAdapter);
		} catch (NullPointerException np) {
			np.printStackTrace();
		}
	}

	public List<ContactBean> getListData() {
		return listData;
	}

	/**
	 * Only replaces the reference; the screen does not change until RefreshList runs. A null list
	 * shows no rows, because the adapter counts null as zero items.
	 */
	public void setListData(List<ContactBean> list) {
		this.listData = list;
	}

	/**
	 * Does nothing until onInitView has created mAdapter. After that it builds a fresh adapter
	 * over the current listData and attaches it, so the list shows the data most recently set.
	 */
	public void RefreshList() {
		if (null != mAdapter) {
			mAdapter = new ContactRecordAdapter(getActivity(), listData);
			mAdapter.notifyDataSetChanged();
			listview.setAdapter(mAdapter);
		}
	}
}
