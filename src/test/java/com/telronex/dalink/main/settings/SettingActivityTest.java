/*
 * Drives the settings screen through its three list rows: the map-choice dialog and how that
 * choice steers the home screen's navigation button, the theme download row with its toast or
 * confirmation dialog, the version row, and the home and back buttons. Helpers open
 * SettingActivity either from MainActivity's Settings button, using the captured intent, or
 * directly with an explicit intent. Rows are found and clicked through the ListView after idling
 * the main looper. Apps are made present with install before the activity reads them.
 */
package com.telronex.dalink.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.main.activity.SettingActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.main.view.MapDialog;
import com.velsanex.driver.R;
import com.velsanex.driver.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Address the theme download's confirm button is expected to open, compared with the started
     * intent's data string.
     */
    private static final String THEME_URL = "https://www.apk.anzhi.com/apk/201210/21/com.sonyericsson.home_13338900_0.apk";
    /**
     * JUnit creates a new instance for each test method, so this captures the locale before each
     * test and restoreLocale undoes a test's change.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a launcher activity, as a device that has the app would. */
    private static void install(String pkg) {
        // The PackageInfo makes the package known to the package manager, and the launcher
        // activity added below makes it answer MAIN/LAUNCHER queries.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the settings screen the way the home page's Settings button does. */
    private static SettingActivity openSettings(MainActivity main) {
        // The click should start SettingActivity. Robolectric does not launch started activities
        // itself, so the captured intent is used to build one.
        main.findViewById(R.id.rl_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Builds SettingActivity directly with an explicit intent, for tests that don't need the home
     * screen.
     */
    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class)).setup().get();
    }

    /**
     * Idling first lets the list lay out its rows. getChildAt takes a child index, so the adapter
     * position is offset by the first visible position; for example, position 2 with first visible
     * position 0 is child 2.
     */
    private static View row(SettingActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(SettingActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Passing the position as both position and id drives the list's OnItemClickListener. The
        // idle then runs anything the click posted.
        list.performItemClick(row(activity, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Row 0 is the navigation row. Its click should show a MapDialog whose grid holds the map
     * choices.
     */
    private static GridView openMapDialog(SettingActivity activity) {
        clickRow(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MapDialog);
        assertTrue(dialog.isShowing());
        return (GridView) dialog.findViewById(R.id.grid_view);
    }

    /**
     * Adapter items are PackageItem objects, so the grid's order can be checked by package name.
     */
    private static String pkgAt(GridView grid, int position) {
        return ((PackageItem) grid.getAdapter().getItem(position)).getPackageName();
    }

    @Test
    public void homeSettingsButtonShowsThreeRowsAndSelectsTappedRow() {
        SettingActivity activity = openSettings(main());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Expected rows are navigation, theme download and version, each with a title and a
        // summary text.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.setting_navigation_title), text(row(activity, 0), R.id.list_item_title));
        assertEquals(activity.getString(R.string.setting_navigation_detail), text(row(activity, 0), R.id.list_item_sumarry));
        assertEquals(activity.getString(R.string.setting_download_theme), text(row(activity, 1), R.id.list_item_title));
        assertEquals(activity.getString(R.string.setting_theme_info), text(row(activity, 1), R.id.list_item_sumarry));
        assertEquals(activity.getString(R.string.setting_version), text(row(activity, 2), R.id.list_item_title));
        assertEquals("V1.0", text(row(activity, 2), R.id.list_item_sumarry));

        // After row 2 is tapped, the selected row's title turns black on the pressed background,
        // while unselected rows keep white titles.
        clickRow(activity, 2);
        assertEquals(Color.BLACK, ((TextView) row(activity, 2).findViewById(R.id.list_item_title)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row(activity, 0).findViewById(R.id.list_item_title)).getCurrentTextColor());
        assertEquals(R.drawable.bg_list_item_pressed, shadowOf(row(activity, 2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void mapDialogListsInstalledMapAppsAndPickIsWhatHomeNavigationOpens() {
        // Two packages the dialog knows as map apps and one it doesn't; only the first two should
        // reach the grid.
        install("com.waze");
        install("com.baidu.navi");
        install("org.example.notamap");
        MainActivity main = main();
        GridView grid = openMapDialog(openSettings(main));
        // outside "zh": system default first, then installed known apps in the dialog's list order
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(app().getString(R.string.system_default), ((PackageItem) grid.getAdapter().getItem(0)).getName());
        assertEquals("com.baidu.navi", pkgAt(grid, 1));
        assertEquals("com.waze", pkgAt(grid, 2));

        // Picking position 2 closes the dialog, stores that package as the start map and turns
        // system selection off.
        grid.performItemClick(null, 2, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.waze", SharePreUtil.getStartMapPkg());
        assertFalse(SharePreUtil.isSystemSelectOpenMap());

        // The home navigation button then starts an activity in the chosen package, which ties the
        // setting to the home screen.
        main.findViewById(R.id.rl_navigation).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.waze", started.getComponent().getPackageName());
    }

    @Test
    public void systemDefaultChoiceHandsNavigationToTheSystem() {
        // Starts from false, so the test can see the system-default pick turn it back on.
        SharePreUtil.putSystemSelectOpenMap(false);
        MainActivity main = main();
        GridView grid = openMapDialog(openSettings(main));
        // With no map apps installed, the grid holds only the system-default entry.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(SharePreUtil.isSystemSelectOpenMap());

        main.findViewById(R.id.rl_navigation).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // With system selection on, navigation starts a plain VIEW intent with a geo URI and
        // leaves the choice of app to the system.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("geo:0,0", started.getDataString());
    }

    @Test
    public void chineseMapDialogHasNoSystemDefaultEntry() {
        // Under the China locale no system-default entry is added, so the single installed map app
        // sits at position 0.
        Locale.setDefault(Locale.CHINA);
        install("com.autonavi.minimap");
        GridView grid = openMapDialog(openSettings());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("com.autonavi.minimap", SharePreUtil.getStartMapPkg());
        assertFalse(SharePreUtil.isSystemSelectOpenMap());
    }

    @Test
    public void mapDialogClosesOnBack() {
        openMapDialog(openSettings());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back is sent straight to the dialog's onKeyDown, after which the dialog must no longer
        // be showing.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeRowWhenInstalledOnlyToasts() {
        // With the theme package present, the row only shows a toast and creates no AlertDialog.
        install("com.sonyericsson.home");
        SettingActivity activity = openSettings();
        clickRow(activity, 1);
        assertEquals(activity.getString(R.string.setting_theme_installed), ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void themeRowOffersDownloadWhoseConfirmOpensTheAddress() {
        // Without the theme package, the row opens a download confirmation instead.
        SettingActivity activity = openSettings();
        clickRow(activity, 1);
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.setting_dial_download), shadowOf(dialog).getMessage().toString());
        // the confirm label sits on the negative button
        View confirm = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.setting_dial_confirm), ((TextView) confirm).getText().toString());
        // Clicking confirm and idling lets the dialog's listener run and start a VIEW intent for
        // THEME_URL.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(THEME_URL, started.getDataString());
    }

    @Test
    public void themeDownloadCancelClosesTheDialog() {
        SettingActivity activity = openSettings();
        clickRow(activity, 1);
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Cancel sits on the positive button, the opposite side from confirm.
        View cancel = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.setting_dial_cancel), ((TextView) cancel).getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel must start nothing, so getNextStartedActivity has no intent to return.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homeOpensMainAndBackCloses() {
        SettingActivity activity = openSettings();
        // Home starts MainActivity without finishing settings; only back finishes it.
        activity.findViewById(R.id.home).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionFallsBackToV10WhenPackageLookupFails() {
        SettingActivity activity = openSettings();
        // A context whose package name matches no installed package makes getVersionName's lookup
        // fail. The method is expected to fall back to V1.0 rather than throw.
        Context unknown = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "org.example.absent";
            }
        };
        assertEquals("V1.0", activity.getVersionName(unknown));
    }
}
