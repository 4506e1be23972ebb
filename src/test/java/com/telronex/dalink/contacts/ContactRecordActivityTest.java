/*
 * Robolectric tests of the call-record screen: five tabs show incoming, outgoing and missed calls,
 * a merged contact list and a search page, built from a test phone book, SIM book and call log.
 * Helpers build dates, open the screen, switch tabs, read rows as name|number|time strings and
 * press a row's call button. Background loads run at once unless a test swaps the executor, and
 * the main looper is idled after each step so posted refreshes land before the asserts.
 */
package com.telronex.dalink.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telronex.dalink.contacts.activity.ContactListDialerActivity;
import com.telronex.dalink.contacts.activity.ContactRecordActivity;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.velsanex.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactRecordActivityTest {

    /**
     * TABS, NORMAL and PRESSED are parallel: index i holds a tab, its idle drawable and its
     * pressed drawable.
     */
    private static final int[] TABS = {R.id.button_contact, R.id.button_in_call, R.id.button_out_call,
            R.id.button_miss_call, R.id.button_search};
    private static final int[] NORMAL = {R.drawable.selector_tab_contact, R.drawable.selector_tab_in_call,
            R.drawable.selector_tab_out_call, R.drawable.selector_tab_miss_call, R.drawable.selector_tab_search_contact};
    private static final int[] PRESSED = {R.drawable.ic_tab_contact_pressed, R.drawable.ic_tab_record_in_pressed,
            R.drawable.ic_tab_record_out_pressed, R.drawable.ic_tab_record_miss_pressed,
            R.drawable.ic_tab_contact_find_pressed};

    private ContactRecordActivity records;

    @Before
    public void loadersFinishInStep() {
        // Runs every AsyncTask on the calling thread as soon as it is started, so loading finishes
        // inside setup and tab clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void powerOff() {
        DeviceProviders.close();
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Also zeroes seconds and milliseconds, so two calls with the same arguments give the same
        // instant.
        c.clear();
        // Calendar months start at 0, so at(2024, 3, 5, ...) is 5 March.
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static long todayAt(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        // Today's date makes the row show HH:mm rather than a date.
        return at(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    /** Phone book, SIM book and call log of the test phone. */
    private static void device(int simState) throws Exception {
        DeviceProviders.install(simState);
        DeviceProviders.phones.add("Zoe", "13600000000", "Zoe");
        DeviceProviders.phones.add("Alice", "138 0013 8000", "Alice");
        // A contact without a number, which no list shows.
        DeviceProviders.phones.add("Nobody", null, "Nobody");
        DeviceProviders.phones.add("Bob", "13912345678", "Bob");
        DeviceProviders.sim.add("Dave", "13700000000");
        // Same number as the phone-book Alice, so the merged list drops it.
        DeviceProviders.sim.add("Alice SIM", "138 0013 8000");
    }

    private void open() {
        records = Robolectric.buildActivity(ContactRecordActivity.class).setup().get();
        // Lets the handler messages and load results queued during setup reach the list.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tab(int id) {
        records.findViewById(id).performClick();
        idle();
    }

    private void assertPressed(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            ImageButton b = (ImageButton) records.findViewById(TABS[i]);
            int expected = TABS[i] == tab ? PRESSED[i] : NORMAL[i];
            // Compares the drawable's resource id, so each tab's image tells whether it is the
            // pressed one.
            assertEquals(expected, shadowOf(b.getDrawable()).getCreatedFromResId());
        }
    }

    private ListView list() {
        return (ListView) records.findViewById(R.id.callrecords_list);
    }

    /** name|number|time of each row as the list shows it. */
    private List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            String line = text(row, R.id.item_name) + "|" + text(row, R.id.item_phone_number);
            // Only call-record rows have a date view; contact rows give name|number.
            if (row.findViewById(R.id.item_call_date) != null) {
                line += "|" + text(row, R.id.item_call_date);
            }
            out.add(line);
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String callFromRow(int position) {
        ListView list = list();
        // This view is never shown, so the click works only if the row's listener is set while
        // getView binds it.
        list.getAdapter().getView(position, null, list).findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void callLogIsSplitByTypeAndFollowsChanges() throws Exception {
        device(TelephonyManager.SIM_STATE_READY);
        DeviceProviders.logCall("13800138000", "Alice", todayAt(0, 1), CallLog.Calls.INCOMING_TYPE);
        DeviceProviders.logCall("13912345678", "Bob", at(2024, 3, 5, 14, 0), CallLog.Calls.OUTGOING_TYPE);
        DeviceProviders.logCall("10086#", null, at(2024, 3, 4, 9, 30), CallLog.Calls.MISSED_TYPE);
        DeviceProviders.logCall("12345", "Mailbox", at(2024, 3, 3, 9, 0), CallLog.Calls.VOICEMAIL_TYPE);
        DeviceProviders.logCall("13600000000", "Zoe", at(2024, 3, 2, 8, 0), 5);
        // A call without a number shows in no tab.
        DeviceProviders.logCall(null, "Hidden", at(2024, 3, 1, 8, 0), CallLog.Calls.INCOMING_TYPE);
        open();

        // incoming first; a type the app does not know counts as incoming, voicemail is left out
        assertPressed(R.id.button_in_call);
        // Newest first: today's 00:01 call comes before 2 March 2024, which shows as 02/03/24 in
        // dd/MM/yy.
        assertEquals(List.of("Alice|13800138000|00:01", "Zoe|13600000000|02/03/24"), rows(list()));
        // Row 1 is Zoe's type-5 call; its bean holds INCOMING_TYPE, not 5.
        assertEquals(CallLog.Calls.INCOMING_TYPE, ((ContactBean) list().getAdapter().getItem(1)).getType());

        tab(R.id.button_out_call);
        assertPressed(R.id.button_out_call);
        assertEquals(List.of("Bob|13912345678|05/03/24"), rows(list()));
        assertEquals("13912345678", callFromRow(0));

        tab(R.id.button_miss_call);
        assertPressed(R.id.button_miss_call);
        // A call without a name shows an empty name; the # stays in the number and in the dialled
        // Uri.
        assertEquals(List.of("|10086#|04/03/24"), rows(list()));
        assertEquals("10086#", callFromRow(0));

        DeviceProviders.logCall("13700000000", "Dave", todayAt(0, 2), CallLog.Calls.MISSED_TYPE);
        // A call logged after the screen opened reaches the missed tab once idled, ahead of the
        // older entry.
        idle();
        assertEquals(List.of("Dave|13700000000|00:02", "|10086#|04/03/24"), rows(list()));
    }

    @Test
    public void firstCallIntoAnEmptyLogIsShown() throws Exception {
        device(TelephonyManager.SIM_STATE_READY);
        open();
        assertEquals(0, list().getAdapter().getCount());
        // A list that started empty must still refresh when the first call is logged.
        DeviceProviders.logCall("13912345678", "Bob", todayAt(0, 3), CallLog.Calls.INCOMING_TYPE);
        idle();
        assertEquals(List.of("Bob|13912345678|00:03"), rows(list()));
    }

    @Test
    public void closingThePausedScreenWhileLoadingStopsTheRefreshesAndTheDialog() throws Exception {
        device(TelephonyManager.SIM_STATE_READY);
        // the contacts are still loading in the background
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<ContactRecordActivity> screen =
                Robolectric.buildActivity(ContactRecordActivity.class).setup().pause();
        DeviceProviders.logCall("13912345678", "Bob", todayAt(0, 4), CallLog.Calls.INCOMING_TYPE);
        idle();
        // Reads the private field by name; renaming mHandler in the activity breaks this test.
        Field field = ContactRecordActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(screen.get());
        // while paused the incoming page re-posts its refresh every 200 ms
        assertTrue(handler.hasMessages(1));

        screen.stop().destroy();
        // Messages are keyed by page index 0 to 4, so none may stay queued after destroy.
        for (int page = 0; page < TABS.length; page++) {
            assertFalse(handler.hasMessages(page));
        }
        // The loading dialog is dismissed on destroy.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contactsTabListsPhoneAndSimContactsSortedWithoutDuplicates() throws Exception {
        device(TelephonyManager.SIM_STATE_READY);
        open();
        tab(R.id.button_contact);
        assertPressed(R.id.button_contact);
        // Phone contacts sorted by sort key come first, then SIM contacts; Nobody has no number
        // and Alice SIM repeats Alice's number, so both are dropped.
        assertEquals(List.of("Alice|138 0013 8000", "Bob|13912345678", "Zoe|13600000000", "Dave|13700000000"),
                rows(list()));
        // Row 1 is Bob after sorting, not the fourth phone entry added.
        assertEquals("13912345678", callFromRow(1));
    }

    @Test
    public void simContactsAreLeftOutWhileTheSimIsNotReady() throws Exception {
        device(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        open();
        tab(R.id.button_contact);
        // PIN_REQUIRED counts as not ready, so Dave is absent.
        assertEquals(List.of("Alice|138 0013 8000", "Bob|13912345678", "Zoe|13600000000"), rows(list()));
    }

    @Test
    public void searchMatchesDigitsToNumbersAndTextToNames() throws Exception {
        device(TelephonyManager.SIM_STATE_READY);
        open();
        tab(R.id.button_search);
        assertPressed(R.id.button_search);
        // The search page is the container's first child, so its views are found there rather than
        // in the activity.
        View page = ((ViewGroup) records.findViewById(R.id.container)).getChildAt(0);
        EditText input = (EditText) page.findViewById(R.id.edittext);
        View search = page.findViewById(R.id.button_search);
        ListView found = (ListView) page.findViewById(R.id.contact_list);
        View none = page.findViewById(R.id.nocontact_text);

        search.performClick();
        // Searching with empty input only shows the contact_search toast.
        assertEquals(records.getString(R.string.contact_search), ShadowToast.getTextOfLatestToast());

        input.setText("137");
        search.performClick();
        idle();
        // Digits match numbers: 137 is found only in Dave's 13700000000.
        assertEquals(List.of("Dave|13700000000"), rows(found));

        input.setText("Zo");
        search.performClick();
        idle();
        // Text matches names: Zo finds Zoe.
        assertEquals(List.of("Zoe|13600000000"), rows(found));
        assertEquals(View.GONE, none.getVisibility());

        input.setText("Quentin");
        search.performClick();
        idle();
        // No match hides the list and shows the no-contact text.
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void dialerButtonReturnsToTheDialPadAndBackCloses() throws Exception {
        device(TelephonyManager.SIM_STATE_ABSENT);
        open();
        tab(R.id.contact_dialer);
        Intent pad = shadowOf(records).getNextStartedActivity();
        assertEquals(ContactListDialerActivity.class.getName(), pad.getComponent().getClassName());
        // Opening the dial pad also finishes this screen.
        assertTrue(records.isFinishing());

        open();
        tab(R.id.back);
        assertTrue(records.isFinishing());
        // Back closes the screen without starting another one.
        assertEquals(null, shadowOf(records).getNextStartedActivity());
    }
}
