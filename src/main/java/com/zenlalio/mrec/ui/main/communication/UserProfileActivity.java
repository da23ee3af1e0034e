package com.zenlalio.mrec.ui.main.communication;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.ui.base.BaseActivity;

/**
 * A chat user's profile: the full name from the platform contact "constact" (when known) and the
 * user name "username".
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
        setContentView(root);
    }
}
