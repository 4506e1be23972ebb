/*
 * Binds contact rows for the dialer list, showing each contact's name and number. When a typed
 * number is given at construction, the matching part of the number is painted green. getView
 * inflates the row layout passed to the constructor only when no recycled view is offered. It
 * caches the child views in a ViewHolder stored as the view's tag.
 */
package com.telronex.dalink.contacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronex.dalink.contacts.bean.ContactBean;
import com.velsanex.driver.R;

import java.util.List;

/**
 * 电话簿列表 Adapter
 * 
 */
public class ContactListDialerAdapter extends ArrayAdapter<ContactBean> {
	private int resourceId;

	/**
	 * Digits typed in the dialer; null or empty means numbers are shown without highlighting.
	 */
	private String currentInputNumber;

	public ContactListDialerAdapter(Context context, int textViewResourceId,
			List<ContactBean> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	/**
	 * The only constructor that sets currentInputNumber; the other leaves it null.
	 */
	public ContactListDialerAdapter(Context context, int textViewResourceId,
			List<ContactBean> objects, String currentInputNumber) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
		this.currentInputNumber = currentInputNumber;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactBean contactBean = getItem(position);
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.headIcon = (ImageView) view
					.findViewById(R.id.contact_dialer_list_item_icon);
			viewHolder.nameTv = (TextView) view
					.findViewById(R.id.contact_dialer_list_item_name);
			viewHolder.numberTv = (TextView) view
					.findViewById(R.id.contact_dialer_list_item_number);
			// The tag carries the holder, so recycled rows skip the findViewById lookups on later
			// binds.
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.nameTv.setText(contactBean.getName());
		if (currentInputNumber != null && !"".equals(currentInputNumber)) {
			// indexOf finds the first occurrence: for number 13812345678 and input 123 it returns
			// 3, so the span below colours characters 3 to 5, since the end index 6 is exclusive.
			int index = contactBean.getNumber().indexOf(currentInputNumber);
			SpannableStringBuilder style = new SpannableStringBuilder(
					contactBean.getNumber());
			style.setSpan(new ForegroundColorSpan(Color.GREEN), index,
					index + currentInputNumber.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.numberTv.setText(style);
		} else {
			viewHolder.numberTv.setText(contactBean.getNumber());
		}
		return view;
	}

	class ViewHolder {

		public ImageView headIcon;

		public TextView indexTv;

		public TextView nameTv;

		public TextView numberTv;

		public ImageButton dialBtn;
	}
}
