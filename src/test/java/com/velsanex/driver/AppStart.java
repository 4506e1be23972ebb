/*
 * Runs the app once and prints what it shows, asserting nothing. The launcher activity is looked
 * up from the manifest and built with the launch intent. The main looper is then advanced six
 * seconds, which lets the splash start its successor. That successor is built from the captured
 * intent, and its visible views are printed as an indented tree. The weather server is started
 * first and stopped in finally, which also restores the JVM proxy properties it changed.
 */
package com.velsanex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.weather.WeatherServer;

/**
 * Starts the app in its host, Robolectric: brings up the weather stand-in, launches the manifest's
 * launcher activity, lets the splash finish and prints the screen it reached.
 * Run: mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start() points the JVM's HTTP proxy at the local server, so the app's weather requests
        // reach it without changing any URL.
        WeatherServer server = WeatherServer.start();
        try {
            // Restricting the query to the app's own package means the manifest's launcher
            // activity is found without naming its class; get(0) throws if the manifest declares
            // none.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // setup() takes the activity through create, start and resume, as a real launch would.
            Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
            System.out.println("Launched: " + cls.getName());
            // Moves Robolectric's clock forward six seconds and runs what falls due; StartFlowTest
            // shows the splash navigates only after 5 s, so a shorter step would leave no started
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Robolectric records the started intent but does not build that activity; this gives
            // null if the splash started nothing, and the next line would then throw a
            // NullPointerException.
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(nextCls, next).setup().get();
            // Runs the work that setup() posted to the main looper, so the printed views reflect
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen reached: " + nextCls.getName());
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Both INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id whose top byte is 0x7f belongs to the app's own resources and has a resource name;
        // for example, 0x7f0a0012 >>> 24 is 0x7f. Framework ids and ids of 0 or less give an empty
        // name.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither a name nor text are not printed, but their children are still walked
        // below.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces to the indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
