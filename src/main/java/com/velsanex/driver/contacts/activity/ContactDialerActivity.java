/*
 * Phone keypad screen. Each key press edits a StringBuffer holding the typed number, and
 * numberText is redrawn from that buffer at the end of every click. initViews runs from onCreate
 * after setContentView; it finds the keys, routes all of them through onClick, and adds long-press
 * handlers on erase and 0. The dial key turns the buffer into a tel: URI and starts a call intent,
 * the record key opens ContactRecordActivity, and back finishes the activity. Each resume logs a
 * "Number" event with the Umeng analytics agent.
 */
package com.velsanex.driver.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

public class ContactDialerActivity extends BaseActivity
        implements View.OnClickListener
{

    private ImageButton recordButton;
    private ImageButton backButton;
    private ImageButton key1Button;
    private ImageButton key2Button;
    private ImageButton key3Button;
    private ImageButton starButton;
    private ImageButton key4Button;
    private ImageButton key5Button;
    private ImageButton key6Button;
    private ImageButton key0Button;
    private ImageButton key7Button;
    private ImageButton key8Button;
    private ImageButton key9Button;
    private ImageButton poundButton;
    private ImageButton eraseButton;
    private ImageButton dialButton;
    private TextView numberText;
    /**
     * Typed characters in order. This buffer is the single source for both the display and the
     * dialed call, so any edit must go through it and then be copied to numberText.
     */
    private StringBuffer dialedNumber = new StringBuffer();

    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * contacts_dialer_activity layout.
     */
    private void initViews()
    {
        recordButton = (ImageButton)findViewById(R.id.contact_dialer);
        recordButton.setOnClickListener(this);
        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(this);

        key1Button = (ImageButton)findViewById(R.id.key1);
        key2Button = (ImageButton)findViewById(R.id.key2);
        key3Button = (ImageButton)findViewById(R.id.key3);
        starButton = (ImageButton)findViewById(R.id.keys);
        key4Button= (ImageButton)findViewById(R.id.key4);
        key5Button = (ImageButton)findViewById(R.id.key5);
        key6Button = (ImageButton)findViewById(R.id.key6);
        key0Button = (ImageButton)findViewById(R.id.key0);
        key7Button = (ImageButton)findViewById(R.id.key7);
        key8Button = (ImageButton)findViewById(R.id.key8);
        key9Button = (ImageButton)findViewById(R.id.key9);
        poundButton = (ImageButton)findViewById(R.id.keyp);
        eraseButton = (ImageButton)findViewById(R.id.keye);
        dialButton = (ImageButton)findViewById(R.id.keyd);
        numberText = (TextView)findViewById(R.id.text);

        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        starButton.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key0Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        poundButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        dialButton.setOnClickListener(this);

        // Long press on erase clears the whole number
        eraseButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view)
            {
                // There is nothing to clear when the display is empty, so the long press is left
                // unhandled.
                if(TextUtils.isEmpty(numberText.getText()))
                    return false;
                numberText.setText("");
                // The buffer is cleared as well, or the next key press would redraw the old digits
                // from it. Returning false leaves the long press unconsumed, so the normal erase
                // click still follows; with the buffer already empty its delete does nothing and
                // the display stays blank.
                dialedNumber.replace(0, dialedNumber.length(), "");
                return false;
            }

        });
        // Long press on 0 enters the international prefix
        key0Button.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view)
            {
                // Returning true consumes the long press, so no click follows and no "0" is added:
                // a long press on 0 after "86" gives "86+", not "86+0".
                dialedNumber.append("+");
                numberText.setText(dialedNumber.toString());
                return true;
            }

        });
    }

    /**
     * Every key id edits dialedNumber, and the setText after the switch redraws the display once
     * for all cases. This includes the dial, record and back buttons, which leave the buffer
     * unchanged.
     */
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.key1:
                dialedNumber.append("1");
                break;

            case R.id.key2:
                dialedNumber.append("2");
                break;

            case R.id.key3:
                dialedNumber.append("3");
                break;

            case R.id.key4:
                dialedNumber.append("4");
                break;

            case R.id.key5:
                dialedNumber.append("5");
                break;

            case R.id.key6:
                dialedNumber.append("6");
                break;

            case R.id.key0:
                dialedNumber.append("0");
                break;

            case R.id.key7:
                dialedNumber.append("7");
                break;

            case R.id.key8:
                dialedNumber.append("8");
                break;

            case R.id.key9:
                dialedNumber.append("9");
                break;

            case R.id.keys:
                dialedNumber.append("*");
                break;

            case R.id.keyp:
                dialedNumber.append("#");
                break;

            case R.id.keye:
                String str = dialedNumber.toString();
                // Deletes only the last character, so "1234" becomes "123"; on an empty buffer
                // nothing happens.
                if(str.length() > 0)
                    dialedNumber.replace(str.length() - 1, str.length(), "");
                break;

            case R.id.keyd:
                // An empty buffer shows the no_number message instead of dialing.
                if(TextUtils.isEmpty(dialedNumber.toString()))
                {
                    showMessage(R.string.no_number);
                } else
                {
                    // ACTION_CALL places the call without a confirm step and needs the CALL_PHONE
                    // permission. Uri.fromParts encodes the number part, so characters such as '#'
                    // keep their meaning inside the URI.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", dialedNumber.toString(), null));
                    startActivity(intent);
                }
                break;

            case R.id.contact_dialer:
                startActivity(new Intent(this, ContactRecordActivity.class));
                break;

            case R.id.back:
                finish();
                break;

            default:
                break;
        }
        numberText.setText(dialedNumber.toString());
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_dialer_activity);
        initViews();
    }

    protected void onResume()
    {
        super.onResume();
        // Fires on every return to the foreground, not only on first creation.
        MobclickAgent.onEvent(getApplicationContext(), "Number");
    }

}
