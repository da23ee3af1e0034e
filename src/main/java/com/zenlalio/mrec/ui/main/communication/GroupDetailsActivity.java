/*
 * Reads the group from the chat client's local group cache and builds the screen in code, stacked
 * vertically: a name label, a search button, a ding button and the member list. Search opens a
 * separate screen for the same group while this one stays open. Ding ends this screen with result
 * code 8 for its caller.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat group "groupId": its name and members, the search through its messages, and the ding
 * message, which the chat opens on result 8.
 */
public class GroupDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String groupId = getIntent().getStringExtra("groupId");
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        // An id the cache does not know closes the screen at once, before any view is set.
        if (group == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(group.getGroupName());
        Button search = new Button(this);
        search.setText(R.string.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupDetailsActivity.this, GroupSearchMessageActivity.class).putExtra("groupId", groupId));
            }
        });
        Button ding = new Button(this);
        ding.setText(R.string.ding_message);
        ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data intent is attached, so the result code alone carries the choice.
                setResult(8);
                finish();
            }
        });
        List<String> members = new ArrayList<>();
        // The owner goes first, followed by the members in the order getMembers returns them.
        members.add(group.getOwner());
        members.addAll(group.getMembers());
        // Rows are plain user names with no click handling, so the list is display only.
        ListView memberList = new ListView(this);
        memberList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members));
        root.addView(name);
        root.addView(search);
        root.addView(ding);
        root.addView(memberList);
        setContentView(root);
    }
}
