/*
 * Tests the app's start flow in Robolectric by building each activity from the intent the previous
 * one started. splashToNext runs a fresh splash and returns the intent it produced. start then
 * checks that this intent names the expected class before it builds that activity. The tests cover
 * the first start (splash, guide, warn, then main), the warn screen's refuse button, and later
 * starts, where a stored no-remind flag decides whether the splash goes to warn or straight to
 * main.
 */
package com.velsanex.driver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telronex.dalink.main.util.SharePreUtil;
import com.velsanex.driver.R;
import com.velsanex.driver.main.activity.GuideActivity;
import com.velsanex.driver.main.activity.MainActivity;
import com.velsanex.driver.main.activity.SplashActivity;
import com.velsanex.driver.main.activity.WarnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Runs the splash until its fade ends and returns the screen it started. */
    private static Intent splashToNext() {
        // SystemClock is Robolectric's clock, so the difference below measures host time that
        // idle() moved forward, not wall time.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The host's frames run the fade on its clock: navigation comes only once 5 s have passed.
        assertTrue(SystemClock.uptimeMillis() - start >= 5000);
        // The splash finishes itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent from Robolectric's queue, so each splash is
        // asked exactly once.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Checking the target first makes a wrong navigation fail on the class name, rather than
        // by building the wrong activity; a null intent throws here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void firstStartGoesThroughGuideAndWarnToMain() {
        // Each test runs with fresh preferences, so this splash takes the first-start path to the
        // guide.
        GuideActivity guide = start(GuideActivity.class, splashToNext());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.page_indicator);
        View startLayout = guide.findViewById(R.id.start_layout);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // The start layout stays hidden on pages 0 and 1 and appears only on the last page (2),
        // and returning to page 0 hides it again.
        assertEquals(View.GONE, startLayout.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, startLayout.getVisibility());
        pager.setCurrentItem(2);
        // The selected dot follows the page: after moving to page 2, dot 2 is selected and dot 0
        // is not.
        assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, startLayout.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.GONE, startLayout.getVisibility());

        // The start button finishes the guide and starts the warn screen, and the accept button
        // then finishes warn and starts main.
        guide.findViewById(R.id.start_button).performClick();
        assertTrue(guide.isFinishing());
        WarnActivity warn = start(WarnActivity.class, shadowOf(guide).getNextStartedActivity());
        warn.findViewById(R.id.warn_accept).performClick();
        assertTrue(warn.isFinishing());
        MainActivity main = start(MainActivity.class, shadowOf(warn).getNextStartedActivity());
        ViewPager mainPager = (ViewPager) main.findViewById(R.id.pager);
        ViewGroup indicator = (ViewGroup) main.findViewById(R.id.indicator);
        assertEquals(2, mainPager.getAdapter().getCount());
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
    }

    @Test
    public void refuseClosesWarnWithoutMain() {
        // Warn is built without an intent here, since this test checks only what refuse does.
        WarnActivity warn = Robolectric.buildActivity(WarnActivity.class).setup().get();
        warn.findViewById(R.id.warn_refuse).performClick();
        assertTrue(warn.isFinishing());
        // A null next intent means refusing closes the warn screen without opening main.
        assertEquals(null, shadowOf(warn).getNextStartedActivity());
    }

    @Test
    public void laterStartFollowsTheStoredNoRemind() {
        Context app = RuntimeEnvironment.getApplication();
        // Setting first_start to false in start_shared makes the splash skip the guide, as the
        // first assertion below shows.
        app.getSharedPreferences("start_shared", Context.MODE_PRIVATE).edit()
                .putBoolean("first_start", false).commit();
        SharePreUtil.putNotReminder(false);
        // With the no-remind flag false, a later start goes to the warn screen.
        assertEquals(WarnActivity.class.getName(), splashToNext().getComponent().getClassName());

        WarnActivity warn = Robolectric.buildActivity(WarnActivity.class).setup().get();
        // Clicking the checkbox stores its new state at once, so a fresh splash reads it: the
        // first click makes the next start go straight to main, and the second click restores the
        // warn screen.
        warn.findViewById(R.id.warn_remind_checkbox).performClick();
        assertTrue(SharePreUtil.isNotReminder());
        assertEquals(MainActivity.class.getName(), splashToNext().getComponent().getClassName());

        warn.findViewById(R.id.warn_remind_checkbox).performClick();
        assertEquals(WarnActivity.class.getName(), splashToNext().getComponent().getClassName());
    }
}
