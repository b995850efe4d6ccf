/*
 * Lists every phone number in the device's contacts and hands the tapped one back to the caller.
 * loadContacts queries the contacts provider, cleans each number and fills the contacts list
 * before the adapter is built. The click handler then reads positions from that same list, sets
 * the result and finishes.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.ContactAdapter;
import com.dalvera.user.bean.PhoneItem;
import com.dalvera.user.customizeview.ContactListViewImpl;

import app.callback.WheelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录: the phone's contacts, grouped by initial letter. Tapping one returns result code 1688
 * with its "name" and "phone" (the callers ask for the contacts permission before opening it).
 */
public class PhoneBook extends SwipeBackActivity {
    private ContactListViewImpl listView;
    private TextView emptyText;
    /**
     * The adapter is built from this list and the click handler reads positions from it, so both
     * rely on the same order.
     */
    private List<WheelItem> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book);

        View titleView = findViewById(R.id.title_all);
        TextView titleText = (TextView) titleView.findViewById(R.id.top_title);
        titleText.setText("通讯录");
        titleView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ContactListViewImpl) findViewById(R.id.lv_phone_book);
        emptyText = (TextView) findViewById(R.id.tv_phone_book_empty);

        // Loaded before setAdapter so the adapter starts with the full list; when no row survives,
        // the empty view set below is shown instead.
        loadContacts();
        listView.setFastScrollEnabled(true);
        listView.setAdapter(new ContactAdapter(this, R.layout.item_phone_book, contacts));
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the display name under "name" and the cleaned digits under
                // "phone", with result code 1688.
                WheelItem contact = contacts.get(position);
                Intent data = new Intent();
                data.putExtra("name", contact.getDisplayInfo());
                data.putExtra("phone", contact.getNumber());
                setResult(1688, data);
                finish();
            }
        });
    }

    private void loadContacts() {
        // The projection puts DISPLAY_NAME in column 0 and NUMBER in column 1, which getString(0)
        // and getString(1) below rely on. No selection or sort order is given, so a contact with
        // two numbers yields two rows.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null cursor leaves the list empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Rows without a number are skipped.
                if (number == null) {
                    continue;
                }
                // Numbers come back as typed, e.g. "+86 138-0000-0000"; the order forms want the
                // bare digits.
                number = number.replace(" ", "").replace("-", "");
                // Only the +86 prefix is stripped: "+86 138-0000-0000" becomes "+8613800000000"
                // and then "13800000000". Other country prefixes stay.
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                // A contact with no name is listed and returned under its number.
                if (name == null || name.equals("")) {
                    name = number;
                }
                contacts.add(new PhoneItem(name, name, number));
            }
        } finally {
            // Closing in finally frees the cursor even if reading a row throws.
            cursor.close();
        }
    }
}
