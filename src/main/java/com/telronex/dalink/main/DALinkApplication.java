/*
 * Holds one shared set of helpers for the whole process: an HTTP client, a bitmap loader, a string
 * cache and a location client, all built in onCreate. The static getmInstance and getContext
 * return the running application, so they work only after onCreate. Each location fix that carries
 * a city updates the stored location and city list and asks for that city's weather.
 */
package com.telronex.dalink.main;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.telronex.dalink.common.util.StringCache;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;

/**
 * 应用入口：持有全局的网络、图片、缓存工具和定位客户端
 */
public class DALinkApplication extends Application {

    private static DALinkApplication mInstance;

    private HttpUtils httpUtils;

    private BitmapUtils bitmapUtils;

    private StringCache mCache;

    /**
     * Public field; its single listener is attached in onCreate, so every fix it delivers reaches
     * LocationListener.
     */
    public LocationClient locationClient;

    public static DALinkApplication getmInstance() {
        return mInstance;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set mInstance.
        return mInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        httpUtils = new HttpUtils();
        bitmapUtils = new BitmapUtils(this);
        mCache = new StringCache(this);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationListener());
    }

    public HttpUtils getHttpUtils() {
        return httpUtils;
    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public StringCache getmCache() {
        return mCache;
    }

    /**
     * 定位结果：定位城市放在城市列表最前，并获取它的天气
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix without a city name is ignored, so the stored location and city list stay as
            // they were.
            if (location == null || location.getCity() == null || location.getCity().length() == 0) {
                return;
            }
            String city = location.getCity();
            // Coordinates are stored as decimal strings, for example 31.2 becomes "31.2".
            CityUtil.putLocationLatitude(String.valueOf(location.getLatitude()));
            CityUtil.putLocationLongitude(String.valueOf(location.getLongitude()));
            CityUtil.putLocationCityName(city);
            CityUtil.putCityNames(city, true);
            WeatherDataUtil.doRequestDetailData(city, null);
        }
    }
}
