/*
 * Lays out the row as a single TextView holding the message text, placed at the start for received
 * messages and at the end for sent ones.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * A voice or video call record in the chat: its text, on the sender's side.
 */
public class ChatRowVoiceCall extends EaseChatRow {

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        setGravity(message.direct() == EMMessage.Direct.RECEIVE ? Gravity.START : Gravity.END);
        TextView text = new TextView(context);
        // The body is cast to a text body, so call records must arrive as text messages.
        text.setText(((EMTextMessageBody) message.getBody()).getMessage());
        addView(text);
    }
}
