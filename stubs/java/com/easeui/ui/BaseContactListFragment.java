// Stand-in for the contact list screen (com.easeui, a fork of Easemob EaseUI that no registry serves) (EaseContactListFragment renamed): a
// title bar and a search field over the list of the contacts given by setContactsMap. As in the
// app's copy of the fork's layout, a group chats item (group_item) sits above the list, and the list
// area also holds the app's contact tree (contact_recyclerView).
package com.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easeui.adapter.EaseContactAdapter;
import com.easeui.domain.EaseUser;
import com.easeui.widget.EaseTitleBar;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseContactListFragment extends Fragment {
    protected EaseTitleBar titleBar;
    protected ListView listView;
    protected FrameLayout listContainer;
    protected EditText searchInput;
    protected ImageButton clearButton;
    protected List<EaseUser> userList = new ArrayList<>();
    protected EaseContactAdapter adapter;
    protected EaseUser selectedContact;
    protected String selectedUsername;
    private Map<String, EaseUser> contactsMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(getActivity());
        LinearLayout search = new LinearLayout(getActivity());
        searchInput = new EditText(getActivity());
        clearButton = new ImageButton(getActivity());
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(View.INVISIBLE);
        search.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        search.addView(clearButton);
        TextView groups = new TextView(getActivity());
        groups.setId(com.zenlalio.mrec.R.id.group_item);
        groups.setText(com.zenlalio.mrec.R.string.group_chats);
        listContainer = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        listContainer.addView(listView);
        RecyclerView contactTree = new RecyclerView(getActivity());
        contactTree.setId(com.zenlalio.mrec.R.id.contact_recyclerView);
        listContainer.addView(contactTree);
        root.addView(titleBar);
        root.addView(search);
        root.addView(groups);
        root.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        registerListeners();
    }

    /**
     * Empty in this stub, unlike EaseUI, whose contact list filters the contacts as the search
     * text changes and shows the clear button while there is text.
     */
    protected void setupViews() {
    }

    protected void registerListeners() {
        loadUsers();
        adapter = new EaseContactAdapter(getActivity(), 0, userList);
        listView.setAdapter(adapter);
    }

    public void setContactsMap(Map<String, EaseUser> contactsMap) {
        this.contactsMap = contactsMap;
    }

    public void refreshList() {
        loadUsers();
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /** userList becomes the contacts of the map, by initial letter and then nickname. */
    private void loadUsers() {
        // Unlike EaseUI, this stub keeps blacklisted users in the list and puts "#" contacts
        // first, because '#' sorts before 'A'. EaseUI leaves blacklisted users out and sorts "#"
        // contacts last.
        userList.clear();
        userList.addAll(contactsMap.values());
        Collections.sort(userList, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                int byLetter = a.getInitialLetter().compareTo(b.getInitialLetter());
                return byLetter != 0 ? byLetter : a.getNickname().compareTo(b.getNickname());
            }
        });
    }

    protected void moveToBlacklist(String username) {
        try {
            EMClient.getInstance().contactManager().addUserToBlackList(username, false);
            refreshList();
        } catch (HyphenateException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
