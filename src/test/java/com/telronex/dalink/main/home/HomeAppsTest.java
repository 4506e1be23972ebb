/*
 * Exercises MainActivity's second page, the chosen-apps grid backed by SecondaryMenuAdapter and
 * PackageUtil's stored activity names, together with back-key handling, the exit dialog and
 * lifecycle cleanup. HomeTestBase supplies installLauncherApp, startMain and idle. Each local
 * helper acts on a grid or a key and then calls idle, so posted work and loads finish before the
 * assertions. The app picker, PackageActivity, is started for result, and the test hands its
 * result back to MainActivity with receiveResult. Whether an exit dialog is showing is judged by
 * the fragment tagged "dialog".
 */
package com.telronex.dalink.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.main.activity.PackageActivity;
import com.telronex.dalink.main.adapter.SecondaryMenuAdapter;
import com.velsanex.driver.R;
import com.velsanex.driver.main.activity.MainActivity;
import com.velsanex.driver.music.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

/** Page 1 of V MainActivity (T SecondaryMenuFragment), Back and Main itself (issue 3 jobs 4-6). */
@RunWith(RobolectricTestRunner.class)
public class HomeAppsTest extends HomeTestBase {

    /**
     * Builds a new item view for the position and passes the position as both position and id,
     * which is what the grid's click listener receives.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /**
     * Calls the long-click listener directly because GridView has no performItemClick counterpart
     * for long clicks.
     */
    private static void longClick(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid),
                position, position);
        idle();
    }

    /**
     * Compares activity class names, so the assertions check the exact stored component and not
     * only its package.
     */
    private static String name(GridView grid, int position) {
        return ((PackageItem) grid.getAdapter().getItem(position)).getActivityName();
    }

    private static boolean back(MainActivity main, int keyCode) {
        // Sends one key-down event straight to onKeyDown, skipping normal dispatch; the idle that
        // follows lets any dialog fragment it commits attach.
        boolean r = main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
        return r;
    }

    private static AlertDialog exitDialog(MainActivity main) {
        // The tagged fragment decides whether a dialog is up, because the latest AlertDialog on
        // its own could be one left over from earlier in the test.
        return main.getSupportFragmentManager().findFragmentByTag("dialog") == null ? null
                : (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void chosenAppsGridAddsLaunchesAndRemovesApps() {
        ComponentName alpha = installLauncherApp("com.example.alpha");
        ComponentName beta = installLauncherApp("com.example.beta");
        PackageUtil.putActivityNames(alpha.getPackageName(), alpha.getClassName());
        PackageUtil.putActivityNames("com.example.gone", "com.example.gone.Main"); // uninstalled since
        MainActivity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.grid_view);

        // The stored app that is still installed, then the Add tile; the uninstalled one dropped.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(alpha.getClassName(), name(grid, 0));
        // Reading the grid also prunes storage: the uninstalled entry is gone from PackageUtil,
        // not just hidden.
        assertFalse(PackageUtil.getActivityNames().contains("com.example.gone"));

        // Position 1 is the Add tile after the one stored app; clicking it starts the picker for
        // result.
        click(grid, 1);
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackageActivity.class.getName(), add.intent.getComponent().getClassName());
        PackageActivity picker = Robolectric.buildActivity(PackageActivity.class, add.intent).setup().get();
        idle();
        GridView apps = (GridView) picker.findViewById(R.id.grid_view);
        assertEquals(1, apps.getAdapter().getCount()); // not alpha (chosen), not this app
        assertEquals(beta.getClassName(), name(apps, 0));
        click(apps, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result together with the original request intent, which makes
        // MainActivity add beta to the grid and to storage.
        shadowOf(main).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // Two apps plus the Add tile; beta is appended after alpha, at position 1.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(beta.getClassName(), name(grid, 1));

        // Outside edit mode, clicking an app tile launches that app's component.
        click(grid, 1);
        assertEquals(beta, shadowOf(main).getNextStartedActivity().getComponent());
        // Empties the started-activity queue, so the final assertNull only sees what the delete
        // click started.
        shadowOf(main).clearNextStartedActivities();

        // A long click enters edit mode; in edit mode a click on position 0 removes alpha from the
        // grid and from storage instead of launching it.
        longClick(grid, 0);
        SecondaryMenuAdapter adapter = (SecondaryMenuAdapter) grid.getAdapter();
        assertTrue(adapter.isEdit());
        click(grid, 0);
        // The count drops from 3 to 2: beta moves to position 0 and the Add tile follows it.
        assertEquals(2, adapter.getCount());
        assertEquals(beta.getClassName(), name(grid, 0));
        assertFalse(PackageUtil.getActivityNames().contains(alpha.getClassName()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backLeavesEditModeThenAsksToExit() {
        ComponentName alpha = installLauncherApp("com.example.alpha");
        PackageUtil.putActivityNames(alpha.getPackageName(), alpha.getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        longClick(grid, 0);
        SecondaryMenuAdapter adapter = (SecondaryMenuAdapter) grid.getAdapter();

        // The first back only leaves edit mode and opens no dialog; the second back opens the exit
        // dialog.
        back(main, KeyEvent.KEYCODE_BACK);
        assertFalse(adapter.isEdit());
        assertNull(exitDialog(main));

        back(main, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = exitDialog(main);
        assertNotNull(dialog);
        // Confirming finishes MainActivity, and the test then runs the rest of its lifecycle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // The music service ran (stopMusicOnExit): closing Main stops it instead of the process.
        controller.pause().stop().destroy();
        assertEquals(MusicService.class.getName(),
                shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backAndClosingWhileTheAppListsStillLoad() {
        // The executor drops every task, so the app lists never load and their loading state lasts
        // for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the lists never finish loading
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back still opens the exit dialog when nothing has loaded.
        back(main, KeyEvent.KEYCODE_BACK);
        assertNotNull(exitDialog(main));

        ActivityController<PackageActivity> picker = Robolectric.buildActivity(PackageActivity.class).setup();
        // The picker shows a loading dialog while its list loads, and destroying the picker must
        // dismiss it even though loading never ended.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        picker.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void onlyBackAsksThePageAndCancelKeepsMain() {
        ComponentName alpha = installLauncherApp("com.example.alpha");
        PackageUtil.putActivityNames(alpha.getPackageName(), alpha.getClassName());
        MainActivity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        longClick(grid, 0);

        // A key other than back leaves edit mode on and opens no dialog.
        back(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(((SecondaryMenuAdapter) grid.getAdapter()).isEdit());
        assertNull(exitDialog(main));

        // One back leaves edit mode and the next opens the exit dialog, which the negative button
        // then cancels.
        back(main, KeyEvent.KEYCODE_BACK);
        back(main, KeyEvent.KEYCODE_BACK);
        exitDialog(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        // Cancel also removes the dialog fragment, so MainActivity stays open with no dialog
        // attached.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void indicatorDisconnectAndWakeLock() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ViewGroup indicator = (ViewGroup) main.findViewById(R.id.indicator);
        // The indicator has one child per page, and only the current page's child is selected.
        assertTrue(indicator.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        idle();
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        // This broadcast makes MainActivity start the home screen, an ACTION_MAIN intent with
        // CATEGORY_HOME.
        main.sendBroadcast(new Intent("com.velsanex.phonelinkserver.action.msg_disconnect"));
        idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // MainActivity holds a wake lock while it is alive and releases it when it is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
