/*
 * Helpers shared by the weather tests. resetCities removes the weather data and preferences kept
 * in CityUtil's static state, so a test starts with no saved cities. waitUntil repeatedly runs the
 * main looper until a condition holds, failing the test after 15 s. fetch starts the app's detail
 * request for one city and blocks through waitUntil until its callback has run, so the result is
 * known when it returns.
 */
package com.telronex.dalink.weather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telronex.dalink.weather.db.DatabaseHelper;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;

import java.util.function.BooleanSupplier;

/** Shared set-up of the weather tests: clean city state and waiting for HTTP callbacks. */
final class WeatherTestSupport {

	private WeatherTestSupport() {
	}

	/** CityUtil keeps its preferences in a static field that outlives one test's application. */
	static void resetCities() {
		// The city list is read while cityShare still holds it, so each listed city's weather data
		// is deleted before the clear below empties that list.
		for (String city : CityUtil.getCityNameList()) {
			WeatherDataUtil.deleteWeatherDataByCity(city);
		}
		// commit() writes synchronously, unlike apply(), so the cleared state is in place before
		// the next test reads it.
		CityUtil.cityShare.edit().clear().commit();
		DatabaseHelper.db = null;
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything already posted to the main looper, such as callbacks that worker
			// threads posted there; without it, a condition set by such a callback would never
			// become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that turns true at
			// the last poll still passes.
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which is what leaves the loop on timeout.
				fail("timed out");
			}
			try {
				// The short pause gives the worker threads time to run between polls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Fetches a city through the app's own request, waiting for its answer; true if it was saved. */
	static boolean fetch(String city) {
		// result[0] records that onResult ran and result[1] holds its success flag; an array is
		// used because the anonymous class cannot assign a local variable.
		final boolean[] result = new boolean[2];
		WeatherDataUtil.doRequestDetailData(city, new WeatherDataUtil.RequestInter() {
			@Override
			public void onResult(boolean success) {
				result[0] = true;
				result[1] = success;
			}
		});
		// Returns only once onResult has run, so result[1] is final when it is read.
		waitUntil(() -> result[0]);
		return result[1];
	}
}
