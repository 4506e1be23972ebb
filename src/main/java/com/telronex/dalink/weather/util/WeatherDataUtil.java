/*
 * Fetches weather for each saved city over HTTP, stores each raw JSON reply in the application
 * cache under the city name, and turns cached replies back into WeatherResultBean lists.
 * doRequestDetailData validates a reply with parseCacheData, then saveCityAndWeatherData caches it
 * and adds a manual city to CityUtil's list; getCacheData later reads the cache in the order of
 * that list. doRequestAllCityWeather starts one request per saved city without waiting for any.
 */
package com.telronex.dalink.weather.util;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.telronex.dalink.common.util.GsonUtil;
import com.telronex.dalink.common.util.LogUtil;
import com.telronex.dalink.main.DALinkApplication;
import com.velsanex.driver.weather.bean.WeatherResponseBean;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherDataUtil {
	public static final String BAIDU_WEATHER_AK = "YOUR_BAIDU_AK";
	public static final String BAIDU_WEATHER_MCODE = "YOUR_BAIDU_MCODE";

	/**
	 * Appended after the city name, so a request reads BAIDU_WEATHER_URL, then the city, then this
	 * suffix.
	 */
	public static final String BAIDU_WEATHER_PARAMETER = "&output=json&ak="
			+ BAIDU_WEATHER_AK + "&mcode=" + BAIDU_WEATHER_MCODE;
	public static final String BAIDU_WEATHER_URL = "http://api.map.baidu.com/telematics/v3/weather?location=";

	/**
	 * 获取json中的数据对象参数
	 * 
	 * @return
	 */
	public static List<WeatherResultBean> getCacheData() {
		List<String> cacheDataInList = new ArrayList<String>();
		List<String> citys = CityUtil.getCityNameList();
		// Cities with no cached entry are skipped, so the result can cover fewer cities than the
		// list holds.
		if (citys != null) {
			String cacheCity = null;
			for (String city : citys) {
				cacheCity = DALinkApplication.getmInstance().getmCache()
						.getAsString(city);
				if (cacheCity != null) {
					cacheDataInList.add(cacheCity);
				}
			}
		}
		return parseCacheData(cacheDataInList);
	}

	/**
	 * 处理缓存中获取的数据，需要一个一个处理
	 * 
	 * @param cacheDatas
	 * @return
	 */
	public static List<WeatherResultBean> parseCacheData(List<String> cacheDatas) {
		List<WeatherResultBean> results = new ArrayList<WeatherResultBean>();
		if (cacheDatas == null || cacheDatas.isEmpty()) {
			return results;
		}
		for (String cacheData : cacheDatas) {
			if (!TextUtils.isEmpty(cacheData)) {
				WeatherResponseBean bean = null;
				// A reply that fails to parse is logged and skipped; valid replies each contribute
				// all their results, flattened into one list in input order.
				try {
					bean = (WeatherResponseBean) GsonUtil.fromJson(cacheData,
							WeatherResponseBean.class);
				} catch (JsonSyntaxException e) {
					LogUtil.e(WeatherDataUtil.class.getSimpleName(),
							"json数据解析出错了");
				}
				if (bean != null && bean.getResults() != null) {
					results.addAll(bean.getResults());
				}
			}
		}

		return results;
	}

	/**
	 * 删除指定城市天气数据
	 * 
	 * @param cityName
	 */
	public static void deleteWeatherDataByCity(String cityName) {
		DALinkApplication.getmInstance().getmCache().remove(cityName);
	}

	/**
	 * 保存城市和天气数据到文件中,
	 * @param cityName
	 *            ,城市名字
	 * @param data
	 *            天气数据
	 */
	public static void saveCityAndWeatherData(String cityName, String data) {
		// The current location city is not added here; other names go through putCityNames as
		// manual entries, which skips names already listed. The cache write happens either way and
		// replaces any earlier reply stored under that name.
		if (!cityName.equals(CityUtil.getLocationCityName())) {
			CityUtil.putCityNames(cityName, false);
		}
		DALinkApplication.getmInstance().getmCache().put(cityName, data);
	}

	public interface RequestInter {
		void onResult(boolean success);
	}

	/**
	 * 请求指定城市天气数据
	 * 
	 * @param cityName
	 * @param callBack
	 */
	public static void doRequestDetailData(final String cityName,
			final RequestInter callBack) {
		RequestParams params = new RequestParams();
		// The callback is optional; when set, each outcome (cancel, failure, empty reply or
		// success) reports to it exactly once.
		DALinkApplication.getmInstance().getHttpUtils().send(
				HttpRequest.HttpMethod.GET,
				BAIDU_WEATHER_URL + cityName + BAIDU_WEATHER_PARAMETER, params,
				new RequestCallBack<String>() {

					@Override
					public void onCancelled() {
						super.onCancelled();
						if (callBack != null) {
							callBack.onResult(false);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (callBack != null) {
							callBack.onResult(false);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> respString) {
						LogUtil.d("weather",
								" result = " + respString.result.toString());
						// An error reply also comes with HTTP success. One without results is
						// reported as a failure and leaves the saved weather as it was.
						if (parseCacheData(Arrays.asList(respString.result.toString())).isEmpty()) {
							if (callBack != null) {
								callBack.onResult(false);
							}
							return;
						}
						// 保存城市库和获取到的Json（确保设定城市都在文件集合内）
						WeatherDataUtil.saveCityAndWeatherData(cityName,
								respString.result.toString());
						// Reached only after the reply has been cached, so a listener told true
						// can read it from the cache under cityName.
						if (callBack != null) {
							callBack.onResult(true);
						}
					}
				});

	}

	/**
	 * 从网络上获取所有设定城市的天气api数据
	 */
	public static void doRequestAllCityWeather() {
		List<String> cityList = CityUtil.getCityNameList();
		if (cityList == null) {
			return;
		}
		for (String name : cityList) {
			// With a null callback, results show up only in the cache; each send returns before
			// its reply arrives, so replies may come back in any order.
			doRequestDetailData(name, null);
		}
	}

}
