/*
 * Keypad screen with a contact list that narrows as digits are typed. Key presses edit the
 * dialedNumber buffer, and onClick copies it into numberInput. That setText fires inputWatcher,
 * which rebuilds filteredContacts and swaps in a new adapter, so the list always follows the
 * field. onCreate runs initViews, then loadContacts, then shows the full list. Tapping a row calls
 * that row's number, and the call key calls the typed number.
 */
package com.velsanex.driver.contacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.contacts.adapter.ContactListDialerAdapter;
import com.telronex.dalink.contacts.bean.ContactBean;
import com.telronex.dalink.contacts.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListDialerActivity extends BaseActivity
        implements  View.OnClickListener, View.OnLongClickListener{

    private ListView contactList;
    private ImageButton recordButton;
    private ImageButton backButton;
    private EditText numberInput;
    private ImageButton deleteButton;
    private ImageButton key1Button;
    private ImageButton key2Button;
    private ImageButton key3Button;
    private ImageButton key4Button;
    private ImageButton key5Button;
    private ImageButton key6Button;
    private ImageButton key7Button;
    private ImageButton key8Button;
    private ImageButton key9Button;
    private ImageButton starButton;
    private ImageButton key0Button;
    private ImageButton poundButton;
    private ImageButton callButton;


    /**
     * Full contact list from ContactUtil, replaced as a whole in loadContacts. It is shown
     * unfiltered whenever the input is empty.
     */
    private List<ContactBean> contacts = new ArrayList<ContactBean>();
    
    /**
     * Rows matching the current input. inputWatcher clears it before each filterContacts call, so
     * it holds the results of one pass only.
     */
    private List<ContactBean> filteredContacts = new ArrayList<ContactBean>();
    
    /**
     * Typed characters. numberInput mirrors this buffer after every keypad click and every long
     * press.
     */
    private StringBuffer dialedNumber = new StringBuffer();
    
    /**
     * Runs on every text change of numberInput, including the setText calls made by the keypad
     * handlers.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String typedNumber = numberInput.getText().toString();
            // Clearing first matters because filterContacts only appends; without it, the results
            // for "1" and then "12" would pile up in the list.
            filteredContacts.clear();
            filterContacts(typedNumber);
            // An empty string is contained in every number, so the filter would match all contacts
            // anyway. This branch instead shows the original beans, with numbers as stored and
            // spaces kept, and passes no typed text to the adapter.
            if(typedNumber.length()>0){
                // A new adapter is built on each change rather than updating the old one; this
                // filtered variant also receives typedNumber.
                ContactListDialerAdapter adapter = new ContactListDialerAdapter(ContactListDialerActivity.this.getContext(),
                        R.layout.contact_and_dialer_list_item, filteredContacts, typedNumber);
                contactList.setAdapter(adapter);
            }else{
                ContactListDialerAdapter adapter = new ContactListDialerAdapter(ContactListDialerActivity.this.getContext(),
                        R.layout.contact_and_dialer_list_item, contacts);
                contactList.setAdapter(adapter);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        
    };
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The row comes from whichever adapter is current, so in filtered mode its number is
            // the space-stripped copy. Rows with an empty number do nothing on tap.
            ContactBean contact = (ContactBean) parent.getItemAtPosition(position);
            if (!TextUtils.isEmpty(contact.getNumber())) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                contact.getNumber(), null));
                startActivity(intent);
            }
        }
        
    };
    
    // Collects the contacts whose number (without spaces) contains the typed digits
    private List<ContactBean> filterContacts(String number){
        // Matching looks for the typed text anywhere in the number after removing spaces only. A
        // stored "138 0013 8000" becomes "13800138000" and matches typed "0013" or "8000". Other
        // separators such as '-' are kept, so "138-0013" does not match "1380013".
        for(int i=0;i<contacts.size();i++){
            String strippedNumber = contacts.get(i).getNumber().replace(" ", "");
            if(strippedNumber.contains(number)){
                // Copies into a new bean that holds only the name and the stripped number, leaving
                // the bean in contacts untouched.
                ContactBean contact = new ContactBean();
                contact.setName(contacts.get(i).getName());
                contact.setNumber(strippedNumber);
                filteredContacts.add(contact);
            }
        }
        
        // The return value is the shared field itself; inputWatcher does not use it and reads
        // filteredContacts directly.
        return filteredContacts;
    }

    private void initViews() {
        contactList = (ListView) findViewById(R.id.contact_dialer_list);
        contactList.setOnItemClickListener(itemClickListener);
        recordButton = (ImageButton) findViewById(R.id.contact_dialer);
        backButton = (ImageButton) findViewById(R.id.back);
        numberInput = (EditText) findViewById(R.id.contact_dialer_input_number);
        // The watcher is attached before any text is set. No text change happens at startup, so
        // onCreate sets the full-list adapter itself.
        numberInput.addTextChangedListener(inputWatcher);
        
        deleteButton = (ImageButton) findViewById(R.id.contact_dialer_input_delete);
        key1Button = (ImageButton) findViewById(R.id.dialer_key_1);
        key2Button = (ImageButton) findViewById(R.id.dialer_key_2);
        key3Button = (ImageButton) findViewById(R.id.dialer_key_3);
        key4Button = (ImageButton) findViewById(R.id.dialer_key_4);
        key5Button = (ImageButton) findViewById(R.id.dialer_key_5);
        key6Button = (ImageButton) findViewById(R.id.dialer_key_6);
        key7Button = (ImageButton) findViewById(R.id.dialer_key_7);
        key8Button = (ImageButton) findViewById(R.id.dialer_key_8);
        key9Button = (ImageButton) findViewById(R.id.dialer_key_9);
        starButton = (ImageButton) findViewById(R.id.dialer_key_star);
        key0Button = (ImageButton) findViewById(R.id.dialer_key_0);
        poundButton = (ImageButton) findViewById(R.id.dialer_key_pound);
        callButton = (ImageButton) findViewById(R.id.contact_dialer_call);
        
        recordButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        starButton.setOnClickListener(this);
        key0Button.setOnClickListener(this);
        poundButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        
        // Only the delete and 0 keys get long-press handling, through this activity's onLongClick.
        deleteButton.setOnLongClickListener(this);
        key0Button.setOnLongClickListener(this);
    }

    private void loadContacts() {
        contacts = ContactUtil.getContacts();
    }

    /**
     * Uses the same key handling as the simple dialer, but the result goes into an EditText. The
     * final setText therefore also refilters the list on every press, even for buttons that leave
     * the buffer unchanged.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dialer_key_1:
                dialedNumber.append("1");
                break;
            case R.id.dialer_key_2:
                dialedNumber.append("2");
                break;
            case R.id.dialer_key_3:
                dialedNumber.append("3");
                break;
            case R.id.dialer_key_4:
                dialedNumber.append("4");
                break;
            case R.id.dialer_key_5:
                dialedNumber.append("5");
                break;
            case R.id.dialer_key_6:
                dialedNumber.append("6");
                break;
            case R.id.dialer_key_0:
                dialedNumber.append("0");
                break;
            case R.id.dialer_key_7:
                dialedNumber.append("7");
                break;
            case R.id.dialer_key_8:
                dialedNumber.append("8");
                break;
            case R.id.dialer_key_9:
                dialedNumber.append("9");
                break;
            case R.id.dialer_key_star:
                dialedNumber.append("*");
                break;
            case R.id.dialer_key_pound:
                dialedNumber.append("#");
                break;
            case R.id.contact_dialer_input_delete:
                String str = dialedNumber.toString();
                if (str.length() > 0)
                    dialedNumber.replace(str.length() - 1, str.length(), "");
                break;
            case R.id.contact_dialer_call:
                if (TextUtils.isEmpty(dialedNumber.toString())) {
                    // An empty buffer shows the no_number message instead of dialing.
                    showMessage(R.string.no_number);
                } else {
                    // Starts the call directly; the tel URI is built with Uri.fromParts, which
                    // encodes the number part.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                    dialedNumber.toString(), null));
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
        numberInput.setText(dialedNumber.toString());
        if(dialedNumber.toString().length()>0){
            // Puts the cursor after the last typed character; with an empty buffer there is
            // nothing to move past.
            numberInput.setSelection(dialedNumber.toString().length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_dialer_activity);
        initViews();
        loadContacts();
        
        // Built only after loadContacts, so the first list shows the loaded contacts.
        ContactListDialerAdapter adapter = new ContactListDialerAdapter(this, R.layout.contact_and_dialer_list_item, contacts);
        contactList.setAdapter(adapter);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it. Only unknown ids fall
        // through to false.
        boolean flag = true;
        switch(v.getId()){
        case R.id.contact_dialer_input_delete:
            // Clearing both the field and the buffer keeps them in step, and the setText also
            // restores the full list through inputWatcher. On an empty field nothing changes, yet
            // true is still returned.
            if(!TextUtils.isEmpty(numberInput.getText())){
                numberInput.setText("");
                dialedNumber.replace(0, dialedNumber.length(), "");
            }
            break;
        case R.id.dialer_key_0:
            // Because true is returned, no "0" is appended after the "+": a long press on 0 with
            // empty input gives "+".
            dialedNumber.append("+");
            numberInput.setText(dialedNumber.toString());
            break;
        default:
            flag = false;
        }
        return flag;
    }

}
