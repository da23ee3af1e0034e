// Stand-in for the conversation list screen (com.easeui, a fork of Easemob EaseUI that no registry serves) (EaseConversationListFragment
// renamed): a search field over the list of conversations kept by the chat SDK stand-in.
package com.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easeui.widget.EaseConversationList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseConversationListFragment extends Fragment {
    protected List<EMConversation> conversations = new ArrayList<>();
    protected EaseConversationList conversationList;
    protected FrameLayout listContainer;
    protected EditText searchInput;
    protected ImageButton clearButton;
    protected TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout search = new LinearLayout(getActivity());
        searchInput = new EditText(getActivity());
        clearButton = new ImageButton(getActivity());
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(View.INVISIBLE);
        search.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        search.addView(clearButton);
        listContainer = new FrameLayout(getActivity());
        conversationList = new EaseConversationList(getActivity());
        emptyView = new TextView(getActivity());
        listContainer.addView(conversationList);
        listContainer.addView(emptyView);
        root.addView(search);
        root.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        setupListeners();
    }

    /**
     * Empty in this stub, unlike EaseUI, whose conversation list runs its filter as the search
     * text changes and shows the clear button while there is text. Nothing here calls applyFilter.
     */
    protected void setupViews() {
    }

    protected void setupListeners() {
        conversations.clear();
        conversations.addAll(loadConversations());
        conversationList.init(conversations);
    }

    /** Shows the reason the chat server cannot be reached; the subclass says it. */
    protected void updateErrorText() {
    }

    /** The conversations holding messages, the latest first. */
    protected List<EMConversation> loadConversations() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }

    protected void applyFilter() {
        conversationList.filter(searchInput.getText());
    }

    public void refreshList() {
        conversations.clear();
        conversations.addAll(loadConversations());
        conversationList.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }
}
