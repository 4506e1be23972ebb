/*
 * Shows the cached city weather entries in a grid, followed by one placeholder entry named "Add"
 * that stays the last item. A tap on the placeholder opens WeatherCityAddActivity for request code
 * 10, and a tap on a city opens WeatherDetailActivity with its position. A long press on a city
 * turns on edit mode, in which a tap on a city removes it from the grid, the saved city names and
 * the weather cache. Edit mode ends when only the placeholder is left or on the next key press.
 * After a successful add, the whole list is rebuilt from the cache.
 */
package com.telronex.dalink.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.weather.adapter.WeatherCityManagerAdapter;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;

import java.util.List;

public class WeatherCityManagerActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton homeBtn, backBtn;
    private GridView gridView;
    private List<WeatherResultBean> dataList;
    protected WeatherCityManagerAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_city_manager);

        initImageButton();
        initView();
    }

    private void initImageButton() {
        homeBtn = (ImageButton) findViewById(R.id.home);
        homeBtn.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.city_list);
        initAdapter();
        setOnListener();
    }

    private void initAdapter() {
        dataList = WeatherDataUtil.getCacheData();
        // The placeholder goes after the cached cities, so position count - 1 means "add" in the
        // click handlers.
        WeatherResultBean item = new WeatherResultBean();
        item.setCurrentCity("Add");
        dataList.add(item);
        gridAdapter = new WeatherCityManagerAdapter(getActivity(), dataList);
        gridView.setAdapter(gridAdapter);
    }

    private void setOnListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeatherCityManagerAdapter adapter = (WeatherCityManagerAdapter) parent.getAdapter();
                // Read before removal, so the city name is still at hand for deleting its stored
                // data.
                WeatherResultBean item = adapter.getItem(position);
                if (adapter.isEdit()) {
                    // Tapping the placeholder in edit mode removes nothing.
                    if (position != adapter.getCount() - 1) {
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();

                        CityUtil.deleteCityName(item.getCurrentCity());
                        WeatherDataUtil.deleteWeatherDataByCity(item.getCurrentCity());
                    }
                    // A count of 1 means only the placeholder remains, so there is nothing left to
                    // delete.
                    if (adapter.getCount() == 1) {
                        gridAdapter.setEdit(false);
                    }
                } else {
                    if (position == adapter.getCount() - 1) {
                        Intent intent = new Intent(getActivity(), WeatherCityAddActivity.class);
                        // Request code 10 is the one onActivityResult checks for.
                        startActivityForResult(intent, 10);
                    } else {
                        Intent intent = new Intent(WeatherCityManagerActivity.this, WeatherDetailActivity.class);
                        intent.putExtra("position", position);
                        if (intent != null) {
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });
        //长按响应
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-pressing the placeholder does not start edit mode; returning true also
                // consumes the press so no click follows.
                if (position != parent.getAdapter().getCount() - 1) {
                    gridAdapter.setEdit(true);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, the back key included, first leaves edit mode; only when not editing does it
        // reach the default handling.
        if (gridAdapter.isEdit()) {
            gridAdapter.setEdit(false);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 10 == requestCode) {
            if (null != data) {
                // The list is reloaded from the cache instead of appending the returned city, and
                // the placeholder is then added back at the end to keep it last.
                dataList.clear();
                gridAdapter.removeAll();
                dataList.addAll(WeatherDataUtil.getCacheData());
                WeatherResultBean item = new WeatherResultBean();
                item.setCurrentCity("Add");
                dataList.add(item);
                gridAdapter.setListData(dataList);
                gridAdapter.notifyDataSetChanged();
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
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }
}
