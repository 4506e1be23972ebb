/*
 * Shows a splash view that fades in over five seconds, then routes the user to the next screen.
 * While the fade runs, it configures and starts the shared location client and starts a weather
 * request for all cities. When the animation ends, a first launch goes to the guide; later
 * launches go to MainActivity if the reminder has been turned off, and to WarnActivity otherwise.
 * The splash then finishes. The location client is stopped in onStop.
 */
package com.velsanex.driver.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.util.SharePreUtil;
import com.velsanex.driver.R;
import com.velsanex.driver.weather.util.WeatherDataUtil;

public class SplashActivity extends BaseActivity
{
    private SharedPreferences startPrefs;

    private LocationClient locationClient;
    private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    private String coordType = "gcj02";

    /**
     * On a first launch, the flag is written before the guide is shown, so any later launch skips
     * the guide even if the user left it early. commit writes synchronously.
     */
    private void navigateNext() // 判断并跳转到正确的Activity
    {
        if (isFirstStart())
        {
            SharedPreferences.Editor editor = startPrefs
                    .edit();
            editor.putBoolean("first_start", false);
            editor.commit();

            Intent intent = new Intent(SplashActivity.this,
                    GuideActivity.class);
            startActivity(intent);
        }
        else
        {
            if (SharePreUtil.isNotReminder())
            {
            	Intent intent = new Intent(SplashActivity.this,
					    MainActivity.class);
            	startActivity(intent);
            }   
            else
            {
            	Intent intent = new Intent(SplashActivity.this,
   					    WarnActivity.class);
               	startActivity(intent);
            }
        }
        this.finish();
    }

    private boolean isFirstStart() // 判断是否是第1次启动
    {
        // A missing key counts as true, so a fresh install takes the guide path.
        return startPrefs.getBoolean("first_start", true);
    }
    
    /**
     * Uses the same options as MainActivity: an hourly scan span, GPS, high accuracy, gcj02
     * coordinates and addresses. Both screens configure the one client held by the application.
     */
    private void setupLocation()
    {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(mLocationMode);
        option.setCoorType(coordType);
        option.setScanSpan(3600000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); //自定义布局文件
        View splash = inflater.inflate(R.layout.splash, null);

        setContentView(splash);
        startPrefs = getSharedPreferences("start_shared", Context.MODE_PRIVATE);

        DALinkApplication application = (DALinkApplication) getApplication();
        locationClient = application.locationClient;
        setupLocation();
        locationClient.start();
        
      //启动画面启动同时请求天气数据
        WeatherDataUtil.doRequestAllCityWeather();
        
        // The fade runs from 10% to full opacity over 5000 ms, and onAnimationEnd triggers
        // navigation, so the splash stays up for about five seconds.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f); //定义一个 0.1 到 1.0 的渐变动画
        aa.setDuration(5000);
        aa.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                navigateNext();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationStart(Animation animation)
            {

            }
        });
        splash.startAnimation(aa);
    }

    @Override  
    protected void onStop() {  
    	// The client is stopped here, and MainActivity starts it again in its own onStart.
    	locationClient.stop();  
        super.onStop();  
    }
}
