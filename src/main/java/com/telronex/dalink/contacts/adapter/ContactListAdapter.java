/*
 * Shows ContactBean rows with name, number and a call button, reusing row views through a
 * ViewHolder kept in each view's tag. The call button starts an ACTION_CALL intent for that row's
 * number with the adapter's context.
 */
package com.telronex.dalink.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telronex.dalink.contacts.bean.ContactBean;
import com.velsanex.driver.R;

import java.util.List;

/**
 * 联系人列表 Adapter
 * 
 */
public class ContactListAdapter extends BaseAdapter {

	private Context mContext;

	private List<ContactBean> mList;

	public ContactListAdapter(Context context, List<ContactBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Swaps the list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setmList(List<ContactBean> list) {
		this.mList = list;
	}

	public int getCount() {
		// A null list shows as empty, but getItem and getView still need a non-null list.
		return mList != null ? mList.size() : 0;
	}

	public ContactBean getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, so ids do not stay with a contact when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactBean bean = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_list_item, null);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.numberTv = (TextView) convertView
					.findViewById(R.id.item_phone_number);
			viewHolder.dialBtn = (ImageButton) convertView
					.findViewById(R.id.button_call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTv.setText(bean.getName());
		viewHolder.numberTv.setText(bean.getNumber());
		// Set on every bind, not only on inflate, because a recycled row must call the number of
		// its current contact, captured in the final bean.
		viewHolder.dialBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", bean.getNumber(), null));
				// ACTION_CALL dials at once and needs the CALL_PHONE permission; from a context
				// that is not an activity it also needs FLAG_ACTIVITY_NEW_TASK.
				mContext.startActivity(callIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {

		public TextView nameTv;

		public TextView numberTv;

		public ImageButton dialBtn;
	}
}
