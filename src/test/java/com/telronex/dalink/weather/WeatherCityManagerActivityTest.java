/*
 * Checks the city grid of the weather manager screen. The grid shows one tile per saved city and
 * then an Add tile. Tapping a city opens the detail screen, a long press enters edit mode for
 * deleting cities, and a city can be added through the add screen and its result. Cities are saved
 * before the activity is built by fetching from the local server. The list is reset before each
 * test, so counts start from no saved cities.
 */
package com.telronex.dalink.weather;

import static com.telronex.dalink.weather.WeatherTestSupport.fetch;
import static com.telronex.dalink.weather.WeatherTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.weather.activity.WeatherCityAddActivity;
import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.telronex.dalink.weather.activity.WeatherDetailActivity;
import com.telronex.dalink.weather.adapter.WeatherCityManagerAdapter;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherCityManagerActivityTest {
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

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.city_list);
	}

	/**
	 * Builds a new tile view straight from the adapter, so the checks do not depend on the grid
	 * being measured and laid out.
	 */
	private static View tile(GridView grid, int position) {
		View view = grid.getAdapter().getView(position, null, grid);
		return view;
	}

	@Test
	public void gridShowsSavedCitiesThenAddTileAndOpensDetail() {
		fetch("北京");
		fetch("上海");
		WeatherCityManagerActivity activity = Robolectric.buildActivity(WeatherCityManagerActivity.class).setup().get();
		GridView grid = grid(activity);
		// Two saved cities plus the Add tile make 3.
		assertEquals(3, grid.getAdapter().getCount());

		View beijing = tile(grid, 0);
		assertEquals("北京", ((TextView) beijing.findViewById(R.id.manager_city)).getText().toString());
		String release = ((TextView) beijing.findViewById(R.id.manager_release)).getText().toString();
		// The release date shows month and day as two digits each, with the Chinese month and day
		// markers.
		assertTrue(release, release.matches("\\d\\d月\\d\\d日"));
		assertTrue(((TextView) beijing.findViewById(R.id.manager_temp)).getText().toString().endsWith("℃"));
		// The last position is the Add tile: its add view shows and its weather area is hidden.
		View add = tile(grid, 2);
		assertEquals(View.VISIBLE, add.findViewById(R.id.manager_add).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.manager_weather_area).getVisibility());

		// Tapping a city tile opens the detail screen and passes the tapped position as the
		// "position" extra.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeatherDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("position", -1));
	}

	@Test
	public void cityWhoseForecastListIsEmptyGetsATile() {
		// A reply whose weather_data array is empty must still give a city tile with its weather
		// area shown; with the Add tile that makes a count of 2.
		WeatherDataUtil.saveCityAndWeatherData("北京",
				"{\"error\":0,\"status\":\"success\",\"results\":[{\"currentCity\":\"北京\",\"weather_data\":[]}]}");
		WeatherCityManagerActivity activity = Robolectric.buildActivity(WeatherCityManagerActivity.class).setup().get();
		GridView grid = grid(activity);
		assertEquals(2, grid.getAdapter().getCount());
		View tile = tile(grid, 0);
		assertEquals(View.VISIBLE, tile.findViewById(R.id.manager_weather_area).getVisibility());
		assertEquals("北京", ((TextView) tile.findViewById(R.id.manager_city)).getText().toString());
	}

	@Test
	public void longPressEditsAndTapDeletesCityAndItsWeather() {
		fetch("北京");
		fetch("上海");
		WeatherCityManagerActivity activity = Robolectric.buildActivity(WeatherCityManagerActivity.class).setup().get();
		GridView grid = grid(activity);
		WeatherCityManagerAdapter adapter = (WeatherCityManagerAdapter) grid.getAdapter();

		// a long press on the Add tile does nothing
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
		assertFalse(adapter.isEdit());
		// A long press on a city enters edit mode, and the city tiles then show their delete view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertTrue(adapter.isEdit());
		assertEquals(View.VISIBLE, tile(grid, 0).findViewById(R.id.manager_delete).getVisibility());

		// In edit mode a tap deletes instead of opening: the first city leaves both the name list
		// and the cache, the grid shrinks to one city plus Add, and edit mode stays on.
		grid.performItemClick(null, 0, 0);
		assertEquals(2, adapter.getCount());
		assertEquals(Arrays.asList("上海"), CityUtil.getCityNameList());
		assertNull(DALinkApplication.getmInstance().getmCache().getAsString("北京"));
		assertTrue(adapter.isEdit());

		// Back in edit mode only leaves edit mode
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(adapter.isEdit());
		assertFalse(activity.isFinishing());

		// deleting the last city leaves edit mode by itself
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		grid.performItemClick(null, 0, 0);
		// A count of 1 means only the Add tile remains.
		assertEquals(1, adapter.getCount());
		assertFalse(adapter.isEdit());
		assertTrue(CityUtil.getCityNameList().isEmpty());
	}

	@Test
	public void addTileAddsCityThroughAddScreenAndGridShowsIt() {
		WeatherCityManagerActivity manager = Robolectric.buildActivity(WeatherCityManagerActivity.class).setup().get();
		GridView grid = grid(manager);
		// With no saved cities the grid holds only the Add tile, at position 0.
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		ShadowActivity shadowManager = shadowOf(manager);
		Intent addIntent = shadowManager.getNextStartedActivityForResult().intent;
		assertEquals(WeatherCityAddActivity.class.getName(), addIntent.getComponent().getClassName());

		// The add screen is built from the exact intent the manager started, and its result is
		// handed back by hand through receiveResult.
		final WeatherCityAddActivity add = Robolectric.buildActivity(WeatherCityAddActivity.class, addIntent).setup().get();
		GridView hot = (GridView) add.findViewById(R.id.city_list);
		// Hot position 1 holds "上海".
		hot.performItemClick(null, 1, 1);
		waitUntil(() -> add.isFinishing());
		ShadowActivity shadowAdd = shadowOf(add);
		shadowManager.receiveResult(addIntent, shadowAdd.getResultCode(), shadowAdd.getResultIntent());
		// Idling the main looper lets the manager finish handling the result before the grid is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("上海", ((TextView) tile(grid, 0).findViewById(R.id.manager_city)).getText().toString());
		assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.manager_add).getVisibility());
	}
}
