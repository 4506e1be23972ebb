/*
 * Supplies one JazzyViewPager page per WeatherResultBean: current conditions come from the first
 * weather entry, three forecast days from entries 1 to 3, and the first index description is shown
 * too. notifyDataSetChanged and getItemPosition together force the pager to rebuild its existing
 * pages when the data changes, which it would otherwise keep. Each page's refresh button requests
 * new data for that city through WeatherDataUtil and, on success, reloads the whole list from the
 * cache and refreshes the pages. Tapping the city name opens the city manager screen.
 */
package com.telronex.dalink.weather.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.velsanex.driver.weather.bean.WeatherDataBean;
import com.velsanex.driver.weather.bean.WeatherIndexBean;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;

import java.util.List;

public class WeatherDetailAdapter extends PagerAdapter {
	private Activity mActivity;
	private LayoutInflater inflater;
	private JazzyViewPager mViewPager;
	/**
	 * Held by reference; setWeatherList swaps it without refreshing, so it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<WeatherResultBean> weatherList;
	/**
	 * Number of upcoming getItemPosition calls that still answer POSITION_NONE.
	 */
	private int mChildCount = 0;

	public WeatherDetailAdapter(Activity activity, JazzyViewPager viewPager,
			List<WeatherResultBean> list) {
		mActivity = activity;
		mViewPager = viewPager;
		inflater = activity.getLayoutInflater();
		weatherList = list;
	}

	public List<WeatherResultBean> getWeatherList() {
		return weatherList;
	}

	public void setWeatherList(List<WeatherResultBean> weatherList) {
		this.weatherList = weatherList;
	}

	/**
	 * Empties the held list in place rather than replacing it, so any other reference to the same
	 * list sees it emptied too.
	 */
	public void clear() {
		if (this.weatherList != null) {
			this.weatherList.clear();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Arms the counter with the page count before the base class re-queries each live page, so
		// those pages get rebuilt.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Each call spends one count and reports the page as gone, so the pager destroys and
		// re-instantiates it with current data; e.g. after a refresh with 3 cities the next 3
		// calls return POSITION_NONE, after which the default answer applies again.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return weatherList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without attaching; the view is added to the container below and also serves as
		// the page key checked in isViewFromObject.
		View view = inflater.inflate(R.layout.weather_detail_item, container,
				false);

		TextView cityName = (TextView) view.findViewById(R.id.detail_city);
		TextView releaseTime = (TextView) view.findViewById(R.id.release_time);
		TextView detailTemp = (TextView) view.findViewById(R.id.detail_temp);
		TextView detailWind = (TextView) view.findViewById(R.id.detail_wind);
		TextView detailHumidity = (TextView) view
				.findViewById(R.id.detail_humidity);
		TextView clothe = (TextView) view.findViewById(R.id.clothe);
		ImageView detailIsgps = (ImageView) view
				.findViewById(R.id.detail_isgps);
		ImageView detailImage = (ImageView) view
				.findViewById(R.id.detail_image);
		final ImageView btnUpdate = (ImageView) view
				.findViewById(R.id.btn_update);
		final ProgressBar progressUpdate = (ProgressBar) view
				.findViewById(R.id.progress_update);
		TextView forecastDate1 = (TextView) view
				.findViewById(R.id.forecast_date1);
		TextView forecastTemp1 = (TextView) view
				.findViewById(R.id.forecast_temp1);
		TextView forecastDate2 = (TextView) view
				.findViewById(R.id.forecast_date2);
		TextView forecastTemp2 = (TextView) view
				.findViewById(R.id.forecast_temp2);
		TextView forecastDate3 = (TextView) view
				.findViewById(R.id.forecast_date3);
		TextView forecastTemp3 = (TextView) view
				.findViewById(R.id.forecast_temp3);
		ImageView forecastImage1 = (ImageView) view
				.findViewById(R.id.forecast_image1);
		ImageView forecastImage2 = (ImageView) view
				.findViewById(R.id.forecast_image2);
		ImageView forecastImage3 = (ImageView) view
				.findViewById(R.id.forecast_image3);

		if (weatherList != null) {
			final WeatherResultBean bean = weatherList.get(position);
			if (bean != null) {
				cityName.setText(bean.getCurrentCity());
				cityName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								WeatherCityManagerActivity.class);
						mActivity.startActivity(intent);
					}
				});
				if (CityUtil.getLocationCityName().contains(
						bean.getCurrentCity())) {
					detailIsgps.setVisibility(View.VISIBLE);
				} else {
					detailIsgps.setVisibility(View.GONE);
				}

