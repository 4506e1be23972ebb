/*
 * Exercises MainActivity's first page: the clock, the menu buttons, navigation and the weather
 * cards. Each test sets the default locale before startMain, because the page chooses between the
 * Chinese and English clock, and between navigation behaviours, from it; the zh qualifier also
 * selects Chinese resources. Started activities are taken one at a time from the shadow's queue
 * through next, so each click is checked against exactly the intent it started. Weather tests save
 * cities through CityUtil and put their forecast JSON in the application cache under the city
 * name, so the cards are built from cached data.
 */
package com.telronex.dalink.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telronex.dalink.contacts.activity.ContactListDialerActivity;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.activity.SettingActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.telronex.dalink.weather.activity.WeatherDetailActivity;
import com.telronex.dalink.weather.util.CityUtil;
import com.velsanex.driver.R;
import com.velsanex.driver.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/** Page 0 of V MainActivity: T MainMenuFragment (issue 3 jobs 1-3, issue 5 job 6). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends HomeTestBase {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes one intent from the queue and returns null once the queue is empty.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseClockFollowsTimeTick() {
        // Locale.setDefault changes the JVM-wide locale for the rest of the run, so every test
        // sets its own rather than relying on test order.
        Locale.setDefault(Locale.CHINA);
        MainActivity main = startMain();
        Calendar c = Calendar.getInstance();
        // Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, hence
        // the minus one below.
        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        assertEquals(View.VISIBLE, main.findViewById(R.id.timelayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.eng_timelayout).getVisibility());
        assertTrue(text(main, R.id.timelayout_time).matches("\\d\\d : \\d\\d"));
        assertEquals(week[c.get(Calendar.DAY_OF_WEEK) - 1], text(main, R.id.timelayout_week));
        // Calendar months start at 0, so month index 2 prints as 3; no part is zero-padded, so the
        // fifth day of that month ends in "-3-5".
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
                text(main, R.id.timelayout_date));

        ((TextView) main.findViewById(R.id.timelayout_time)).setText("");
        // The time was blanked first, so a match after the tick shows the receiver rewrote the
        // text rather than leaving the value from startup.
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(text(main, R.id.timelayout_time).matches("\\d\\d : \\d\\d"));
    }

    @Test
    public void otherLanguagesShowEnglishClock() {
        Locale.setDefault(Locale.US);
        MainActivity main = startMain();
        Calendar c = Calendar.getInstance();
        assertEquals(View.VISIBLE, main.findViewById(R.id.eng_timelayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.eng_datelayout).getVisibility());
        // With a US locale and no zh qualifier, the English clock and date show, and both the
        // Chinese clock and the add-city prompt stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.timelayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.add_layout).getVisibility());
        assertTrue(text(main, R.id.eng_timelayout_time).matches("\\d\\d : \\d\\d"));
        assertEquals(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US), text(main, R.id.eng_datelayout_week));
        // The English date runs day-month-year, unpadded.
        assertEquals(c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR),
                text(main, R.id.eng_datelayout_date));
    }

    @Test
    @Config(qualifiers = "zh")
    public void menuButtonsOpenTheirScreens() {
        Locale.setDefault(Locale.CHINA);
        MainActivity main = startMain();
        main.findViewById(R.id.rl_music).performClick();
        assertEquals(MusicMainActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.rl_contacts).performClick();
        assertEquals(ContactListDialerActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.rl_settings).performClick();
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        // rl_home opens developer settings through an explicit component with ACTION_VIEW, and
        // rl_exit opens the Bluetooth settings action.
        main.findViewById(R.id.rl_home).performClick();
        Intent dev = next(main);
        assertEquals("com.android.settings.DevelopmentSettings", dev.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, dev.getAction());
        main.findViewById(R.id.rl_exit).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next(main).getAction());

        // No saved city: the clock and the add-city prompt, which opens the city manager.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.jazzy_pager).getVisibility());
        main.findViewById(R.id.add_layout).performClick();
        assertEquals(WeatherCityManagerActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void developerOptionsFallBackToSystemSettings() {
        // checkActivities makes startActivity throw for intents no activity resolves; developer
        // settings is not installed, so the click must fall back to the settings action installed
        // on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install("com.android.settings", "com.android.settings.Settings", Settings.ACTION_SETTINGS, Intent.CATEGORY_DEFAULT);
        MainActivity main = startMain();
        main.findViewById(R.id.rl_home).performClick();
        assertEquals(Settings.ACTION_SETTINGS, next(main).getAction());
    }

    @Test
    @Config(qualifiers = "zh")
    public void navigationStoresFirstKnownMapAppThenLaunchesStoredOne() {
        Locale.setDefault(Locale.CHINA);
        installLauncherApp("com.autonavi.minimap");
        installLauncherApp("com.baidu.navi");
        MainActivity main = startMain();
        View nav = main.findViewById(R.id.rl_navigation);

        // With no stored map package, the click picks one from the installed set and stores it.
        // The second package installed was chosen, so the install order does not decide the
        // choice.
        nav.performClick();
        assertEquals("com.baidu.navi", SharePreUtil.getStartMapPkg());
        assertEquals("com.baidu.navi", next(main).getComponent().getPackageName());

        // Once a package is stored, clicks launch that package, and the choice is not made again.
        SharePreUtil.putStartMapPkg("com.autonavi.minimap");
        nav.performClick();
        assertEquals("com.autonavi.minimap", next(main).getComponent().getPackageName());

        // A stored package that is not installed starts nothing and shows the not-installed toast.
        SharePreUtil.putStartMapPkg("com.tencent.map");
        nav.performClick();
        assertEquals(null, next(main));
        assertEquals(main.getString(R.string.mainmenu_fragment_noinstall), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationInOtherLanguagesSendsGeoIntent() {
        Locale.setDefault(Locale.US);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = startMain();
        main.findViewById(R.id.rl_navigation).performClick();
        // Outside the Chinese locale navigation sends a geo intent; with checkActivities on and no
        // handler installed, the click only shows this toast.
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());

        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        pm().addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // An activity filtering ACTION_VIEW, CATEGORY_DEFAULT and the geo scheme now resolves the
        // intent, so the second click starts it with data geo:0,0.
        pm().addIntentFilterForActivity(maps, geo);
        main.findViewById(R.id.rl_navigation).performClick();
        Intent view = next(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("geo:0,0"), view.getData());
    }

    /**
     * Builds a cached weather response with four days. The first day's date text carries the week,
     * date and current temperature, and each day's temperature is one above the day before: for
     * temp 5 the days read 5℃, 6℃, 7℃ and 8℃.
     */
    private static String weatherJson(String city, int temp) {
        StringBuilder days = new StringBuilder();
        String[] dates = {"周三 12月16日 (实时：" + temp + "℃)", "周四", "周五", "周六"};
        for (int i = 0; i < 4; i++) {
            days.append(i == 0 ? "" : ",").append("{\"date\":\"").append(dates[i])
                    .append("\",\"dayPictureUrl\":\"\",\"nightPictureUrl\":\"\",\"weather\":\"晴\",\"wind\":\"微风\",\"temperature\":\"")
                    .append(temp + i).append("℃\"}");
        }
        return "{\"error\":0,\"status\":\"success\",\"results\":[{\"currentCity\":\"" + city
                + "\",\"pm25\":\"50\",\"index\":[],\"weather_data\":[" + days + "]}]}";
    }

    private static void saveCity(String city, int temp) {
        // The city goes into the saved list and its JSON into the cache under the same name, and
        // the main page reads both.
        CityUtil.putCityNames(city, false);
        DALinkApplication.getmInstance().getmCache().put(city, weatherJson(city, temp));
    }

    private static View card(ViewPager pager, String city) {
        // Searches the pager's attached child views rather than adapter positions, since child
        // order need not follow page order; it throws if the city's card is not attached.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (city.equals(((TextView) page.findViewById(R.id.wdg_city)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no card for " + city);
    }

    @Test
    @Config(qualifiers = "zh")
    public void startWithSavedCitiesShowsCachedWeatherCards() {
        Locale.setDefault(Locale.CHINA);
        saveCity("北京", 5);
        saveCity("上海", 12);
        SharePreUtil.putUpdateWeather(false); // a later start: the update flag was cleared long ago
        MainActivity main = startMain();

        ViewPager cards = (ViewPager) main.findViewById(R.id.jazzy_pager);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.forecast).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.timelayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.add_layout).getVisibility());
        // One card for each saved city.
        assertEquals(2, cards.getAdapter().getCount());
        View beijing = card(cards, "北京");
        // The first date string is split into week, date and temperature: "周三 12月16日 (实时：5℃)"
        // gives 周三, 12月16日 and 5℃.
        assertEquals("周三", ((TextView) beijing.findViewById(R.id.wdg_obsv_week)).getText().toString());
        assertEquals("12月16日", ((TextView) beijing.findViewById(R.id.wdg_obsv_date)).getText().toString());
        assertEquals("5℃", ((TextView) beijing.findViewById(R.id.wdg_obsv_temp)).getText().toString());
        // The forecast row shows the current card's second and fourth days: for 北京 that is 周四 at
        // 6℃, and 周六.
        assertEquals("周四", text(main, R.id.wdg_fore_week));
        assertEquals("6℃", text(main, R.id.wdg_fore_temp));
        assertEquals("周六", text(main, R.id.wdg_fore_week2));

        cards.setCurrentItem(1);
        idle();
        // After paging to the second card the forecast follows it: 12 + 1 gives 13℃.
        assertEquals("13℃", text(main, R.id.wdg_fore_temp));
        card(cards, "上海").performClick();
        Intent detail = next(main);
        assertEquals(WeatherDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The position extra is the card's index in the list, 1 for the second city.
        assertEquals(1, detail.getIntExtra("position", -1));
        // The city name inside a card opens the city manager instead of the detail screen.
        card(cards, "上海").findViewById(R.id.wdg_city).performClick();
        assertEquals(WeatherCityManagerActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh")
    public void cityWithAnEmptyForecastStillGetsItsCard() {
        Locale.setDefault(Locale.CHINA);
        CityUtil.putCityNames("北京", false);
        DALinkApplication.getmInstance().getmCache().put("北京",
                weatherJson("北京", 5).replaceAll("\"weather_data\":\\[[^\\]]*\\]", "\"weather_data\":[]"));
        MainActivity main = startMain();
        ViewPager cards = (ViewPager) main.findViewById(R.id.jazzy_pager);
        assertEquals(1, cards.getAdapter().getCount());
        card(cards, "北京");
    }

    @Test
    @Config(qualifiers = "zh")
    public void deletedCityLeavesCardsOnResume() {
        Locale.setDefault(Locale.CHINA);
        saveCity("北京", 5);
        saveCity("上海", 12);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ViewPager cards = (ViewPager) controller.get().findViewById(R.id.jazzy_pager);
        assertEquals(2, cards.getAdapter().getCount());
        // After the first start, the weather update flag ends up cleared.
        assertTrue(!SharePreUtil.isUpdateWeather());

        controller.pause().stop();
        // The city is deleted while Main is stopped; on resume the cards are rebuilt from
        // CityUtil, dropping to one, and the update flag stays cleared.
        CityUtil.deleteCityName("上海");
        controller.restart().start().resume();
        idle();
        assertEquals(1, cards.getAdapter().getCount());
        assertTrue(!SharePreUtil.isUpdateWeather());
    }
}
