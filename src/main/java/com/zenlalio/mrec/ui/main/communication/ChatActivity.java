package com.zenlalio.mrec.ui.main.communication;

import android.os.Bundle;

import com.zenlalio.mrec.ui.base.BaseActivity;

/**
 * The chat screen: holds a ChatFragment, which reads "userId", "chatType" and "constact" from the
 * starting intent's extras.
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
        }
    }
}