				// Current conditions and forecasts are filled only when there are at least four
				// entries, since indexes 1 to 3 are read directly; with fewer, those views keep
				// their layout defaults.
				if (bean.getWeather_data() != null
						&& bean.getWeather_data().size() > 3) {
					WeatherDataBean data = bean.getWeather_data().get(0);
					if (data != null) {
						// The release time joins the first two space-separated parts of the date
						// with no separator, and only when there are more than two parts; e.g. "a
						// b c" gives "ab".
						String[] dates = data.getDate().split(" ");
						String updateTime = "";
						if (dates != null && dates.length > 2) {
							updateTime = dates[0] + dates[1];
						}
						releaseTime.setText(updateTime);
						detailTemp.setText(data.getTemperature());
						detailWind.setText(data.getWind());
						detailHumidity.setText(data.getWeather());
						if (bean.getIndex() != null
								&& bean.getIndex().size() > 0) {
							// Only the first index entry's description is shown, in the clothe
							// view.
							WeatherIndexBean index = bean.getIndex().get(0);
							clothe.setText(index.getDes());
						}
						DALinkApplication.getmInstance().getBitmapUtils()
								.display(detailImage, data.getDayPictureUrl());
					}
					forecastDate1.setText(bean.getWeather_data().get(1)
							.getDate());
					DALinkApplication
							.getmInstance()
							.getBitmapUtils()
							.display(
									forecastImage1,
									bean.getWeather_data().get(1)
											.getDayPictureUrl());
					forecastTemp1.setText(bean.getWeather_data().get(1)
							.getTemperature());
					forecastDate2.setText(bean.getWeather_data().get(2)
							.getDate());
					DALinkApplication
							.getmInstance()
							.getBitmapUtils()
							.display(
									forecastImage2,
									bean.getWeather_data().get(2)
											.getDayPictureUrl());
					forecastTemp2.setText(bean.getWeather_data().get(2)
							.getTemperature());
					forecastDate3.setText(bean.getWeather_data().get(3)
							.getDate());
					DALinkApplication
							.getmInstance()
							.getBitmapUtils()
							.display(
									forecastImage3,
									bean.getWeather_data().get(3)
											.getDayPictureUrl());
					forecastTemp3.setText(bean.getWeather_data().get(3)
							.getTemperature());
				}

				btnUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is swapped for the progress bar until the request callback
						// restores it.
						btnUpdate.setVisibility(View.GONE);
						progressUpdate.setVisibility(View.VISIBLE);

						searchCityWeatherData(progressUpdate, btnUpdate,
								bean.getCurrentCity());
					}
				});
			}
		}
		mViewPager.setObjectForPosition(view, position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	private void searchCityWeatherData(final ProgressBar progressBar,
			final ImageView imgView, String city) {
		// The callback restores the button and hides the progress bar whether or not the request
		// succeeded. Only on success is the cached list reloaded and the pages rebuilt, and a null
		// cache leaves the current pages unchanged.
		WeatherDataUtil.doRequestDetailData(city,
				new WeatherDataUtil.RequestInter() {
					@Override
					public void onResult(boolean isSuccess) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						if (imgView != null) {
							imgView.setVisibility(View.VISIBLE);
						}

						if (isSuccess) {
							List<WeatherResultBean> lists = WeatherDataUtil
									.getCacheData();
							if (lists != null) {
								setWeatherList(lists);
								notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, as returned from instantiateItem.
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added.
		container.removeView((View) object);
	}
}
