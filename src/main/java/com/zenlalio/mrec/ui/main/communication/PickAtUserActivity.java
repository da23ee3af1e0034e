/*
 * Lists the group's owner and members from the chat client's local group cache, minus the
 * signed-in user, and returns the tapped name.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.zenlalio.mrec.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a member of the group "groupId" to mention; returns RESULT_OK with "username".
 */
public class PickAtUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EMGroup group = EMClient.getInstance().groupManager().getGroup(getIntent().getStringExtra("groupId"));
        final List<String> members = new ArrayList<>();
        // An unknown group leaves the list empty, so there is no row to tap and no result is set.
        if (group != null) {
            members.add(group.getOwner());
            members.addAll(group.getMembers());
            // List.remove(Object) drops only the first equal entry, so the current user is removed
            // once, whether listed as owner or as member.
            members.remove(EMClient.getInstance().getCurrentUser());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned name is the entry at the tapped position; it matches the row
                // because the adapter shows this same list.
                setResult(RESULT_OK, new Intent().putExtra("username", members.get(position)));
                finish();
            }
        });
        setContentView(listView);
    }
}
