/*
 * Read-only after parsing: it has getters but no setters, so its values come only from the JSON.
 */
package com.velsanex.driver.weather.bean;

/**
 * One day of weather_data; Gson fills it, so the field names stay the JSON keys.
 */
public class WeatherDataBean {
	/**
	 * Stays null when the key is missing from the reply.
	 */
	private String date;
	private String dayPictureUrl;
	private String nightPictureUrl;
	private String weather;
	private String wind;
	private String temperature;
	public String getDate() {
		return date;
	}
	public String getDayPictureUrl() {
		return dayPictureUrl;
	}
	public String getWeather() {
		return weather;
	}
	public String getWind() {
		return wind;
	}
	public String getTemperature() {
		return temperature;
	}
}
