/*
 * Checks the weather detail pager: one page and one indicator dot per saved city, with the first
 * page chosen by the "position" extra. The refresh button must replace a stale reply with a fresh
 * one. The pager in the com.velsanex.driver variant of the screen must stay usable after its
 * cities are removed and added back while it is paused. Saved cities come from fetching against
 * the local server, and the cities are reset before each test.
 */
package com.telronex.dalink.weather;

import static com.telronex.dalink.weather.WeatherTestSupport.fetch;
import static com.telronex.dalink.weather.WeatherTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.telronex.dalink.weather.activity.WeatherDetailActivity;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailActivityTest {
	private WeatherServer server;

	@Before
	public void setUp() {
		server = WeatherServer.start();
		WeatherTestSupport.resetCities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the activity from an intent that carries the page to show first as the "position"
	 * extra.
	 */
	private static WeatherDetailActivity open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherDetailActivity.class);
		intent.putExtra("position", position);
		return Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup().get();
	}

	@Test
	public void pagerShowsEachSavedCityWithDotsAndForecast() {
		fetch("北京");
		fetch("上海");
		WeatherDetailActivity activity = open(1);
		JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.detail_indicator);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// Opening with position 1 shows the second saved city first.
		assertEquals(1, pager.getCurrentItem());

		View page = pager.findViewFromObject(1);
		assertEquals("上海", text(page, R.id.detail_city));
		// The release line is the Chinese week marker plus one character, then month and day as
		// two digits each; all three forecast dates begin with the same week marker.
		assertTrue(text(page, R.id.release_time).matches("周.\\d\\d月\\d\\d日"));
		assertTrue(text(page, R.id.detail_temp).endsWith("℃"));
		assertTrue(text(page, R.id.detail_wind).length() > 0);
		assertTrue(text(page, R.id.detail_humidity).length() > 0);
		assertTrue(text(page, R.id.clothe).startsWith("建议") || text(page, R.id.clothe).startsWith("天气"));
		for (int id : new int[] { R.id.forecast_date1, R.id.forecast_date2, R.id.forecast_date3 }) {
			assertTrue(text(page, id).startsWith("周"));
		}

		// Tapping the city name opens the manager screen.
		page.findViewById(R.id.detail_city).performClick();
		assertEquals(WeatherCityManagerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshShowsTheNewReply() {
		fetch("北京");
		String fresh = DALinkApplication.getmInstance().getmCache().getAsString("北京");
		// an older reply for the same city stands in the cache
		String old = fresh.replaceAll("\"temperature\":\"[^\"]*\"", "\"temperature\":\"old\"");
		WeatherDataUtil.saveCityAndWeatherData("北京", old);

		WeatherDetailActivity activity = open(0);
		final JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.pager);
		assertEquals("old", text(pager.findViewFromObject(0), R.id.detail_temp));

		// The progress view shows as soon as refresh is tapped, before the new reply arrives.
		pager.findViewFromObject(0).findViewById(R.id.btn_update).performClick();
		assertEquals(View.VISIBLE, pager.findViewFromObject(0).findViewById(R.id.progress_update).getVisibility());
		waitUntil(() -> !"old".equals(text(pager.findViewFromObject(0), R.id.detail_temp)));

		View page = pager.findViewFromObject(0);
		assertNotEquals("old", text(page, R.id.detail_temp));
		assertTrue(text(page, R.id.detail_temp).endsWith("℃"));
		// After refresh the cache holds exactly the reply the server gave for the first fetch.
		assertEquals(fresh, DALinkApplication.getmInstance().getmCache().getAsString("北京"));
	}

	@Test
	public void driverDetailSelectsAPageAfterAllCitiesWereRemovedAndAddedBack() {
		// in the app both CityUtil classes read the same preferences
		com.velsanex.driver.weather.util.CityUtil.cityShare = CityUtil.cityShare;
		fetch("北京");
		fetch("上海");
		ActivityController<com.velsanex.driver.weather.activity.WeatherDetailActivity> controller = Robolectric
				.buildActivity(com.velsanex.driver.weather.activity.WeatherDetailActivity.class).setup();
		JazzyViewPager pager = (JazzyViewPager) controller.get().findViewById(R.id.pager);

		// Removing every city and its cached weather, then pausing and resuming, makes the screen
		// reload an empty list; the second pause and resume reload the two cities fetched again.
		for (String city : new String[] { "北京", "上海" }) {
			CityUtil.deleteCityName(city);
			WeatherDataUtil.deleteWeatherDataByCity(city);
		}
		controller.pause().resume();
		fetch("北京");
		fetch("上海");
		controller.pause().resume();

		// Selecting page 1 must stick and two dots must show, so the reloaded pager and indicator
		// follow the restored list.
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, ((LinearLayout) controller.get().findViewById(R.id.detail_indicator)).getChildCount());
	}
}
