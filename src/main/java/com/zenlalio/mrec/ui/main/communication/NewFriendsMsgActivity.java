/*
 * Shows every key stored in the invite_messages preferences, read through ContactsAdapter, as a
 * plain list with no click handling.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.main.communication.db.ContactsAdapter;

import java.util.ArrayList;

/**
 * The friend requests not yet answered, by the requesting user's name.
 */
public class NewFriendsMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(new ContactsAdapter(this).getUsernames())));
        setContentView(listView);
    }
}
