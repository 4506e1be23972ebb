/*
 * Lets the user pick a city, either from a grid of preset names loaded from a string-array
 * resource or by typing a query that is searched in a local database. The search text is stored in
 * the query field and read by LoadCitiesTask off the main thread, and the results are shown back
 * on the main thread, switching between the results list and the preset area. Choosing a city from
 * either view starts a detail-data request. On success the city is returned to the caller as the
 * "city" extra with RESULT_OK and the screen closes; on failure a toast is shown and the screen
 * stays open.
 */
package com.velsanex.driver.weather.activity;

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

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.weather.adapter.WeatherCityAddAdapter;
import com.telronex.dalink.weather.db.DatabaseHelper;
import com.velsanex.driver.weather.util.WeatherDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择、添加城市
 */
public class WeatherCityAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener , TextView.OnEditorActionListener{

    /**
     * cityAdapter backs the search results list and hotCityAdapter backs the preset grid; both use
     * the same adapter type over a list of strings.
     */
    protected WeatherCityAddAdapter cityAdapter;
    protected WeatherCityAddAdapter hotCityAdapter;
    private ImageButton homeButton,backButton;

    private LinearLayout hotArea;
    private GridView cityGrid;
    private EditText searchEdit;
    private ListView cityListView;
    
    /**
     * Starts as an empty list so the results adapter has data before any search; showResults
     * replaces it with each non-null result.
     */
    private List<String> cityResults = new ArrayList<>();
    private List<String> hotCities;
    /**
     * Shared by searchCity, which creates and shows it, and showResults, which dismisses it and
     * nulls the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by searchCity before the task starts and read by queryCities on the background
     * thread; if it is empty, the task returns null.
     */
    private String query = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_select_city);
        bindButtons();
        initViews();
    }

    private void bindButtons() {
    	//home
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(this);        
        
        //back
        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(this);
	}
    
    /**
     * Dismisses the dialog in the request callback whatever the outcome. Only success sets the
     * result and finishes; WeatherCityManagerActivity starts this screen with request code 10 and
     * reloads its cache when it gets RESULT_OK.
     */
    private void loadCityDetail(final String city){
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("加载数据中...");
        // Being cancelable lets the back key close this dialog while the request is still pending.
        pd.setCancelable(true);
        pd.show();
        WeatherDataUtil.doRequestDetailData(city, new WeatherDataUtil.RequestInter() {
            public void onResult(boolean isSuccess) {
                pd.dismiss();
                if (isSuccess) {
                	Intent intent = new Intent();
                	intent.putExtra("city", city);
                	setResult(RESULT_OK, intent);
                    finish();
                }else{
                    showShortToast("添加失败，请检查网络设置");
                }
            }
        });
    }

    private void initViews(){
    	hotArea = (LinearLayout)findViewById(R.id.hot_area);
    	searchEdit = (EditText)findViewById(R.id.search_edit);
    	searchEdit.setOnEditorActionListener(this);
    	
		//搜索到的城市
		cityListView = (ListView) findViewById(R.id.citys_list);
		// The results adapter is attached before any search runs, so showResults can call
		// setListData on it.
		cityAdapter = new WeatherCityAddAdapter(this, cityResults);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(this);
    	
    	cityGrid = (GridView)findViewById(R.id.city_list);
    	// Must run after cityGrid is found, because initHotCities sets the grid's adapter.
    	initHotCities();
    	bindGridClick();
	}
        
    //查询输入的城市
    private void searchCity(String cityPinyin){
    	// The dialog cannot be cancelled, so the user is blocked until onPostExecute dismisses it.
    	query = cityPinyin;
    	//加载动画
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
		new LoadCitiesTask().execute();
    }
    
    /**
     * doInBackground runs queryCities off the UI thread; onPostExecute passes its result to
     * showResults on the UI thread.
     */
    public class LoadCitiesTask extends AsyncTask<Void, Integer, List<String>> {

		@Override
	    protected List<String> doInBackground(Void... params) {
	        return queryCities(params);
	    }

	    @Override
	    protected void onPostExecute(List<String> result) {
	        showResults(result);
	    }
		
	    protected List<String> queryCities(Void... params) {
			if(!TextUtils.isEmpty(query)){
				DatabaseHelper searcher = new DatabaseHelper();
				return searcher.searchCitiesName(query);
			}else{
				return null;
			}
	    }
	    
	    @SuppressWarnings({ "unchecked"})
	    protected void showResults(List<String> results) {
	        if(progressDialog != null && progressDialog.isShowing()){
	        	progressDialog.dismiss();
	        	progressDialog = null;
	        }
	        //查询结果
			if (results != null){
				cityResults = results;
				if (cityResults.size()>0){
	    			cityListView.setVisibility(View.VISIBLE);
	    			hotArea.setVisibility(View.GONE);
					// 给选择城市填充值
					cityAdapter.setListData(cityResults);
					cityAdapter.notifyDataSetChanged();
				}else{
	    			cityListView.setVisibility(View.GONE);
	    			hotArea.setVisibility(View.VISIBLE);
	    			showShortToast("查询结果为零");
				}
	        }
	    }
    }
    
    
    //填充热门城市
	private void initHotCities(){
		hotCities = new ArrayList<String>();
		// Arrays.asList returns a fixed-size list backed by the resource array, so this list
		// cannot be resized.
		hotCities = Arrays.asList(getResources().getStringArray(R.array.hot_cities));
		hotCityAdapter = new WeatherCityAddAdapter(this, hotCities);
		cityGrid.setAdapter(hotCityAdapter);
	}
	
	//绑定点击事件
	private void bindGridClick(){
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Grid items are passed through unchanged, unlike search results, which keep only
	        	// the text after the last space.
	        	String cityInfo = (String) parent.getAdapter().getItem(position);
	        	loadCityDetail(cityInfo);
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
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
    }

	//键盘操作
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_SEARCH is handled, but true is returned for every action, so all editor
		// actions are consumed.
		switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
        	hideKeyboard(v);
			String city = v.getText().toString();
			// Empty input skips the database search and restores the preset area.
			if (TextUtils.isEmpty(city)) {
    			cityListView.setVisibility(View.GONE);
    			hotArea.setVisibility(View.VISIBLE);
    			showShortToast("查询结果为零");
			} else {
				searchCity(city);
			}
		}
		return true;
	}

    /**
     * 点击事件 选择城市
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String cityName = (String) parent.getAdapter().getItem(position);
		// Keeps the text after the last space, so "a b c" gives "c"; with no space, lastIndexOf
		// returns -1 and substring(0) keeps the whole string.
		String city = cityName.substring(cityName.lastIndexOf(" ") + 1,
				cityName.length());
		loadCityDetail(city);
    }

}
