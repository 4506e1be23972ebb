/*
 * Pages through the weather of each cached city in a JazzyViewPager with a cube transition, with a
 * row of dot indicators below it. onCreate builds the pager over an empty list, then loads cities
 * from the cache, builds the dots, and finally moves to the "position" extra. The page listener
 * moves the highlight from selectedIndex to the new page. On resume, the pages and dots are
 * rebuilt from the cache only when SharePreUtil.isUpdateWeather() is true.
 */
package com.velsanex.driver.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.weather.adapter.WeatherDetailAdapter;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.velsanex.driver.weather.util.WeatherDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市详情
 */
public class WeatherDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton homeButton,backButton;

    protected JazzyViewPager pager;
    protected LinearLayout indicatorLayout;
    /**
     * Holds one dot per city in page order, kept in step with the child views of indicatorLayout.
     */
    protected List<ImageView> indicators;
    protected WeatherDetailAdapter pagerAdapter;

    protected int currentPosition = 0;  //当前页
    /**
     * Tells onPageSelected which dot to reset before it highlights the new one.
     */
    protected int selectedIndex = 0;	//之前选中的index
    
    private List<WeatherResultBean> cities; // 所有城市
    private List<WeatherResultBean> cachedCities; // 在onResume中记录所有已缓存城市数据
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_detail);
        bindButtons();
        initPager();
        cities = WeatherDataUtil.getCacheData();
        refreshIndicators();
        applyIntentPosition();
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
     * cities is set to an empty list here so the adapter gets a non-null list; onCreate replaces
     * it with cache data and applyIntentPosition hands that list to the adapter.
     */
    private void initPager(){
        pager = (JazzyViewPager)findViewById(R.id.pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.detail_indicator);
        indicators = new ArrayList<>();
        cities = new ArrayList<>();
        pager.setTransitionEffect(TransitionEffect.CubeOut);
        pager.setOnPageChangeListener(new PageChangeListener());
        pagerAdapter = new WeatherDetailAdapter(this, pager, cities);
        pager.setAdapter(pagerAdapter);
        // currentPosition is still 0 at this point, so the pager starts on the first page.
        pager.setCurrentItem(currentPosition);
        pager.setPageMargin(30);
    }

    //从列表页带过来当前所在index，填充ViewPage
    @SuppressWarnings("unchecked")
    private void applyIntentPosition() {
        Intent intent = getIntent();
        // A missing extra gives 0, and an index outside the city list leaves the pager where it
        // is.
        currentPosition = intent.getIntExtra("position", 0);
        pagerAdapter.setWeatherList(cities);
        pagerAdapter.notifyDataSetChanged();
        if (currentPosition >= 0 && currentPosition < cities.size()) {
            pager.setCurrentItem(currentPosition);
        }
    }

    //页码指示器刷新并显示当前选中的index
    private void refreshIndicators(){
        if (indicators != null && indicators.size() > 0) {
            indicators.clear();
        }
        if (indicatorLayout != null && indicatorLayout.getChildCount() > 0) {
            indicatorLayout.removeAllViews();
        }
        for (int i = 0; i < cities.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.ic_page_indicator_noselected);
            indicators.add(imageView);
            indicatorLayout.addView(imageView);

            if(currentPosition >= 0 && currentPosition < cities.size()) {
                if(currentPosition < indicators.size()) {
                    indicators.get(currentPosition).setBackgroundResource(R.drawable.ic_page_indicator_selected);
                }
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
            default:
                break;
        }
    }

    //处理页码切换
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The guard also skips the update when there are no dots. selectedIndex must be a
            // valid dot index, which onResume keeps true by clamping.
            if (position >= 0 && position < indicators.size() && indicators.size() > 0) {
                currentPosition = position;
                // The old dot is cleared before the new one is set, so when both indexes are the
                // same the dot ends up selected.
                indicators.get(selectedIndex).setBackgroundResource(R.drawable.ic_page_indicator_noselected);
                indicators.get(position).setBackgroundResource(R.drawable.ic_page_indicator_selected);
                selectedIndex = position;
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();
        cachedCities = WeatherDataUtil.getCacheData();
        
        if(pagerAdapter != null) {
			// Unless the weather-update flag is set, the pages from onCreate are kept and nothing is reloaded.
			if (SharePreUtil.isUpdateWeather()) {
	            cities = WeatherDataUtil.getCacheData();
	            // Clamps after cities were removed elsewhere, e.g. 3 cities with index 2, one
	            // deleted, gives 1. An empty list gives 0.
	            if(selectedIndex >= cities.size()) {
	                // Clamping keeps onPageSelected from indexing past the rebuilt dot list.
	                selectedIndex = Math.max(cities.size() - 1, 0);
	            }
	            refreshIndicators();
	            // The adapter is cleared and then given the reloaded list, so stale pages are
	            // dropped before notifyDataSetChanged.
	            pagerAdapter.clear();
	            pagerAdapter.setWeatherList(cities);
	            pagerAdapter.notifyDataSetChanged();
			}
        }
        
        // Records a "Weather" analytics event each time the screen resumes, whether or not the
        // data was reloaded.
        MobclickAgent.onEvent(getApplicationContext(), "Weather");
    }
}
