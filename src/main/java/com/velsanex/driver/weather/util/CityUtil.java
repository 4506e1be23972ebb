/*
 * Keeps the saved city list, the current and previous located city, and the located coordinates in
 * one private SharedPreferences file. The city list is a single string in which every name ends
 * with ';', so "A;B;" holds A and B. Adding or deleting a list entry also raises the
 * update-weather flag through SharePreUtil. Each write commits synchronously.
 */
package com.velsanex.driver.weather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.util.SharePreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityUtil {
	public static final String CITY_SHARED = "city_shared";
	public static final String CITY_NAMES = "city_names";   //"上海市;海东地区;"
	public static final String CITY_NAME = "city_name";   //当前所在的城市
	public static final String CITY_LAT = "city_lat";   //当前所在的地点的纬度
	public static final String CITY_LONT = "city_lONT";   //当前所在的地点的经度
	
	private static final String PRE_LOCATION_CITY = "pre_location_city";   //前一个城市
	
	/**
	 * Opened once, when the class loads, from the application context, so that context must exist
	 * before any member here is touched.
	 */
	public static SharedPreferences cityShare = DALinkApplication.getContext().getSharedPreferences(CITY_SHARED,
			Context.MODE_PRIVATE);
	
	public static void putCityNames(String cityName,boolean highestPriority) {    //保存城市名字  如果当前城市 是在定位时 highestPriority为true 为当前城市设置最高优先 
		// Prepending ';' lets every entry be matched as ";name;". The located city's entry is cut
		// out first, so only the other entries count as duplicates: with "A;B;" stored and A
		// located, ";A;B;" becomes ";B;", so adding A passes and adding B is skipped.
		if (getCityNames() != null && !TextUtils.isEmpty(cityName)
				&& !(";" + getCityNames()).replace(";" + getLocationCityName() + ";", ";").contains(";" + cityName + ";")) {
			SharePreUtil.putUpdateWeather(true);
			SharedPreferences.Editor editor = cityShare.edit();
			if (highestPriority) {   //设置最高优先级，放在最前面
				
				String[] cityArray = getCityNames().split(";");
				Log.d("CityUtil", "当前要写入的城市为 ="  + getLocationCityName());
				Log.d("CityUtil", "前一个定位的城市 == "  + getPreLocationCityName());
				if (getPreLocationCityName() != null) {
					if (getPreLocationCityName().equals(cityArray[0])) {
						// deleteCityName commits its own edit before this editor writes, and the
						// next line reads the list again, so the prepend is built on the shortened
						// list.
						deleteCityName(getPreLocationCityName());    //如果 前一个定位的城市就是第一个的城市 也就是 要删除的城市就是 第一个城市 所以这里先把上一个定位的城市删除
					}
				}
				
				// Prepends the name, giving "X;A;B;" from "A;B;", which keeps the trailing-';'
				// format.
				editor.putString(CITY_NAMES, cityName + ";" + getCityNames());
			}else{
				// Appends to the end, giving "A;B;X;" from "A;B;".
				editor.putString(CITY_NAMES, getCityNames() + cityName + ";");
			}
			editor.commit();
		}
	}
	
	public static String getCityNames() {   //取出城市名字
		return cityShare.getString(CITY_NAMES, "");
	}
	
	public static List<String> getCityNameList() {
		
		
		String cityNames = getCityNames();
		List<String> list = new ArrayList<String>();
		if(!TextUtils.isEmpty(cityNames)) {   //不是空的 证明有值
			// split drops the trailing empty piece, so "A;B;" gives [A, B].
			String[] names = cityNames.split(";");  //拿到每个城市的名字
			if (names != null && names.length > 0) {
				// Arrays.asList returns a fixed-size list backed by the array, so callers cannot
				// add or remove items. An empty stored string gives an empty ArrayList instead.
				list = Arrays.asList(names);   //转成集合
			}
		}
		
		return list;
	}
	
	public static void deleteCityName(String cityName) {
		SharePreUtil.putUpdateWeather(true);
		// Removes the whole entry: the name followed by ';'.
		String newCityName = (";" + getCityNames()).replace(";" + cityName + ";", ";").substring(1);
		SharedPreferences.Editor editor = cityShare.edit();
		editor.putString(CITY_NAMES, newCityName);
		editor.commit();
	}
	
	public static void putLocationCityName(String cityName) {   //保存当前所在的城市名字
		SharedPreferences.Editor editor = cityShare.edit();
		// The current value is read before it is overwritten, so the previous and new located
		// cities land in the same commit.
		editor.putString(PRE_LOCATION_CITY, getLocationCityName());    //前一个定位的城市也要记录下来 
		
		editor.putString(CITY_NAME, cityName);    //cityName   当前城市主题
		editor.commit();
	}
	
	public static String getLocationCityName() {   //取出当前所在的城市名字
		return cityShare.getString(CITY_NAME, "");
	}
	
	
	public static String getPreLocationCityName() {
		return cityShare.getString(PRE_LOCATION_CITY, "");    //前一个定位的城市
	}
	
	
	
	public static void putLocationLatitude(String latitude) {   //保存当前所在的地点的纬度
		SharedPreferences.Editor editor = cityShare.edit();
		editor.putString(CITY_LAT, latitude);
		editor.commit();
	}
	
	public static String getLocationLatitude() {   //取出当前所在的地点的纬度  ,默认31.249351
		return cityShare.getString(CITY_LAT, "31.249351");
	}
	
	public static void putLocationLongitude(String longitude) {   //保存当前所在的地点的经度
		SharedPreferences.Editor editor = cityShare.edit();
		editor.putString(CITY_LONT, longitude);
		editor.commit();
	}
	
	public static String getLocationLongitude() {   //取出当前所在的地点的经度,默认121.45905
		return cityShare.getString(CITY_LONT, "121.45905");
	}
}
