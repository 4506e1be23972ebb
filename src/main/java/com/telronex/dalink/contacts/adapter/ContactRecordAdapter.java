/*
 * Feeds a call-history list where each ContactBean becomes a row. Each row shows the name, number
 * and call time, an icon chosen by call type, and a button that places a call to that number. Rows
 * are inflated from contact_record_list_item only when no recycled view is offered, and their
 * child views are cached in a ViewHolder kept in the view tag. getCount and getItem treat a null
 * list as empty.
 */
package com.telronex.dalink.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronex.dalink.contacts.bean.ContactBean;
import com.velsanex.driver.R;

import java.util.List;

/**
 * 通话记录列表 Adapter
 * 
 */
public class ContactRecordAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Backing rows, possibly null; held by reference, so changes made to the caller's list show
	 * after notifyDataSetChanged.
	 */
	private List<ContactBean> mList;

	public ContactRecordAdapter(Context context, List<ContactBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public ContactBean getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	/**
	 * Row ids are just positions, so they do not stay attached to a record when the data changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactBean bean = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_record_list_item, null);
			viewHolder.headIcon = (ImageView) convertView
					.findViewById(R.id.item_head_portrait);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.numberTv = (TextView) convertView
					.findViewById(R.id.item_phone_number);
			viewHolder.dateTimeTv = (TextView) convertView
					.findViewById(R.id.item_call_date);
			viewHolder.dialBtn = (ImageButton) convertView
					.findViewById(R.id.button_call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (bean != null) {
			viewHolder.nameTv.setText(bean.getName());
			viewHolder.numberTv.setText(bean.getNumber());
			viewHolder.dateTimeTv.setText(bean.getTime());
			// The type is compared with the CallLog.Calls constants, and incoming, outgoing and
			// missed calls each get their own icon. Any other type sets no background here.
			int type = bean.getType();
			if (CallLog.Calls.INCOMING_TYPE == type) {
				viewHolder.headIcon
						.setBackgroundResource(R.drawable.ic_tab_record_in_normal);
			} else if (CallLog.Calls.OUTGOING_TYPE == type) {
				viewHolder.headIcon
						.setBackgroundResource(R.drawable.ic_tab_record_out_normal);
			} else if (CallLog.Calls.MISSED_TYPE == type) {
				viewHolder.headIcon
						.setBackgroundResource(R.drawable.ic_tab_record_miss_normal);
			}
			// The listener is replaced on every bind, so a recycled button dials the bean now
			// shown in this row, captured through the final local.
			viewHolder.dialBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission; Uri.fromParts builds a tel URI from the
					// number.
					Intent callIntent = new Intent(
							Intent.ACTION_CALL,
							Uri.fromParts("tel",
									bean.getNumber(), null));
					mContext.startActivity(callIntent);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {

		public ImageView headIcon;

		public TextView nameTv;

		public TextView numberTv;

		public TextView dateTimeTv;

		public ImageButton dialBtn;
	}
}
