/*
 * Builds the rows of a city list from WeatherResultBean entries, caching each row's views in a
 * ViewHolder. With isOnlyShow set, rows show only the city name. Otherwise the last row becomes an
 * add slot, delete icons follow the edit flag, and rows with weather data show the first forecast
 * entry plus a GPS marker for the located city. Some mutators refresh the list themselves and
 * others leave that to the caller.
 */
package com.telronex.dalink.weather.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telronex.dalink.main.DALinkApplication;
import com.velsanex.driver.weather.bean.WeatherDataBean;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.telronex.dalink.weather.util.CityUtil;
import com.velsanex.driver.R;

import java.util.List;

public class WeatherCityManagerAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Held by reference, not copied: add and remove calls change the caller's list, and
	 * getListData returns this same list.
	 */
	private List<WeatherResultBean> mLists;
	private boolean isOnlyShow = false;
	private boolean isEdit = false;

	public WeatherCityManagerAdapter(Activity activity,
			List<WeatherResultBean> lists) {
		mContext = activity;
		mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public WeatherResultBean getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Every position, including the last add slot, needs an entry in mLists, since the bean is
		// read before the mode is checked.
		WeatherResultBean bean = mLists.get(position);
		// New rows inflate the item layout and cache its views in a holder stored as the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weather_city_manager_item, null);
			holder.managerWeatherArea = (RelativeLayout) convertView
					.findViewById(R.id.manager_weather_area);
			holder.managerEmpty = (RelativeLayout) convertView
					.findViewById(R.id.manager_empty);
			holder.managerWeather = (TextView) convertView
					.findViewById(R.id.manager_weather);
			holder.managerTemp = (TextView) convertView
					.findViewById(R.id.manager_temp);
			holder.managerRelease = (TextView) convertView
					.findViewById(R.id.manager_release);
			holder.managerCity = (TextView) convertView
					.findViewById(R.id.manager_city);
			holder.managerImage = (ImageView) convertView
					.findViewById(R.id.manager_image);
			holder.managerDelete = (ImageView) convertView
					.findViewById(R.id.manager_delete);
			holder.managerAdd = (ImageView) convertView
					.findViewById(R.id.manager_add);
			holder.managerGps = (ImageView) convertView
					.findViewById(R.id.manager_gps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isOnlyShow()) {
			holder.managerWeatherArea.setVisibility(View.VISIBLE);
			holder.managerAdd.setVisibility(View.GONE);
			holder.managerCity.setText(bean.getCurrentCity());
		} else {
			if (isEdit()) {
				holder.managerDelete.setVisibility(View.VISIBLE);
			} else {
				holder.managerDelete.setVisibility(View.GONE);
			}

			// In edit-list mode the last position is the add slot. The weather area, delete and
			// GPS icons are hidden, and the city name is made invisible while still taking space.
			if (position == getCount() - 1) {
				holder.managerWeatherArea.setVisibility(View.GONE);
				holder.managerDelete.setVisibility(View.GONE);
				holder.managerAdd.setVisibility(View.VISIBLE);
				holder.managerCity.setVisibility(View.INVISIBLE);
				holder.managerGps.setVisibility(View.GONE);
			} else {
				holder.managerWeatherArea.setVisibility(View.VISIBLE);
				holder.managerAdd.setVisibility(View.GONE);
				holder.managerEmpty.setVisibility(View.GONE);
				holder.managerCity.setVisibility(View.VISIBLE);
			}

			if (bean != null && bean.getWeather_data() != null) {
				holder.managerCity.setText(bean.getCurrentCity());
				// Substring match: the GPS marker shows when the located city name contains this
				// row's city name.
				if (CityUtil.getLocationCityName()
						.contains(bean.getCurrentCity())) {
					holder.managerGps.setVisibility(View.VISIBLE);
				} else {
					holder.managerGps.setVisibility(View.GONE);
				}

				// Only the first forecast entry is shown; an empty list shows none.
				WeatherDataBean data = bean.getWeather_data().isEmpty() ? null : bean.getWeather_data().get(0);
				if (data != null) {
					// The release text is the second space-separated part of the date, used only
					// when there are more than two parts; e.g. a date "a b c" shows "b", and a
					// two-part date shows nothing.
					String[] dates = data.getDate().split(" ");
					String updateTime = "";
					if (dates != null && dates.length > 2) {
						updateTime = dates[1];
					}
					holder.managerWeather.setText(data.getWeather());
					holder.managerTemp.setText(data.getTemperature());
					holder.managerRelease.setText(updateTime);
					DALinkApplication
							.getmInstance()
							.getBitmapUtils()
							.display(holder.managerImage,
									data.getDayPictureUrl());
				}
			}
		}
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh the list afterwards.
	 */
	public void addItem(WeatherResultBean bean) {
		mLists.add(bean);
	}

	public void removeItem(int position) {
		mLists.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the given list by reference without refreshing.
	 */
	public void setListData(List<WeatherResultBean> data) {
		mLists = data;
	}

	public List<WeatherResultBean> getListData() {
		return mLists;
	}

	public void addAllList(List<WeatherResultBean> list) {
		mLists.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place without refreshing.
	 */
	public void removeAll() {
		mLists.clear();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Shows or hides the delete icons on the rows other than the add slot, and refreshes right
	 * away.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public boolean isOnlyShow() {
		return isOnlyShow;
	}

	/**
	 * Takes effect only on the next getView, as no refresh is triggered here.
	 */
	public void setOnlyShow(boolean isOnlyShow) {
		this.isOnlyShow = isOnlyShow;
	}

	static class ViewHolder {
		public TextView managerWeather;
		public TextView managerTemp;
		public TextView managerRelease;
		public TextView managerCity;
		public ImageView managerImage;
		public ImageView managerDelete;
		public ImageView managerAdd;
		public ImageView managerGps;
		public RelativeLayout managerEmpty;
		public RelativeLayout managerWeatherArea;
	}
}
