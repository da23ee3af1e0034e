/*
 * Shows the recall notice as one TextView holding the message text, centered horizontally whatever
 * the message direction.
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
 * The notice left where a message was recalled, in the middle of the chat.
 */
public class EaseChatRowRecall extends EaseChatRow {

    public EaseChatRowRecall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(context);
        // The body is cast to a text body, so the notice must be sent as a text message.
        text.setText(((EMTextMessageBody) message.getBody()).getMessage());
        addView(text);
    }
}
