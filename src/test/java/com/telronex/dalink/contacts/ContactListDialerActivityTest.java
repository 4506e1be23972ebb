/*
 * Robolectric tests of the dial-pad screen against three phone-book contacts and no SIM: key
 * presses edit the typed number, the contact list narrows to numbers containing it, and calls go
 * out as ACTION_CALL tel intents. press clicks views in the given order, and nextCall checks and
 * returns the next started activity.
 */
package com.telronex.dalink.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactListDialerActivityTest {

    private ContactListDialerActivity dialer;

    @Before
    public void phoneWithContacts() throws Exception {
        // No SIM, so only these three contacts can appear; Alice's number has spaces to test
        // matching without them.
        DeviceProviders.install(TelephonyManager.SIM_STATE_ABSENT);
        DeviceProviders.phones.add("Alice", "138 0013 8000", "Alice");
        DeviceProviders.phones.add("Bob", "139 1234 5678", "Bob");
        DeviceProviders.phones.add("Carol", "10086", "Carol");
        // setup runs create through resume, so the list is filled before each test.
        dialer = Robolectric.buildActivity(ContactListDialerActivity.class).setup().get();
    }

    @After
    public void powerOff() {
        DeviceProviders.close();
    }

    private void press(int... ids) {
        for (int id : ids) {
            dialer.findViewById(id).performClick();
        }
    }

    private String typed() {
        return ((EditText) dialer.findViewById(R.id.contact_dialer_input_number)).getText().toString();
    }

    private ListView list() {
        return (ListView) dialer.findViewById(R.id.contact_dialer_list);
    }

    private Intent nextCall() {
        // Takes the intent off the queue, so each call is checked once; null here fails with
        // NullPointerException.
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        return call;
    }

    @Test
    public void keysEditTheNumberAndTheListFollowsIt() {
        // Empty input shows every contact.
        assertEquals(3, list().getAdapter().getCount());
        press(R.id.dialer_key_1, R.id.dialer_key_2, R.id.dialer_key_3, R.id.dialer_key_4, R.id.dialer_key_5,
                R.id.dialer_key_6, R.id.dialer_key_7, R.id.dialer_key_8, R.id.dialer_key_9, R.id.dialer_key_0,
                R.id.dialer_key_star, R.id.dialer_key_pound);
        assertEquals("1234567890*#", typed());
        press(R.id.contact_dialer_input_delete);
        assertEquals("1234567890*", typed());
        // A long press on delete clears everything and must report the event as handled.
        assertTrue(dialer.findViewById(R.id.contact_dialer_input_delete).performLongClick());
        assertEquals("", typed());
        // A long press on 0 types + instead of 0.
        assertTrue(dialer.findViewById(R.id.dialer_key_0).performLongClick());
        assertEquals("+", typed());
        // Removes the +, then types 800.
        press(R.id.contact_dialer_input_delete, R.id.dialer_key_8, R.id.dialer_key_0, R.id.dialer_key_0);

        // "800" is in Alice's number once its spaces are gone, in no other
        ListAdapter shown = list().getAdapter();
        assertEquals(1, shown.getCount());
        assertEquals("Alice", ((ContactBean) shown.getItem(0)).getName());
        View row = shown.getView(0, null, list());
        assertEquals("Alice", ((TextView) row.findViewById(R.id.contact_dialer_list_item_name)).getText().toString());
        Spanned number = (Spanned) ((TextView) row.findViewById(R.id.contact_dialer_list_item_number)).getText();
        // The shown number is the stripped form, so the span offsets below count within it.
        assertEquals("13800138000", number.toString());
        ForegroundColorSpan[] marks = number.getSpans(0, number.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // Only the first match is marked: 800 sits at 2 to 5 and again at 7 to 10 in 13800138000,
        // yet the single span covers 2 up to 5.
        assertEquals(2, number.getSpanStart(marks[0]));
        assertEquals(5, number.getSpanEnd(marks[0]));

        press(R.id.contact_dialer_input_delete, R.id.contact_dialer_input_delete, R.id.contact_dialer_input_delete);
        // Deleting back to empty lists all three again.
        assertEquals(3, list().getAdapter().getCount());
    }

    @Test
    public void tappingAContactCallsItsNumber() {
        press(R.id.dialer_key_1, R.id.dialer_key_0, R.id.dialer_key_0);
        ListView list = list();
        // Only 10086 contains 100, so Carol is the sole row.
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick goes through the list's OnItemClickListener, so the call depends on
        // that listener, not on the row view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("10086", nextCall().getData().getSchemeSpecificPart());
    }

    @Test
    public void callKeyCallsTheTypedNumberHashIncluded() {
        press(R.id.contact_dialer_call);
        // With nothing typed, no call starts and the no_number toast shows.
        assertEquals(null, shadowOf(dialer).getNextStartedActivity());
        assertEquals(dialer.getString(R.string.no_number), ShadowToast.getTextOfLatestToast());

        press(R.id.dialer_key_star, R.id.dialer_key_2, R.id.dialer_key_1, R.id.dialer_key_pound, R.id.contact_dialer_call);
        // Star and hash are kept in the tel Uri.
        assertEquals("*21#", nextCall().getData().getSchemeSpecificPart());
    }

    @Test
    public void dialerButtonOpensRecordsAndBackCloses() {
        press(R.id.contact_dialer);
        Intent records = shadowOf(dialer).getNextStartedActivity();
        assertEquals(ContactRecordActivity.class.getName(), records.getComponent().getClassName());
        // Runs posted work, so a finish queued after starting the records screen would show up
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, dialer.isFinishing());
        press(R.id.back);
        // The back button finishes the dial pad.
        assertTrue(dialer.isFinishing());
    }
}
