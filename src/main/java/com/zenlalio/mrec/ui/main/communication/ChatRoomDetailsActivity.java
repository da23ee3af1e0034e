/*
 * Shows the chat room id from the "roomId" extra as the whole screen, in a single TextView built
 * in code with no layout resource.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.os.Bundle;
import android.widget.TextView;

import com.zenlalio.mrec.ui.base.BaseActivity;

/**
 * The chat room "roomId": its id.
 */
public class ChatRoomDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView roomId = new TextView(this);
        roomId.setText(getIntent().getStringExtra("roomId"));
        setContentView(roomId);
    }
}
