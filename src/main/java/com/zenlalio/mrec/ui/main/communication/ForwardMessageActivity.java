/*
 * Looks up the message by id in the chat client's local store and lists every platform contact
 * that has a mobile number. A tap sends a new text message with the same text to that number, then
 * opens the chat with it. The contact's mobile number serves as the chat user name throughout.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the text message "forward_msg_id" to a contact picked from the platform contacts, then
 * opens the chat with that contact.
 */
public class ForwardMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EMMessage message = EMClient.getInstance().chatManager().getMessage(getIntent().getStringExtra("forward_msg_id"));
        final List<String> usernames = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Contacts without a mobile number are skipped, which keeps usernames and names
        // index-aligned with the list rows. A contact with no full name shows its number instead.
        for (ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
            if (contact.getUser_mobile() != null) {
                usernames.add(contact.getUser_mobile());
                names.add(contact.getFull_name() != null ? contact.getFull_name() : contact.getUser_mobile());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String to = usernames.get(position);
                // A missing message or a non-text body sends nothing, yet the chat with the picked
                // contact still opens.
                if (message != null && message.getBody() instanceof EMTextMessageBody) {
                    EMClient.getInstance().chatManager().sendMessage(
                            EMMessage.createTxtSendMessage(((EMTextMessageBody) message.getBody()).getMessage(), to));
                }
                // Only "userId" is passed, so the chat gets no "constact" extra.
                startActivity(new Intent(ForwardMessageActivity.this, ChatActivity.class).putExtra("userId", to));
                finish();
            }
        });
        setContentView(listView);
    }
}
