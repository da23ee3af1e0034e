package com.zenlalio.mrec.ui.main.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.ui.base.BaseActivity;

/**
 * A chat user's profile: the full name from the platform contact "constact" (when known) and the
 * user name "username". Opened from a contact list (any "type" but 1, which is the chat itself),
 * it also offers to chat with the user.
 */
public class UserProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactsBean.DataBeanX.DataBean contact = new Gson().fromJson(getIntent().getStringExtra("constact"), ContactsBean.DataBeanX.DataBean.class);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(contact != null ? contact.getFull_name() : null);
        TextView username = new TextView(this);
        username.setText(getIntent().getStringExtra("username"));
        root.addView(name);
        root.addView(username);
        if (getIntent().getIntExtra("type", 0) != 1) {
            Button chat = new Button(this);
            chat.setId(R.id.send_message);
            chat.setText(R.string.send_message);
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UserProfileActivity.this, ChatActivity.class)
                            .putExtra("userId", getIntent().getStringExtra("username"))
                            .putExtra("constact", getIntent().getStringExtra("constact")));
                    finish();
                }
            });
            root.addView(chat);
        }
        setContentView(root);
    }
}
