/*
 * Read-only after parsing; des is the only value it offers through a getter.
 */
package com.velsanex.driver.weather.bean;

/**
 * One entry of index; Gson fills it, so the field names stay the JSON keys.
 */
public class WeatherIndexBean {
	private String title;
	private String zs;
	private String tipt;
	private String des;
	public String getDes() {
		return des;
	}
}
