/*
 * Gives home-screen tests a shared starting point: setUpDevice resets the app's static state
 * before each test, and subclasses then start MainActivity with startMain and describe installed
 * apps through install or installLauncherApp on Robolectric's package manager. setUpDevice has to
 * run before startMain, so the activity starts on cleared stores and a reset navigation flag.
 * restoreLocale puts back the default locale that any test changed.
 */
package com.telronex.dalink.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.main.fragment.MainMenuFragment;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.weather.util.CityUtil;
import com.velsanex.driver.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

/** Starts V MainActivity as the launcher flow reaches it, on a device whose stores start empty. */
public abstract class HomeTestBase {

    /**
     * Default locale captured before each test, so restoreLocale can put it back after a test
     * calls Locale.setDefault.
     */
    private Locale locale;

    @Before
    public void setUpDevice() throws Exception {
        locale = Locale.getDefault();
        // Main's onDestroy ends the process unless the music service ran.
        MainActivity.stopMusicOnExit = true;
        // AsyncTasks run their background part at once; results still arrive through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stores are static fields of the app, kept by the test JVM between tests: each test
        // begins as a fresh install would.
        PackageUtil.packageShare.edit().clear().commit();
        // Clearing with commit rather than apply writes synchronously, so the empty stores are in
        // place before any activity starts.
        CityUtil.cityShare.edit().clear().commit();
        // After clearing, these two values are written back: the map choice is left to the system,
        // and the weather update flag is false.
        SharePreUtil.putSystemSelectOpenMap(true);
        SharePreUtil.putUpdateWeather(false);
        // isInitNavigation is a private static field of MainMenuFragment, so it is reached by
        // reflection. set(null, ...) works because the field is static, and the test JVM would
        // otherwise carry the previous test's value into this one.
        Field init = MainMenuFragment.class.getDeclaredField("isInitNavigation");
        init.setAccessible(true);
        init.set(null, false);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Advances the main looper's clock by 100 ms and runs what became due, including AsyncTask
     * results posted back from the inline executor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * setup() drives the activity through create, start and resume. The idle afterwards delivers
     * the messages it posted while starting.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Shadow of the application's package manager, through which tests add activities and intent
     * filters.
     */
    static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app with one activity answering the given action and category. */
    static ComponentName install(String pkg, String cls, String action, String category) {
        // The component is added only if absent, then given a filter, so intent queries for this
        // action and category find it.
        ComponentName cn = new ComponentName(pkg, cls);
        pm().addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        pm().addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /**
     * For example, installLauncherApp("a.b") registers a.b/a.b.Main answering MAIN with category
     * LAUNCHER, as a launchable app.
     */
    static ComponentName installLauncherApp(String pkg) {
        return install(pkg, pkg + ".Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }
}
