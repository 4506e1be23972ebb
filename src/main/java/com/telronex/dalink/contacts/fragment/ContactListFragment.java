/*
 * Shows a fixed list of contacts handed in through the constructor. It uses ContactListAdapter
 * inside the callrecords_list ListView of the call-record layout.
 */
package com.telronex.dalink.contacts.fragment;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.telronex.dalink.common.fragment.BaseFragment;
import com.telronex.dalink.contacts.adapter.ContactListAdapter;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is silenced because of the list-taking constructor. The system
 * recreates fragments through the no-argument constructor, which leaves listData empty.
 */
@SuppressLint("ValidFragment")
public class ContactListFragment extends BaseFragment {

	private ContactListAdapter mAdapter;

	private ListView listview;

	private List<ContactBean> listData = new ArrayList<ContactBean>();

	public ContactListFragment() {

	}

	public ContactListFragment(List<ContactBean> list) {
		// A null argument keeps the empty default list.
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
		mAdapter = new ContactListAdapter(getActivity(), listData);
		listview = (ListView) getView().findViewById(R.id.callrecords_list);
		mAdapter.notifyDataSetChanged();
		listview.setAdapter(mAdapter);
	}
}
