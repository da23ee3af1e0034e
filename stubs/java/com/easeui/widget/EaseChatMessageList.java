// Stand-in for EaseChatMessageList (com.easeui, a fork of Easemob EaseUI that no registry serves): the messages of a conversation in time
// order, as custom rows from the row provider or else as plain text rows.
package com.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the list is itself the ListView. In EaseUI, EaseChatMessageList is a layout that
 * wraps a ListView with pull-to-load, so here item listeners go straight on this view.
 */
public class EaseChatMessageList extends ListView {
    private EMConversation conversation;
    private EaseCustomChatRowProvider rowProvider;
    private List<EMMessage> messages = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + (rowProvider != null ? rowProvider.getCustomChatRowTypeCount() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return rowProvider != null ? rowProvider.getCustomChatRowType(getItem(position)) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            if (getItemViewType(position) > 0) {
                return rowProvider.getCustomChatRow(message, position, this).createChatRow(getContext(), message, position, this);
            }
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            String text = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage()
                    : message.getBody() instanceof EMFileMessageBody ? new File(((EMFileMessageBody) message.getBody()).getLocalUrl()).getName() : "";
            row.setText(message.getFrom() + ": " + text);
            return row;
        }
    };

    public EaseChatMessageList(Context context) {
        super(context);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider rowProvider) {
        this.conversation = conversation;
        this.rowProvider = rowProvider;
        setAdapter(adapter);
        refresh();
    }

    /** Reloads the conversation's messages; safe from any thread. */
    public void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                messages = conversation.getAllMessages();
                adapter.notifyDataSetChanged();
            }
        });
    }

    public EMMessage getItem(int position) {
        return messages.get(position);
    }
}
