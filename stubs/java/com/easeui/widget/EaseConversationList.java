// Stand-in for EaseConversationList (com.easeui, a fork of Easemob EaseUI that no registry serves): one row per conversation (a group's
// name or the peer's id, the unread count when there are unread messages, and the last message), filterable by what the row shows: the
// group's name for a group conversation, the id otherwise.
package com.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationList extends ListView {
    private List<EMConversation> all = new ArrayList<>();
    private final List<EMConversation> shown = new ArrayList<>();
    private CharSequence filter = "";

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            EMConversation conversation = getItem(position);
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            row.setText(name(conversation)
                    + (unread > 0 ? " (" + unread + ")" : "") + (last != null && last.getBody() instanceof EMTextMessageBody
                    ? ": " + ((EMTextMessageBody) last.getBody()).getMessage() : ""));
            return row;
        }
    };

    public EaseConversationList(Context context) {
        super(context);
    }

    public void init(List<EMConversation> conversations) {
        all = conversations;
        setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        shown.clear();
        for (EMConversation conversation : all) {
            if (name(conversation).contains(filter)) {
                shown.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The group's name for a group conversation, the id otherwise. */
    private static String name(EMConversation conversation) {
        EMGroup group = conversation.isGroup() ? EMClient.getInstance().groupManager().getGroup(conversation.conversationId()) : null;
        return group != null ? group.getGroupName() : conversation.conversationId();
    }

    /** Shows only the conversations whose shown name contains the text. */
    public void filter(CharSequence text) {
        filter = text.toString();
        refresh();
    }

    public EMConversation getItem(int position) {
        return position < shown.size() ? shown.get(position) : null;
    }
}
