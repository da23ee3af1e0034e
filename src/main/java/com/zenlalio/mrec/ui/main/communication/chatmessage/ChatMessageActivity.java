package com.zenlalio.mrec.ui.main.communication.chatmessage;

import android.content.Context;
import android.content.Intent;

import com.zenlalio.mrec.ui.main.communication.UserProfileActivity;

/**
 * The details of a single chat: the peer ("username", "constact") shown as in its profile.
 */
public class ChatMessageActivity extends UserProfileActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ChatMessageActivity.class);
    }
}
