/*
 * Parses a JSON string into an instance of the given class with a default Gson.
 */
package com.telronex.dalink.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil{
	
	public static Object fromJson(String jsonString,Class<?> claz){
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
        return gson.fromJson(jsonString, claz);
    }
}
