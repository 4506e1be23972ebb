/*
 * Keeps the last located position and city name, the previous located city, and the user's weather
 * city list in one private SharedPreferences file, committing each change synchronously. The list
 * is one string of names each followed by ';', as in "A;B;": a located city goes to the front, a
 * manual one to the end, and putCityNames, deleteCityName and getCityNameList all work on that
 * string.
 */
package com.telronex.dalink.weather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.util.SharePreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 城市相关的工具
 * 
 */
public class CityUtil {

	public static final String CITY_SHARED = "city_shared";

	public static SharedPreferences cityShare = DALinkApplication.getContext()
			.getSharedPreferences(CITY_SHARED, Context.MODE_PRIVATE);

	private static final String PRE_LOCATION_CITY = "pre_location_city";

	public static final String CITY_LAT = "city_lat";
	public static void putLocationLatitude(String latitude) {
		SharedPreferences.Editor cityEditor = cityShare.edit();
		cityEditor.putString(CITY_LAT, latitude);
		cityEditor.commit();
	}

	public static String getLocationLatitude() {
		return cityShare.getString(CITY_LAT, "31.249351");
	}

	public static final String CITY_LONT = "city_lONT";
	public static void putLocationLongitude(String longitude) {
		SharedPreferences.Editor cityEditor = cityShare.edit();
		cityEditor.putString(CITY_LONT, longitude);
		cityEditor.commit();
	}

	public static String getLocationLongitude() {
		return cityShare.getString(CITY_LONT, "121.45905");
	}

	public static final String CITY_NAME = "city_name";
	public static void putLocationCityName(String cityName) {
		SharedPreferences.Editor cityEditor = cityShare.edit();
		// Saves the current name as the previous one before overwriting it, so putCityNames can
		// find and drop the old location entry.
		cityEditor.putString(PRE_LOCATION_CITY, getLocationCityName());
		cityEditor.putString(CITY_NAME, cityName);
		cityEditor.commit();
	}

	public static String getLocationCityName() {
		return cityShare.getString(CITY_NAME, "");
	}
	
	public static String getPreLocationCityName() {
		return cityShare.getString(PRE_LOCATION_CITY, "");
	}

	public static final String CITY_NAMES = "city_names";
	/**
	 * 写入城市名，定位城市放在最前，其他城市追加在后面
	 * @param cityName
	 * @param locationCity 是否是定位得到的城市
	 */
	public static void putCityNames(String cityName, boolean locationCity) {
		if(getCityNames() != null) {
			// Skipped when cityName is empty or already stands as a whole entry in the list once
			// the current location name is removed.
			if (!TextUtils.isEmpty(cityName) && !(";" + getCityNames()).replace(";" + getLocationCityName() + ";", ";").contains(";" + cityName + ";")) {
				// 设置晚天气跟新
				SharePreUtil.putUpdateWeather(true);
				// For example, with list "A;B;" and location name "A", ";A;B;" becomes ";B;", so
				// "A" passes the check while "B" does not.
				SharedPreferences.Editor cityEditor = cityShare.edit();
				if(locationCity){//定位
					//先把该条删除，然后添
					String[] split = getCityNames().split(";");
					Log.d("CityUtil", "当前要写入的城市为 =" + getLocationCityName());
					Log.d("CityUtil", "前一个定位的城市 == " + getPreLocationCityName());
					// deleteCityName commits before getCityNames is read again below, so with
					// previous location "A" and list "A;B;", new location "C" yields "C;B;".
					if(getPreLocationCityName() != null && getPreLocationCityName().equals(split[0])){
						deleteCityName(getPreLocationCityName());
					}
					cityEditor.putString(CITY_NAMES, cityName + ";" + getCityNames());
				}else{//手动设置的城市名称
					// A manual name is appended with its trailing ';': "A;" plus "B" gives "A;B;".
					cityEditor.putString(CITY_NAMES, getCityNames() + cityName + ";");
				}
				cityEditor.commit();
			}
		}
	}

	/**
	 * 设定的城市名字，以;分割
	 * 
	 * @return
	 */
	public static String getCityNames() {
		return cityShare.getString(CITY_NAMES, "");
	}

	/**
	 * @return 城市名列表
	 */
	public static List<String> getCityNameList() {

		List<String> cityList = new ArrayList<String>();
		String cityNameStr = getCityNames();
		if (!TextUtils.isEmpty(cityNameStr)) {
			// split drops the trailing empty piece, so "A;B;" gives [A, B]; the list from
			// Arrays.asList is fixed-size, so callers cannot add or remove entries.
			String[] cityNames = cityNameStr.split(";");

			if (cityNames != null && cityNames.length > 0) {
				cityList = Arrays.asList(cityNames);
			}
		}
		return cityList;
	}

	/**
	 * 删除指定城市
	 * 
	 * @param cityName
	 */
	public static void deleteCityName(String cityName) {
		// 设置晚天气跟新
		SharePreUtil.putUpdateWeather(true);
		// Removes the whole entry cityName followed by ';' and flags the weather for update.
		String newCityNames = (";" + getCityNames()).replace(";" + cityName + ";", ";").substring(1);
		// Example: deleting "B" from "A;B;C;" gives "A;C;"; an absent name leaves the list
		// unchanged and an empty list stays empty.
		SharedPreferences.Editor cityEditor = cityShare.edit();
		cityEditor.putString(CITY_NAMES, newCityNames);
		cityEditor.commit();
	}

}
