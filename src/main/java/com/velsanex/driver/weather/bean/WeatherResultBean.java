/*
 * Holds one city's weather result: the city name, a PM2.5 value, a list of index entries and a
 * list of per-day weather entries. Gson fills it from the weather JSON through the setters, and
 * toString flattens both lists into a single line.
 */
package com.velsanex.driver.weather.bean;

import java.util.List;

public class WeatherResultBean {
	private String currentCity;
	private List<WeatherIndexBean> index;
	private String pm25;
	private List<WeatherDataBean> weather_data;
	public String getCurrentCity() {
		return currentCity;
	}
	public List<WeatherIndexBean> getIndex() {
		return index;
	}
	public String getPm25() {
		return pm25;
	}
	public List<WeatherDataBean> getWeather_data() {
		return weather_data;
	}
	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}
	public void setIndex(List<WeatherIndexBean> index) {
		this.index = index;
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	public void setWeather_data(List<WeatherDataBean> weather_data) {
		this.weather_data = weather_data;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each entry's own toString is appended back to back with no separator, and the day
		// entries follow in a second pass.
		for (WeatherIndexBean weatherIndexBean : index) {
			sb.append(weatherIndexBean.toString());
		}
		
		StringBuilder sbData = new StringBuilder();
		for (WeatherDataBean wdb : weather_data) {
			sbData.append(wdb.toString());
		}
		return "WeatherResultBean [currentCity=" + currentCity + ", pm25="
				+ pm25 + ", index=" + sb.toString() + ", weather_data=" + sbData.toString() + "]";
	}
	
	
}
