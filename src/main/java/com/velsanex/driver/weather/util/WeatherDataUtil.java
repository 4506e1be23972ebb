/*
 * Fetches city weather from the Baidu weather HTTP API through the application's shared xUtils
 * HttpUtils. Each reply is stored as raw JSON in the application cache, keyed by the requested
 * city name. Cached JSON is parsed back into WeatherResultBean lists with Gson. A reply is saved
 * only after it parses to at least one result, and saving also adds the city to CityUtil's list
 * unless it is the located city.
 */
package com.velsanex.driver.weather.util;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.common.util.GsonUtil;
import com.telronex.dalink.common.util.LogUtil;
import com.velsanex.driver.weather.bean.WeatherResponseBean;
import com.velsanex.driver.weather.bean.WeatherResultBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class WeatherDataUtil {
	
	//百度应用ak
	public static final String BAIDU_WEATHER_AK = "YOUR_BAIDU_AK";
	//百度应用安全码
	public static final String BAIDU_WEATHER_MCODE = "YOUR_BAIDU_MCODE";
	//百度天气请求参数
	public static final String BAIDU_WEATHER_PARAMETER = "&output=json&ak=" + BAIDU_WEATHER_AK
			+ "&mcode=" + BAIDU_WEATHER_MCODE;
	// 天气请求url(格式化数据)
	public static final String BAIDU_WEATHER_URL = "http://api.map.baidu.com/telematics/v3/weather?location=";
	
	/**
	 * Starts one asynchronous request per saved city and returns before any reply arrives. With no
	 * callback, the outcome shows only through the cache.
	 */
	public static void doRequestAllCityWeather(){
		List<String> list = CityUtil.getCityNameList();
		if (list != null) {
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				final String cityName = it.next();
				doRequestDetailData(cityName, null);
			}
		}
	}
	
	public static List<WeatherResultBean> getCacheData(){
		List<String> list = new ArrayList<String>();
		List<String> cityList = CityUtil.getCityNameList();
		if (cityList != null) {
			Iterator<String> it = cityList.iterator();
			while (it.hasNext()) {
				String cityName = it.next();
				// Cities without a cached entry are skipped. The parsed results follow the
				// city-list order, and one cached reply may yield several results.
				String cacheData = DALinkApplication.getmInstance().getmCache().getAsString(cityName);
				if (cacheData != null) {
					list.add(cacheData);
				}
			}
		}
		return parseCacheData(list);
	}
	
	/**
	 * Never returns null. Blank strings are skipped, malformed JSON is logged and skipped, and
	 * replies without results add nothing: ["", a valid reply with one result] gives a list of
	 * one.
	 */
	public static List<WeatherResultBean> parseCacheData(List<String> cacheDataList){
		List<WeatherResultBean> list = new ArrayList<WeatherResultBean>();
		if (cacheDataList != null && !cacheDataList.isEmpty()) {
			
			Iterator<String> it = cacheDataList.iterator();
			
			while (it.hasNext()) {
				String cacheData = it.next();
				
				if (!TextUtils.isEmpty(cacheData)) {
					WeatherResponseBean responseBean = null;
					try {
						responseBean= (WeatherResponseBean) GsonUtil.fromJson(cacheData, WeatherResponseBean.class);
					} catch (JsonSyntaxException e) {
						LogUtil.e(WeatherDataUtil.class.getSimpleName(),"json数据解析出错了");
					}
					
					if (responseBean!= null && responseBean.getResults()!=null) {
						list.addAll(responseBean.getResults());
					}
					
				}
			}
			
		}
		
		return list;
	}
	
	/**
	 * The callback may be null. Otherwise it receives false on cancel, on failure or on a reply
	 * with no results, and true only after the reply has been saved.
	 */
	public static void doRequestDetailData(final String cityName,final RequestInter callBack) {
		RequestParams requestParams = new RequestParams();
		HttpUtils httpUtils = DALinkApplication.getmInstance().getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, BAIDU_WEATHER_URL + cityName
				+ BAIDU_WEATHER_PARAMETER, requestParams,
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
					public void onFailure(HttpException error, String msg) {
						if (callBack != null) {
							callBack.onResult(false);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d("weather", " result = " + responseInfo.result.toString());

						// An error reply also comes with HTTP success. One without results is reported
						// as a failure and leaves the saved weather as it was.
						if (parseCacheData(Arrays.asList(responseInfo.result.toString())).isEmpty()) {
							if (callBack != null) {
								callBack.onResult(false);
							}
							return;
						}
						// The key is the requested name rather than any name inside the reply,
						// which lets getCacheData find it under the same list entry.
						saveCityAndWeatherData(cityName, responseInfo.result.toString());
						if (callBack != null) {
							callBack.onResult(true);
						}
						
					}
				});
	}
	
	public static void saveCityAndWeatherData(String cityName,String weatherData) {
		if (!cityName.equals(CityUtil.getLocationCityName())){   //定位的城市直接保存天气 
			// New cities go to the end of the list, and putCityNames itself skips names already
			// present.
			CityUtil.putCityNames(cityName, false);    //把城市名字存在shard中
		}
			
		// Replaces any earlier cached reply for this city.
		DALinkApplication.getmInstance().getmCache().put(cityName, weatherData);    //保存天气数据
		
  
	}
	
	public static void deleteWeatherDataByCity(String cityName) {   //删除城市的天气信息 
		// Only the cached JSON is removed; the name stays in CityUtil's list until
		// CityUtil.deleteCityName is called.
		DALinkApplication.getmInstance().getmCache().remove(cityName);
	}
	
	
	
	public interface RequestInter {
		void onResult(boolean isSuccess);
	}
}
