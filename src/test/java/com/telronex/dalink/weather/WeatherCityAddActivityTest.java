/*
 * Checks the add-city screen against a local weather server started before each test. Tapping a
 * hot city or a search result fetches that city's weather, saves the name and the reply, and
 * finishes with the name as the result. A failed fetch only shows a toast. The city list is reset
 * before the activity is built, so every test starts with no saved cities, and waitUntil covers
 * work that finishes after the triggering call returns.
 */
package com.telronex.dalink.weather;

import static com.telronex.dalink.weather.WeatherTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.weather.activity.WeatherCityAddActivity;
import com.telronex.dalink.weather.util.CityUtil;
import com.velsanex.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import standin.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherCityAddActivityTest {
	/**
	 * The failed-fetch test stops the server and sets this field to null, which is why tearDown
	 * checks before stopping.
	 */
	private WeatherServer server;
	private WeatherCityAddActivity activity;

	@Before
	public void setUp() {
		server = WeatherServer.start();
		WeatherTestSupport.resetCities();
		activity = Robolectric.buildActivity(WeatherCityAddActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private ListView results() {
		return (ListView) activity.findViewById(R.id.citys_list);
	}

	/**
	 * The toast is reset before the search action, so the latest toast can only come from this
	 * search; the search runs through the editor action, as the keyboard's search key would.
	 */
	private void search(String text) {
		EditText edit = (EditText) activity.findViewById(R.id.search_edit);
		edit.setText(text);
		ShadowToast.reset();
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void hotCityTapFetchesSavesAndReturns() {
		GridView hot = (GridView) activity.findViewById(R.id.city_list);
		assertEquals("北京", hot.getAdapter().getItem(0));
		// Position 2 of the hot grid holds "广州"; the test passes no view, and the screen still
		// acts on the position alone.
		hot.performItemClick(null, 2, 2);
		waitUntil(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("广州", shadowOf(activity).getResultIntent().getStringExtra("city"));
		assertEquals(Arrays.asList("广州"), CityUtil.getCityNameList());
		// The raw reply is kept in the application cache under the city name.
		assertNotNull(DALinkApplication.getmInstance().getmCache().getAsString("广州"));
	}

	@Test
	public void chineseAndEnglishSearchListCityDbRowsAndTapSavesLastName() {
		search("广州");
		waitUntil(() -> results().getVisibility() == View.VISIBLE);
		assertEquals(1, results().getAdapter().getCount());
		// A Chinese name lists each match as province, arrow, city, and the hot-city area is
		// hidden while results show.
		assertEquals("广东 --> 广州", results().getAdapter().getItem(0));
		assertEquals(View.GONE, activity.findViewById(R.id.hot_area).getVisibility());

		// The English name must resolve to the same Chinese row, and tapping it saves the Chinese
		// name, not the typed text.
		search("Beijing");
		waitUntil(() -> "北京".equals(results().getAdapter().getItem(0)));
		results().performItemClick(null, 0, 0);
		waitUntil(() -> activity.isFinishing());
		assertEquals("北京", shadowOf(activity).getResultIntent().getStringExtra("city"));
		assertEquals(Arrays.asList("北京"), CityUtil.getCityNameList());
	}

	@Test
	public void emptyOrUnmatchedSearchShowsZeroResultsAndHotCities() {
		search("广州");
		waitUntil(() -> results().getVisibility() == View.VISIBLE);

		// An empty search answers at once, with no wait: it shows the zero-results toast, hides
		// the result list and brings back the hot cities.
		search("");
		assertEquals("查询结果为零", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, results().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_area).getVisibility());

		search("纽约");
		// An unmatched name needs a wait, because its toast only appears after the search call has
		// returned.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("查询结果为零", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_area).getVisibility());
	}

	@Test
	public void failedFetchShowsToastAndStays() throws Exception {
		server.stop();
		server = null;
		// nothing listens on the proxy port: the request fails
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			GridView hot = (GridView) activity.findViewById(R.id.city_list);
			ShadowToast.reset();
			hot.performItemClick(null, 0, 0);
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("添加失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// The failed fetch must keep the screen open and save no city.
		assertFalse(activity.isFinishing());
		assertEquals(0, CityUtil.getCityNameList().size());
	}
}
