/*
 * Lets the user choose a city to add to the weather list, either from a grid of hot cities read
 * from a string array resource or from a keyword search. The search runs a database query in a
 * RequestCityTask off the main thread and shows the hits in a list that takes the place of the
 * hot-city area. Either choice goes to searchCityWeatherData, which asks WeatherDataUtil to fetch
 * that city's weather. On success it returns the city name with RESULT_OK and closes, so the
 * caller learns of the addition only through the activity result.
 */
package com.telronex.dalink.weather.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.weather.adapter.WeatherCityAddAdapter;
import com.telronex.dalink.weather.db.DatabaseHelper;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherCityAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Search hits; each non-null task result replaces the whole list.
     */
    private List<String> citylist = new ArrayList<String>();
    private ImageButton homeBtn, backBtn;
    protected WeatherCityAddAdapter mAdapter;
    private EditText searchEdit;
    private ListView listview;
    private ProgressDialog progressDialog;
    /**
     * Set by searchCity before the task starts, because doInBackground reads it from this field
     * rather than from a parameter.
     */
    private String keyword = "";
    private GridView gridView;
    private List<String> dataList;
    protected WeatherCityAddAdapter gridAdapter;
    private LinearLayout hotAreaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_select_city);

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
        hotAreaLayout = (LinearLayout) findViewById(R.id.hot_area);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);
        listview = (ListView) findViewById(R.id.citys_list);
        mAdapter = new WeatherCityAddAdapter(this, citylist);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);
        //向列表中添加热点城市
        gridView = (GridView) findViewById(R.id.city_list);
        initAdapter();
        setOnListener();
    }

    private void initAdapter() {
        dataList = new ArrayList<String>();
        String[] citys = this.getResources().getStringArray(R.array.hot_cities);
        dataList = Arrays.asList(citys);
        gridAdapter = new WeatherCityAddAdapter(this, dataList);
        gridView.setAdapter(gridAdapter);
    }

    private void setOnListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hot-city entries are passed on unchanged, unlike search hits, which onItemClick
                // trims first.
                String city = (String) parent.getAdapter().getItem(position);
                searchCityWeatherData(city);
            }
        });
    }

    private void searchCityWeatherData(final String city) {
        // A local dialog, separate from the progressDialog field used by the search; it can be
        // cancelled, but the callback still dismisses it and acts on the result.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载数据中...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        WeatherDataUtil.doRequestDetailData(city, new WeatherDataUtil.RequestInter() {
            @Override
            public void onResult(boolean result) {
                progressDialog.dismiss();
                // Only a successful fetch closes the screen; a failure keeps it open with a toast
                // so the user can pick again.
                if (result) {
                    Intent data = new Intent();
                    data.putExtra("city", city);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    showShortToast("添加失败，请检查网络设置");
                }
            }
        });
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String city = (String) parent.getAdapter().getItem(position);
        // Keeps the text after the last space, e.g. "X Y Z" gives "Z"; with no space, lastIndexOf
        // returns -1 and the whole string is kept.
        city = city.substring(city.lastIndexOf(" ") + 1, city.length());
        searchCityWeatherData(city);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                hideKeyboard(v);

                // An empty query restores the hot-city area and shows the no-results toast without
                // touching the database.
                if (TextUtils.isEmpty(v.getText().toString())) {
                    listview.setVisibility(View.GONE);
                    hotAreaLayout.setVisibility(View.VISIBLE);

                    showShortToast("查询结果为零");
                } else {
                    searchCity(v.getText().toString());
                }
                break;
            default:
                break;
        }
        // Returns true for every action, so the editor treats each one as handled.
        return true;
    }

    private void searchCity(String data) {
        this.keyword = data;
        // Held in a field so onPostExecute can dismiss it; it cannot be cancelled, so the user
        // waits for the query to finish.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new RequestCityTask().execute();
    }

    public class RequestCityTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> list = null;
            // An empty keyword yields null, which onPostExecute treats as no change to the views.
            if (!TextUtils.isEmpty(keyword)) {
                DatabaseHelper dbHelper = new DatabaseHelper();
                list = dbHelper.searchCitiesName(keyword);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A null result only dismisses the dialog and leaves the views as they were; an empty
            // list hides the results and shows the toast.
            if (null != result) {
                citylist = result;
                if (citylist.size() > 0) {
                    listview.setVisibility(View.VISIBLE);
                    hotAreaLayout.setVisibility(View.GONE);

                    mAdapter.setListData(citylist);
                    mAdapter.notifyDataSetChanged();
                } else {
                    listview.setVisibility(View.GONE);
                    hotAreaLayout.setVisibility(View.VISIBLE);

                    showShortToast("查询结果为零");
                }
            }
        }
    }
}
