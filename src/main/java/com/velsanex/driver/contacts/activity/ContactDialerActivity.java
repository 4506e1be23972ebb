package com.velsanex.driver.contacts.activity;

import android.content.Intent;
import android.view.View;

import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Standalone keypad screen: keys build a number in a buffer, the text view mirrors that buffer,
 * and the dial key starts a call to it.
 */
public class ContactDialerActivity extends com.telronex.dalink.common.activity.BaseActivity
        implements View.OnClickListener
{

    private android.widget.ImageButton recordButton;
    private android.widget.ImageButton backButton;
    private android.widget.ImageButton key1Button;
    private android.widget.ImageButton key2Button;
    private android.widget.ImageButton key3Button;
    private android.widget.ImageButton starButton;
    private android.widget.ImageButton key4Button;
    private android.widget.ImageButton key5Button;
    private android.widget.ImageButton key6Button;
    private android.widget.ImageButton key0Button;
    private android.widget.ImageButton key7Button;
    private android.widget.ImageButton key8Button;
    private android.widget.ImageButton key9Button;
    private android.widget.ImageButton poundButton;
    private android.widget.ImageButton eraseButton;
    private android.widget.ImageButton dialButton;
    private android.widget.TextView numberText;
    /**
     * Holds the number being dialed. The text view is redrawn from it after every click, so edits
     * must go here rather than to the view.
     */
    private java.lang.StringBuffer dialedNumber = new StringBuffer();

    private void initViews()
    {
        recordButton = (android.widget.ImageButton)findViewById(R.id.contact_dialer);
        recordButton.setOnClickListener(this);
        backButton = (android.widget.ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(this);

        key1Button = (android.widget.ImageButton)findViewById(R.id.key1);
        key2Button = (android.widget.ImageButton)findViewById(R.id.key2);
        key3Button = (android.widget.ImageButton)findViewById(R.id.key3);
        starButton = (android.widget.ImageButton)findViewById(R.id.keys);
        key4Button= (android.widget.ImageButton)findViewById(R.id.key4);
        key5Button = (android.widget.ImageButton)findViewById(R.id.key5);
        key6Button = (android.widget.ImageButton)findViewById(R.id.key6);
        key0Button = (android.widget.ImageButton)findViewById(R.id.key0);
        key7Button = (android.widget.ImageButton)findViewById(R.id.key7);
        key8Button = (android.widget.ImageButton)findViewById(R.id.key8);
        key9Button = (android.widget.ImageButton)findViewById(R.id.key9);
        poundButton = (android.widget.ImageButton)findViewById(R.id.keyp);
        eraseButton = (android.widget.ImageButton)findViewById(R.id.keye);
        dialButton = (android.widget.ImageButton)findViewById(R.id.keyd);
        numberText = (android.widget.TextView)findViewById(R.id.text);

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
        eraseButton.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            public boolean onLongClick(android.view.View view)
            {
                if(android.text.TextUtils.isEmpty(numberText.getText()))
                    return false;
                numberText.setText("");
                dialedNumber.replace(0, dialedNumber.length(), "");
                // Returning false leaves the long press unconsumed, so the click that follows
                // still reaches onClick. The erase case there then finds an empty buffer and
                // changes nothing.
                return false;
            }

        });
        // Long press on 0 enters the international prefix
        key0Button.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            public boolean onLongClick(android.view.View view)
            {
                dialedNumber.append("+");
                numberText.setText(dialedNumber.toString());
                // Returning true consumes the long press, so no "0" click follows the "+"; "12"
                // becomes "12+", not "12+0".
                return true;
            }

        });
    }

    /**
     * Every key edits the buffer first, and the shared setText at the end shows the result, even
     * for keys that leave the buffer unchanged.
     */
    public void onClick(android.view.View view)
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
                // Drops only the last character, so "123" becomes "12". On an empty buffer nothing
                // happens.
                if(str.length() > 0)
                    dialedNumber.replace(str.length() - 1, str.length(), "");
                break;

            case R.id.keyd:
                if(android.text.TextUtils.isEmpty(dialedNumber.toString()))
                {
                    showMessage(R.string.no_number);
                } else
                {
                    // ACTION_CALL places the call directly rather than opening the system dialer.
                    // The buffer is passed as it stands, including any "*", "#" or "+".
                    android.content.Intent intent = new android.content.Intent(Intent.ACTION_CALL, android.net.Uri.fromParts("tel", dialedNumber.toString(), null));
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
        // Runs for every id, including back and the record screen, so the view always matches the
        // buffer.
        numberText.setText(dialedNumber.toString());
    }

    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every button in it.
        setContentView(R.layout.contacts_dialer_activity);
        initViews();
    }

    protected void onResume()
    {
        super.onResume();
        // Counts an analytics event each time the screen comes to the front, not only on first
        // creation.
        MobclickAgent.onEvent(getApplicationContext(), "Number");
    }

}
