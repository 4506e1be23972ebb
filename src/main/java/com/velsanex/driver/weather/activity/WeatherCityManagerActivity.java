/*
 * Shows the cached cities in a grid, with an "Add" placeholder bean appended as the last item. In
 * normal mode, tapping the last item opens the add screen with request code 10, and tapping any
 * other item opens the detail pager at that index. Long-pressing a city turns on the adapter's
 * edit mode. In edit mode a tap removes that city from the adapter, from CityUtil and from the
 * weather cache. When the add screen returns RESULT_OK, the list is rebuilt from the cache and the
 * placeholder is appended again. A key press while editing only leaves edit mode.
 */
package com.velsanex.driver.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.weather.adapter.WeatherCityManagerAdapter;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.velsanex.driver.weather.util.CityUtil;
import com.velsanex.driver.weather.util.WeatherDataUtil;

import java.util.List;

/**
 * 城市管理
 */
public class WeatherCityManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton homeButton,backButton;
	private GridView cityGrid;

	protected WeatherCityManagerAdapter cityAdapter;
	/**
	 * Holds the cache entries plus the trailing "Add" bean, so the last position is the
	 * placeholder and the other positions follow cache order.
	 */
	private List<WeatherResultBean> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_manager);
		bindButtons();
		initViews();
	}

	private void bindButtons() {
		// home
		homeButton = (ImageButton) findViewById(R.id.home);
		homeButton.setOnClickListener(this);

		// back
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		cityGrid = (GridView) findViewById(R.id.city_list);
		loadCities();
		bindGridClick();
	}

	@SuppressWarnings("unchecked")
	private void loadCities() {
		cities = WeatherDataUtil.getCacheData();
		WeatherResultBean addBean = new WeatherResultBean();
		addBean.setCurrentCity("Add");
		// Items are added directly to the list returned by getCacheData.
		cities.add(addBean);
		cityAdapter = new WeatherCityManagerAdapter(getActivity(), cities);
		cityGrid.setAdapter(cityAdapter);
	}

	private void bindGridClick() {
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "unchecked"})
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WeatherCityManagerAdapter adapter = (WeatherCityManagerAdapter) parent
						.getAdapter();
				WeatherResultBean item = adapter.getItem(position);
				if (adapter.isEdit()) {
					// The last position is the placeholder and is never deleted. A city is removed
					// from the adapter first and then from storage, keyed by its current-city
					// name.
					if (position != adapter.getCount() - 1) {
						adapter.removeItem(position);
						adapter.notifyDataSetChanged();
						CityUtil.deleteCityName(item.getCurrentCity());
						WeatherDataUtil.deleteWeatherDataByCity(item
								.getCurrentCity());
					}
					// 当数据不足时 退出编辑状态
					if (adapter.getCount() == 1) {
						cityAdapter.setEdit(false);
					}
				} else {
					if (position == adapter.getCount() - 1) {
						Intent intent = new Intent(getActivity(),
								WeatherCityAddActivity.class);
						startActivityForResult(intent, 10);
					} else {
						Intent intent = new Intent(WeatherCityManagerActivity.this,WeatherDetailActivity.class);
						// WeatherDetailActivity reads this as the page index into its own
						// getCacheData list.
						intent.putExtra("position", position);
						if (intent != null) {
							getActivity().startActivity(intent);
						}
					}
				}
			}
		});

		cityGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("unchecked")
            @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the placeholder does not enter edit mode, but it still returns
				// true, so the event is consumed.
				if (position != parent.getAdapter().getCount() - 1) {
					cityAdapter.setEdit(true);
				} 
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 10 matches the request code used when the add screen is started.
		if (RESULT_OK == resultCode && 10 == requestCode) {
			if (intent != null) {
				// The same list object is cleared and refilled, then the placeholder is appended
				// again so the last-position rules still hold.
				cities.clear();
				cityAdapter.removeAll();
				cities.addAll(WeatherDataUtil.getCacheData());
				WeatherResultBean addBean = new WeatherResultBean();
				addBean.setCurrentCity("Add");
				cities.add(addBean);
				cityAdapter.setListData(cities);
				cityAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, any key only leaves edit mode and returns false; otherwise the key goes
		// to super, where back finishes the activity.
		boolean flag = false;
		if (cityAdapter.isEdit()) {
			cityAdapter.setEdit(false);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
