/*
 * Shows cached weather for each saved city as swipeable pages, with one dot per page marking the
 * current one. onCreate wires the buttons, builds the pager and its adapter, loads the cache,
 * builds the dots and then opens the page given by the "position" extra when it is in range. The
 * page listener moves the highlight and remembers it in oldPosition. onResume reloads the cache,
 * dots and pages when SharePreUtil reports an update.
 */
package com.telronex.dalink.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.weather.adapter.WeatherDetailAdapter;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WeatherDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected LayoutInflater mInflater;
	protected JazzyViewPager viewPager;
	protected WeatherDetailAdapter weatherPagerAdapter;
	protected List<ImageView> dots;
	protected LinearLayout dotsLayout;
	protected int currentItem = 0;
	/**
	 * Dot currently drawn as selected; onPageSelected resets it before highlighting the new page.
	 */
	protected int oldPosition = 0;
	private ImageButton homeBtn;
	private ImageButton backBtn;
	private List<WeatherResultBean> weatherList;
	private List<WeatherResultBean> newWeatherList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_detail);
		initImageButton();
		initView();
		// Replaces the empty list from initView before initDots sizes the dot row from it; the
		// adapter only gets this list in initWeatherData.
		weatherList = WeatherDataUtil.getCacheData();
		initDots();
		initWeatherData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		newWeatherList = WeatherDataUtil.getCacheData();
		if (weatherPagerAdapter != null && SharePreUtil.isUpdateWeather()) {
			weatherList = WeatherDataUtil.getCacheData();
			// Clamps oldPosition to the last index so the listener's dots.get(oldPosition) stays
			// in range when cities were removed; e.g. oldPosition 2 with a reloaded list of 2
			// becomes 1.
			if (oldPosition >= weatherList.size()) {
				oldPosition = weatherList.size() - 1;
			}
			initDots();
			// The adapter's current list is cleared and then replaced by the reloaded one, and
			// notifyDataSetChanged makes the pager rebuild its pages.
			weatherPagerAdapter.clear();
			weatherPagerAdapter.setWeatherList(weatherList);
			weatherPagerAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onEvent(getApplicationContext(), "Weather");
	}

	private void initImageButton() {
		homeBtn = (ImageButton) findViewById(R.id.home);
		homeBtn.setOnClickListener(this);
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
	}

	private void initView() {
		viewPager = (JazzyViewPager) findViewById(R.id.pager);
		dotsLayout = (LinearLayout) findViewById(R.id.detail_indicator);
		dots = new ArrayList<ImageView>();
		weatherList = new ArrayList<WeatherResultBean>();
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		weatherPagerAdapter = new WeatherDetailAdapter(this, viewPager,
				weatherList);
		viewPager.setAdapter(weatherPagerAdapter);
		// currentItem is still 0 here; the real starting page is applied in initWeatherData once
		// the cache is loaded.
		viewPager.setCurrentItem(currentItem);
		viewPager.setPageMargin(30);
	}

	private void initWeatherData() {
		currentItem = getIntent().getIntExtra("position", 0);
		weatherPagerAdapter.setWeatherList(weatherList);
		weatherPagerAdapter.notifyDataSetChanged();
		// An out-of-range "position" extra leaves the pager on page 0.
		if (currentItem >= 0 && currentItem < weatherList.size()) {
			viewPager.setCurrentItem(currentItem);
		}
	}

	/**
	 * Rebuilds the row with one equally weighted dot per city, and selects the dot at currentItem
	 * as soon as that dot exists; e.g. with 3 cities and currentItem 1, nothing is highlighted at
	 * i = 0 and dot 1 is highlighted from i = 1 on.
	 */
	private void initDots() {
		if (dots != null && dots.size() > 0) {
			dots.clear();
		}

		if (dotsLayout != null && dotsLayout.getChildCount() > 0) {
			dotsLayout.removeAllViews();
		}

		for (int i = 0; i < weatherList.size(); i++) {
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			lp.setMargins(10, 0, 10, 0);
			img.setLayoutParams(lp);
			img.setBackgroundResource(R.drawable.ic_page_indicator_noselected);
			dots.add(img);
			dotsLayout.addView(img);

			if (currentItem >= 0 && currentItem < weatherList.size()
					&& currentItem < dots.size()) {
				dots.get(currentItem)
						.setBackgroundResource(
								R.drawable.ic_page_indicator_selected);
			}
		}
	}

	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Ignores positions without a dot, then moves the highlight from oldPosition to the
			// new page and records it, so the highlight follows the page.
			if (position >= 0 && position < dots.size() && dots.size() > 0) {
				currentItem = position;
				dots.get(oldPosition).setBackgroundResource(
						R.drawable.ic_page_indicator_noselected);
				dots.get(position).setBackgroundResource(
						R.drawable.ic_page_indicator_selected);
				oldPosition = position;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens MainActivity without finishing this one, so it stays on the back stack.
		case R.id.home:
			Intent intent = new Intent(WeatherDetailActivity.this,
					MainActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
