/*
 * Builds the home-screen weather pager, one page per WeatherResultBean, with a null entry drawn as
 * an "add city" placeholder. Each page is registered with the JazzyViewPager by position so that
 * destroyItem can find and remove it again. notifyDataSetChanged stores the current count, and
 * getItemPosition then reports POSITION_NONE that many times so every existing page is rebuilt
 * from fresh data. Tapping the city label opens the city manager, and tapping elsewhere on a page
 * opens the detail screen for that page's position.
 */
package com.telronex.dalink.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.telronex.dalink.common.view.jazzyviewpager.OutlineContainer;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.telronex.dalink.weather.activity.WeatherDetailActivity;
import com.velsanex.driver.weather.bean.WeatherDataBean;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.telronex.dalink.weather.util.CityUtil;
import com.velsanex.driver.R;

import java.util.List;

/**
 * 首页天气滑动插件
 *
 */
public class MainWeatherPagerAdapter extends PagerAdapter {
	private JazzyViewPager mJazzy;
	private List<WeatherResultBean> list;
	private Activity mActivity;
	/**
	 * Countdown of pages still to be reported as changed after the last notifyDataSetChanged.
	 */
	private int mChildCount = 0;

	public MainWeatherPagerAdapter(){}
	
	public MainWeatherPagerAdapter(Activity context, JazzyViewPager mJazzy, List<WeatherResultBean> list) {
		mActivity = context;
		this.mJazzy = mJazzy;
		this.list = list;
	}
	
	public List<WeatherResultBean> getList() {
		return list;
	}

	public void setList(List<WeatherResultBean> list) {
		this.list = list;
		// Replaces the list reference and immediately rebuilds the pages.
		notifyDataSetChanged();
	}
	
	public void clear() {
		if(list != null) {
			// Empties the shared list in place without notifying, so the pager is not refreshed by
			// this call.
			list.clear();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Must be set before super, because super asks getItemPosition about each existing page.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Force every current page to be rebuilt after a data change
		if (mChildCount > 0) {
			// With 3 pages, the first three calls return POSITION_NONE and later calls fall back
			// to the base result, which keeps pages in place.
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		WeatherResultBean weatherResultBean = this.list.get(position);
		View view = mActivity.getLayoutInflater().inflate(R.layout.widget_observe, container,false);
		// Lets destroyItem look the view up by position, and lets the pager apply its transition
		// effects to it.
		mJazzy.setObjectForPosition(view, position);
		TextView wdgCity = (TextView) view.findViewById(R.id.wdg_city);
		TextView wdgWeek = (TextView) view.findViewById(R.id.wdg_obsv_week);
		TextView wdgDate = (TextView) view.findViewById(R.id.wdg_obsv_date);
		TextView wdgTemp = (TextView) view.findViewById(R.id.wdg_obsv_temp);
		ImageView isGpsIcon = (ImageView) view.findViewById(R.id.wdg_isgps);
		ImageView wdgNa = (ImageView) view.findViewById(R.id.wdg_obsv_na);
		ImageView wdgImg = (ImageView) view.findViewById(R.id.wdg_obsv_img);
		if(weatherResultBean!= null) {
			wdgNa.setVisibility(View.GONE);
			wdgCity.setText(weatherResultBean.getCurrentCity());
			// The GPS marker is shown when the located city's name contains this entry's city
			// name.
			if(CityUtil.getLocationCityName().contains(weatherResultBean.getCurrentCity())) {
				isGpsIcon.setVisibility(View.VISIBLE);
			} else {
				isGpsIcon.setVisibility(View.GONE);
			}
			// Only the first weather entry is shown; an empty list shows none.
			WeatherDataBean weaDataBean = weatherResultBean.getWeather_data().isEmpty() ? null : weatherResultBean.getWeather_data().get(0);
			if(weaDataBean != null) {
				// Only a date with at least three space-separated tokens fills the week, date and
				// temperature fields; otherwise those fields keep the layout's text.
				String[] dates = weaDataBean.getDate().split(" ");
				if(dates!= null && dates.length > 2) {
					wdgWeek.setText(dates[0]);
					wdgDate.setText(dates[1]);
					// Keeps the text between the full-width colon and the last character, so a
					// token like label：20℃ gives 20; with no colon, indexOf returns -1 and the
					// text starts at index 0.
					String temp = dates[2].substring(dates[2].indexOf("：") + 1, dates[2].length() - 1);
					wdgTemp.setText(temp);
				}
				DALinkApplication.getmInstance().getBitmapUtils().display(wdgImg, weaDataBean.getDayPictureUrl());
			}
			
		} else {
			wdgCity.setText(R.string.add_city);
			wdgNa.setVisibility(View.VISIBLE);
			isGpsIcon.setVisibility(View.GONE);
		}
		wdgCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WeatherCityManagerActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WeatherDetailActivity.class);
				// The detail screen gets the page index, not the bean, so it must read the same
				// list order.
				intent.putExtra("position", position);
				mActivity.startActivity(intent);
			}
		});
		
		// The page fills the container in both width and height.
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view the pager registered for this position rather than the object argument.
		container.removeView(mJazzy.findViewFromObject(position));
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// When the pager wraps a page in an OutlineContainer, the inflated view is its first
		// child, so that child is compared with the object returned by instantiateItem.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}
}
