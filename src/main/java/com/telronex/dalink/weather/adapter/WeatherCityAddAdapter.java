/*
 * Binds a list of strings to rows holding one text view each; the list must not be null, since
 * getCount calls size on it.
 */
package com.telronex.dalink.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsanex.driver.R;

import java.util.List;

/**
 * City names, one per row: the hot-city grid and the search results.
 */
public class WeatherCityAddAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mLists;

	public WeatherCityAddAdapter(Context context, List<String> lists) {
		mContext = context;
		mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the city name itself, so callers get it without going back to the list.
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching lets the row take the parent's layout
			// params.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weather_select_city_item, parent, false);
		}
		// Looked up on every bind because no holder is kept; a recycled row just gets new text.
		TextView cityItem = (TextView) convertView.findViewById(R.id.city_item);
		cityItem.setText(mLists.get(position));
		return convertView;
	}

	/**
	 * Keeps the caller's list; the caller calls notifyDataSetChanged.
	 */
	public void setListData(List<String> data) {
		mLists = data;
	}
}
