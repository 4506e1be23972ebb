/*
 * Top level of the reply; getResults is null when results is absent.
 */
package com.velsanex.driver.weather.bean;

import java.util.List;

/**
 * The weather reply; Gson fills it, so the field name stays the JSON key.
 */
public class WeatherResponseBean {
	private List<WeatherResultBean> results;
	public List<WeatherResultBean> getResults() {
		return results;
	}
}
