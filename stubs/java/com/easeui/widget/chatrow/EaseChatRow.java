// Stand-in for EaseChatRow (com.easeui, a fork of Easemob EaseUI that no registry serves): the view of one message in the chat list, for
// custom rows to build on.
package com.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

public class EaseChatRow extends LinearLayout {
    protected final Context context;
    protected final EMMessage message;
    protected final int position;
    protected final BaseAdapter adapter;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
    }
}
