/*
 * Checks that a GPS fix becomes the location city. With the Geocoder shadowed to always return one
 * address, starting the splash or main screen must store the fix's latitude and city name in
 * CityUtil, put that city at the head of the saved list, and cache weather for every saved city
 * from a local WeatherServer. setUp starts the server and points both packages' CityUtil at one
 * SharedPreferences instance, and tearDown stops the server. Location and weather results arrive
 * asynchronously, so tests poll while idling the main looper.
 */
package com.telronex.dalink.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.telronex.dalink.weather.util.CityUtil;
import com.velsanex.driver.R;
import com.velsanex.driver.main.activity.MainActivity;
import com.velsanex.driver.main.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.weather.WeatherServer;

/** The splash refreshes the saved cities; a location fix puts its city first and fetches its weather. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocatedCityTest.DeviceGeocoder.class)
public class LocatedCityTest {

    /** The device's geocoder: every fix lies in Hangzhou. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Returning true lets code that checks Geocoder.isPresent go on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州");
            return Collections.singletonList(address);
        }
    }

    private WeatherServer server;

    @Before
    public void setUp() {
        // Started before each test, so every test gets its own server, which tearDown stops.
        server = WeatherServer.start();
        // One process shares one preference store: both trees' CityUtil read this test's.
        CityUtil.cityShare = RuntimeEnvironment.getApplication().getSharedPreferences(CityUtil.CITY_SHARED, Context.MODE_PRIVATE);
        // Must follow the line above, which creates the instance being shared.
        com.velsanex.driver.weather.util.CityUtil.cityShare = CityUtil.cityShare;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null until weather for that city has been fetched and stored in the application
     * cache under the city name.
     */
    private static String cached(String city) {
        return DALinkApplication.getmInstance().getmCache().getAsString(city);
    }

    /** The device's newest GPS fix. */
    private static void lastFix(double latitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the latitude changes between calls; the longitude is fixed, and the time is the
        // current clock.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled as well as given a last known location, so a lookup by
        // provider finds both.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void waitForLatitude(String latitude) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper on each pass
        // so posted callbacks run; on timeout the assert below reports the last stored value.
        for (int i = 0; i < 200 && !latitude.equals(CityUtil.getLocationLatitude()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(latitude, CityUtil.getLocationLatitude());
    }

    @Test
    public void mainBackInFrontLocatesAgain() throws Exception {
        // The first fix must be stored by the initial start; after stop, the second fix at 30.5 is
        // only stored if resuming reads the last known location again.
        lastFix(30.27);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLatitude("30.27");
        main.pause().stop();
        lastFix(30.5);
        main.restart().start().resume();
        waitForLatitude("30.5");
    }

    @Test
    public void fixPutsItsCityFirstWithWeather() throws Exception {
        // Starts from one saved city, stored as a ";"-terminated name list, and an empty location
        // city.
        CityUtil.cityShare.edit().putString(CityUtil.CITY_NAMES, "北京;").putString(CityUtil.CITY_NAME, "").commit();
        lastFix(30.27);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to about ten seconds until both cities have cached weather, the located one and
        // the one saved beforehand.
        for (int i = 0; i < 200 && (cached("杭州") == null || cached("北京") == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("杭州", CityUtil.getLocationCityName());
        assertEquals("30.27", CityUtil.getLocationLatitude());
        // The located city is inserted ahead of the saved one, not appended after it.
        assertEquals(java.util.Arrays.asList("杭州", "北京"), CityUtil.getCityNameList());
        assertNotNull(cached("北京"));
        assertNotNull(cached("杭州"));

        // A new city manager screen reads the stored list: position 0, the located city, shows the
        // GPS marker, and position 1 hides it.
        WeatherCityManagerActivity manager2 = Robolectric.buildActivity(WeatherCityManagerActivity.class).setup().get();
        GridView grid = (GridView) manager2.findViewById(R.id.city_list);
        // getView with a null convertView inflates a new row, whether or not the grid has laid it
        // out.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, first.findViewById(R.id.manager_gps).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.manager_gps).getVisibility());
    }
}
