/*
 * Checks the weather storage helpers against the local server. The cache keeps one reply per saved
 * city name. A reply with no results neither replaces a cached reply nor adds its city to the
 * list. The city name list matches names whole. The server is started and the cities reset before
 * each test.
 */
package com.telronex.dalink.weather;

import static com.telronex.dalink.weather.WeatherTestSupport.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.weather.bean.WeatherDataBean;
import com.velsanex.driver.weather.bean.WeatherResultBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataUtilTest {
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

	@Test
	public void cacheFollowsCityListAndSkipsAReplyWithoutResults() {
		fetch("上海");
		// valid weather cached under 纽约, for which the service answers with its error reply
		String valid = DALinkApplication.getmInstance().getmCache().getAsString("上海");
		DALinkApplication.getmInstance().getmCache().put("纽约", valid);
		// fetch returns false here, and the copy cached under that name must be unchanged
		// afterward.
		assertFalse(fetch("纽约"));
		assertEquals(valid, DALinkApplication.getmInstance().getmCache().getAsString("纽约"));
		fetch("Beijing");
		// 纽约 is absent from the list, so the failed reply added no city name either.
		assertEquals(Arrays.asList("上海", "Beijing"), CityUtil.getCityNameList());

		// getCacheData returns the parsed replies in the order of the city list.
		List<WeatherResultBean> cache = WeatherDataUtil.getCacheData();
		assertEquals(2, cache.size());
		assertEquals("上海", cache.get(0).getCurrentCity());
		assertEquals("Beijing", cache.get(1).getCurrentCity());
		List<WeatherDataBean> days = cache.get(1).getWeather_data();
		// The reply has four days, each with a date of three space-separated parts and a picture
		// URL on plain http, and its index entries carry text.
		assertEquals(4, days.size());
		assertEquals(3, days.get(0).getDate().split(" ").length);
		assertTrue(days.get(0).getDayPictureUrl().startsWith("http://"));
		assertTrue(cache.get(1).getIndex().get(0).getDes().length() > 0);
	}

	@Test
	public void cityListMatchesWholeNames() {
		// "沙市" is also the tail of "长沙市", so storing both and deleting the shorter one shows that
		// lookups compare whole names, not substrings.
		CityUtil.putCityNames("长沙市", false);
		CityUtil.putCityNames("沙市", false);
		assertEquals(Arrays.asList("长沙市", "沙市"), CityUtil.getCityNameList());
		CityUtil.deleteCityName("沙市");
		assertEquals(Arrays.asList("长沙市"), CityUtil.getCityNameList());
	}
}
