// Stand-in for EaseChatRowPresenter (com.easeui, a fork of Easemob EaseUI that no registry serves): builds a chat row for a message and
// handles taps on it.
package com.easeui.widget.presenter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRowPresenter {

    public EaseChatRow createChatRow(Context context, final EMMessage message, int position, BaseAdapter adapter) {
        EaseChatRow row = onCreateChatRow(context, message, position, adapter);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBubbleClick(message);
            }
        });
        return row;
    }

    protected abstract EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter);

    public void onBubbleClick(EMMessage message) {
    }
}
