/*
 * Shows the contact directory as a tree in a RecyclerView, while keeping the base class's flat
 * contact list for its context menu and deletion. setupViews builds the header shortcuts, the
 * loading indicator and the tree adapter over the shared ContactsStore contacts. Typing in the
 * search box runs searchContacts, which gathers name matches, their ancestors and their subtrees,
 * and gives that subset to the adapter. registerListeners subscribes to contact sync, contact
 * refresh and account info events, each of which re-runs refreshList on the UI thread, and
 * onDestroy unsubscribes them. refreshList merges store names and avatars into the chat user map
 * and re-applies any active search filter.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.easeui.domain.EaseUser;
import com.easeui.ui.BaseContactListFragment;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.NetUtils;
import com.zenlalio.mrec.ConferenceController;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.main.communication.db.ContactsAdapter;
import com.zenlalio.mrec.ui.main.communication.db.ContactsDao;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.tree.TreeNode;
import com.zenlalio.mrec.ui.view.adapter.ContactTreeAdapter;
import com.zenlalio.mrec.ui.view.widget.ContactItemView;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends BaseContactListFragment implements ContactTreeAdapter.ContactItemListener {

    private static final String TAG = "e";

    /**
     * Placeholder added to listContainer in setupViews; it is hidden once a sync is reported done
     * or finishes, and shown while the controller is still syncing.
     */
    private View loadingView;
    /**
     * Created lazily in refreshList; its row count decides whether the application header item
     * shows its unread badge.
     */
    private ContactsAdapter contactDao;
    private ContactItemView applicationItem;
    private ContactSyncListener contactSyncListener;
    private ContactInfoSyncListener contactInfoSyncListener;
    private ContactRefreshListener contactRefreshListener;
    private RecyclerView contactRecyclerView ;


    /**
     * Uses getView(), so the fragment's view must already exist when this runs.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void setupViews() {
        super.setupViews();


        // Inflated with a null parent and handled by one shared listener for every shortcut,
        // although only the application and group items open a screen.
        final View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.em_contacts_header, null);
        HeaderClickListener headerListener = new HeaderClickListener();

        applicationItem = (ContactItemView) headerView.findViewById(R.id.application_item);
        applicationItem.setOnClickListener(headerListener);
        headerView.findViewById(R.id.group_item).setOnClickListener(headerListener);
        headerView.findViewById(R.id.chat_room_item).setOnClickListener(headerListener);
        headerView.findViewById(R.id.robot_item).setOnClickListener(headerListener);
        headerView.findViewById(R.id.conference_item).setOnClickListener(headerListener);

        // The same ids may also exist directly in the fragment layout, so they are wired too when
        // found; a missing view is skipped.
        if (getView().findViewById(R.id.application_item) != null) {
            getView().findViewById(R.id.application_item).setOnClickListener(headerListener);
        }

        // 添加对群组的点击事件
        if (getView().findViewById(R.id.group_item) != null) {
            getView().findViewById(R.id.group_item).setOnClickListener(headerListener);
        }
        // The header goes onto the base list view, which refreshList hides whenever it is visible.
        listView.addHeaderView(headerView);

        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_layout_loading_data, null);
        listContainer.addView(loadingView);

        // 注册上下文菜单
        registerForContextMenu(listView);

        contactRecyclerView = (RecyclerView) getView().findViewById(R.id.contact_recyclerView);

        try {
            // The tree adapter starts from the full shared contact list. If construction throws
            // IllegalAccessException, contactAdapter stays null and the recycler view gets no
            // adapter.
            contactAdapter = new ContactTreeAdapter(getActivity(), ContactsStore.getInstance().contacts, 2, 0);
            contactAdapter.setItemListener(ContactsFragment.this);
            contactRecyclerView.setAdapter(contactAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        ListDividerDecoration divider = new ListDividerDecoration(getActivity());
        contactRecyclerView.addItemDecoration(divider);
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Each keystroke recomputes the subset from the full store rather than narrowing the
        // previous result, so deleting characters widens the list again.
        searchInput.addTextChangedListener(new TextWatcher() {

            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty string matches every contact because indexOf("") returns 0, so clearing
                // the box brings back the whole tree, deduplicated.
                ArrayList<ContactsBean.DataBeanX.DataBean> tmpContactBeanList = searchContacts(s.toString());

                try {
                    contactAdapter.setFilterText(s.toString());
                    contactAdapter.setContacts(tmpContactBeanList);
                    contactAdapter.reloadData();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The clear button is visible only while there is text; INVISIBLE keeps its space
                // in the layout.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



    }

    private ContactTreeAdapter contactAdapter = null;

    private List<TreeNode> userTreeItems = null;

    public ContactsFragment() {

    }

    /**
     * Walks upward from dataBean. The first entry whose id equals its group_id or parent_id is
     * taken as the parent, that parent's own ancestors are collected recursively, and the parent
     * is appended after them, so the list runs root first. Example: root A, B with parent_id A,
     * and user C with group_id B give [A, B]. An entry with neither id set, or whose parent is
     * absent, gives an empty list.
     */
    public ArrayList<ContactsBean.DataBeanX.DataBean> findAncestors(ArrayList<ContactsBean.DataBeanX.DataBean> allDatas, ContactsBean.DataBeanX.DataBean dataBean) {
        ArrayList<ContactsBean.DataBeanX.DataBean> ancestorList = new ArrayList<>();


        for (ContactsBean.DataBeanX.DataBean item : allDatas) {
            // The loop stops at the first matching item in list order, whichever of the two fields
            // matched.
            if ((dataBean.getGroup_id() != null && item.getId().equals(dataBean.getGroup_id())) ||
                    (dataBean.getParent_id() != null && item.getId().equals(dataBean.getParent_id()))) {
                List<ContactsBean.DataBeanX.DataBean> ancestors = findAncestors(allDatas, item);
                ancestorList.addAll(ancestors);
                ancestorList.add(item);
                break;
            }
        }

        return ancestorList;
    }


    /**
     * Collects dataBean itself plus its subtree. Entries whose parent_id is dataBean's id are
     * expanded recursively, and each child is added by the recursion's own id match. Entries whose
     * group_id is dataBean's id are added without further descent. Example: D, S with parent_id D,
     * and U with group_id S give D, S and U, in the order they appear in allDatas.
     */
    public ArrayList<ContactsBean.DataBeanX.DataBean> findDescendants(ArrayList<ContactsBean.DataBeanX.DataBean> allDatas, ContactsBean.DataBeanX.DataBean dataBean) {
        ArrayList<ContactsBean.DataBeanX.DataBean> descendantList = new ArrayList<>();

        for (ContactsBean.DataBeanX.DataBean item : allDatas) {
            // The branches are exclusive, so an entry linked by parent_id is never also added
            // through the group_id branch at this level.
            if (item.getParent_id() != null && item.getParent_id().equals(dataBean.getId())) {
                List<ContactsBean.DataBeanX.DataBean> descendant = findDescendants(allDatas, item);
                descendantList.addAll(descendant);
            } else if (item.getGroup_id() != null && item.getGroup_id().equals(dataBean.getId())) {
                descendantList.add(item);
            } else if (item.getId().equals(dataBean.getId())) {
                descendantList.add(item);
            }
        }

        return descendantList;
    }


    /**
     * Builds the filtered tree in three passes: substring match, expansion to ancestors and
     * subtrees, then removal of duplicates by id. Matching is case-sensitive because it uses
     * indexOf.
     */
    public ArrayList<ContactsBean.DataBeanX.DataBean> searchContacts(String name) {
        ArrayList<ContactsBean.DataBeanX.DataBean> tmpDataList = new ArrayList<>();

        // 遍历所有联系人，找出来所有匹配的联系人
        for (ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
            // An entry that matches on both full name and name is added twice here; the last pass
            // removes the repeat.
            if (contact.getFull_name() != null && contact.getFull_name().indexOf(name) >= 0) {
                tmpDataList.add(contact);
            }
            if (contact.getName() != null && contact.getName().indexOf(name) >= 0) {
                tmpDataList.add(contact);
            }
        }


        ArrayList<ContactsBean.DataBeanX.DataBean> filteredDataList = new ArrayList<>();

        // 遍历所有子联系人，找到所有父联系人
        for (ContactsBean.DataBeanX.DataBean item : tmpDataList) {
            List<ContactsBean.DataBeanX.DataBean> ancestors = findAncestors(ContactsStore.getInstance().contacts, item);
            filteredDataList.addAll(ancestors);

            // Entries with a non-empty name bring their whole subtree, so a match on such a node
            // shows everything under it. Entries with no name are added alone; for example, a
            // match on full_name only, with an empty name, adds just that entry.
            if (item.getName() != null && item.getName().length() != 0) {
                List<ContactsBean.DataBeanX.DataBean> descendants = findDescendants(ContactsStore.getInstance().contacts, item);
                filteredDataList.addAll(descendants);
            } else {
                filteredDataList.add(item);
            }
        }


        // Keeps the first occurrence of each id and preserves order, so ancestors queued earlier
        // stay ahead of their children. The nested scan is quadratic in the result size.
        ArrayList<ContactsBean.DataBeanX.DataBean> normalizedList = new ArrayList<>();

        for (ContactsBean.DataBeanX.DataBean item : filteredDataList) {
            boolean isFound = false;

            for (ContactsBean.DataBeanX.DataBean normalized : normalizedList) {
                if (normalized.getId().equals(item.getId())) {
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                normalizedList.add(item);
            }
        }

        return normalizedList;
    }

    /**
     * Rebuilds both views: the flat base list from the chat contact map and the tree from
     * ContactsStore. The three state listeners call it on the UI thread.
     */
    @Override
    public void refreshList() {
        Map<String, EaseUser> mContactMap = ConferenceController.getInstance().getContactMap();

        //从数据库获取头像和账号信息
        if (mContactMap instanceof Hashtable<?, ?>) {
            // Hashtable.clone copies the table but not the EaseUser values, so the name and avatar
            // set below also show in the controller's own map.
            mContactMap = (Map<String, EaseUser>) ((Hashtable<String, EaseUser>) mContactMap).clone();
            Iterator<ContactsBean.DataBeanX.DataBean> iterator = ContactsStore.getInstance().contacts.iterator();
            while (iterator.hasNext()) {
                ContactsBean.DataBeanX.DataBean bean = iterator.next();
                // Store entries are matched to chat users by user_mobile used as the map key;
                // entries without it are skipped.
                if (bean.getUser_mobile() != null) {
                    EaseUser user = mContactMap.get(bean.getUser_mobile());
                    if (user != null) {
                        user.fullName = bean.getFull_name();
                        user.setNickname(bean.getFull_name());
                        user.setAvatar(bean.getUser_avatar());
                    }
                }
            }
        }

        setContactsMap(mContactMap);

        super.refreshList();

        if (contactDao == null) {
            contactDao = new ContactsAdapter(getActivity());
        }
        // Any row in the local table marks the application header item as unread.
        if (contactDao.getCount() > 0) {
            applicationItem.showUnread();
        } else {
            applicationItem.hideUnread();
        }
        // The flat list is kept hidden after each base refresh, so only the tree is on screen.
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }

        // Re-applies the current search, so a background refresh does not replace a filtered view
        // with the full list.
        String filterText = searchInput.getText().toString();
        contactAdapter.replaceContacts(filterText.length() > 0 ? searchContacts(filterText) : ContactsStore.getInstance().contacts);


    }

    @Override
    protected void registerListeners() {
        titleBar.setVisibility(View.GONE);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddContactActivity.class));
                NetUtils.hasDataConnection(getActivity());
            }
        });

        // As in refreshList, a Hashtable map is cloned before it is handed to the base list, but
        // it is not enriched here.
        Map<String, EaseUser> mContactMap = ConferenceController.getInstance().getContactMap();
        if (mContactMap instanceof Hashtable<?, ?>) {
            mContactMap = (Map<String, EaseUser>) ((Hashtable<String, EaseUser>) mContactMap).clone();
        }
        setContactsMap(mContactMap);
        super.registerListeners();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on the header row yields null from getItemAtPosition and is ignored by the
                // null check.
                EaseUser user = (EaseUser) listView.getItemAtPosition(position);
                if (user != null) {
                    String username = user.getUsername();
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    intent.putExtra("username", username);
                    // The user is passed both as a username and as Gson JSON, so the profile
                    // screen can rebuild it.
                    intent.putExtra("user", new Gson().toJson(user));
                    startActivity(intent);
                }
            }
        });


        titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddContactActivity.class));
            }
        });


        contactSyncListener = new ContactSyncListener();
        ConferenceController.getInstance().addContactSyncListener(contactSyncListener);

        contactRefreshListener = new ContactRefreshListener();
        ConferenceController.getInstance().addContactRefreshListener(contactRefreshListener);

        contactInfoSyncListener = new ContactInfoSyncListener();
        MrecApp.getInstance().getAccountManager().addListener(contactInfoSyncListener);
        // If the controller is neither done nor syncing, the loading view keeps its current
        // visibility.
        if (ConferenceController.getInstance().isSyncDone()) {
            loadingView.setVisibility(View.GONE);
        } else if (ConferenceController.getInstance().isSyncing()) {
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sync callbacks may arrive off the UI thread, so UI work is posted with runOnUiThread. Both
     * outcomes hide the loading view; success triggers refreshList and failure shows a long toast.
     */
    class ContactSyncListener implements MrecApp.StateListener {
        @Override
        public void onStateChanged(final boolean success) {
            EMLog.d(TAG, "on contact list sync success:" + success);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (success) {
                                loadingView.setVisibility(View.GONE);
                                refreshList();
                            } else {
                                String s1 = getResources().getString(R.string.get_failed_please_check);
                                Toast.makeText(getActivity(), s1, Toast.LENGTH_LONG).show();
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Fires on account info changes. It hides the loading view either way and refreshes on
     * success, so newly fetched names and avatars reach the list.
     */
    class ContactInfoSyncListener implements MrecApp.StateListener {
        @Override
        public void onStateChanged(final boolean success) {
            EMLog.d(TAG, "on contactinfo list sync success:" + success);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        refreshList();
                    }
                }
            });

        }
    }

    /**
     * Refreshes on every event, whatever the success flag says.
     */
    class ContactRefreshListener implements MrecApp.StateListener {
        @Override
        public void onStateChanged(final boolean success) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });

        }
    }


    /**
     * Removes the three listeners added in registerListeners, so the controller and account
     * manager stop calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contactSyncListener != null) {
            ConferenceController.getInstance().removeContactSyncListener(contactSyncListener);
            contactSyncListener = null;
        }
        if (contactRefreshListener != null) {
            ConferenceController.getInstance().removeContactRefreshListener(contactRefreshListener);
        }
        if (contactInfoSyncListener != null) {
            MrecApp.getInstance().getAccountManager().removeListener(contactInfoSyncListener);
        }
    }

    /**
     * Only the application and group items open a screen; other header items fall to the default
     * branch and do nothing.
     */
    protected class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.application_item:
                    intent = new Intent(getActivity(), NewFriendsMsgActivity.class);
                    startActivity(intent);
                    break;
                case R.id.group_item:
                    intent = new Intent(getActivity(), GroupsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only entries with no parent_id open a profile. The contact goes as JSON under the "constact"
     * key, with user_mobile as the username.
     */
    @Override
    public void onItemLongClick(View view, ContactsBean.DataBeanX.DataBean item) {
        LogHelper.logError("bean: " + item + ", bean.getUser_mobile(): " + item.getUser_mobile());

        if (item.getParent_id() == null) {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("username", item.getUser_mobile());
            intent.putExtra("constact", new Gson().toJson(item));
            startActivity(intent);
        }

    }

    @Override
    public void onItemClick2(View view, ContactsBean.DataBeanX.DataBean item) {

    }


    /**
     * Records the long-pressed list user and username in the base class fields that
     * onContextItemSelected reads later.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        selectedContact = (EaseUser) listView.getItemAtPosition(position);
        selectedUsername = selectedContact.getUsername();
        getActivity().getMenuInflater().inflate(R.menu.em_context_contact_list, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // deleteContact runs the server delete on a worker thread, while the local row is removed
        // right away on the UI thread, before that call finishes. Exceptions are printed and the
        // item still counts as handled.
        if (item.getItemId() == R.id.delete_contact) {

            try {
                // 删除此联系人
                deleteContact(selectedContact);
                ContactsAdapter dao = new ContactsAdapter(getActivity());
                dao.deleteByName(selectedContact.getUsername());
            } catch (Exception e) {
                e.printStackTrace();

            }
            return true;
        } else if (item.getItemId() == R.id.add_to_blacklist) {
            moveToBlacklist(selectedUsername);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除联系人
     */
    public void deleteContact(final EaseUser tobeDeleteUser) {
        // The dialog cannot be dismissed by tapping outside; the worker thread's success and
        // failure paths close it.
        String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The order is server first, then local db, then the controller map, so an exception from
        // the server call skips both local removals.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().deleteContact(tobeDeleteUser.getUsername());
                    // 删除db和内存中此用户的数据
                    ContactsDao dao = new ContactsDao(getActivity());
                    dao.deleteContact(tobeDeleteUser.getUsername());
                    ConferenceController.getInstance().getContactMap().remove(tobeDeleteUser.getUsername());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // List and adapter changes are made back on the UI thread.
                            userList.remove(tobeDeleteUser);
                            adapter.refresh();

                        }
                    });
                } catch (final Exception e) {
                    // If the fragment was detached meanwhile, getActivity() returns null and the
                    // failure is dropped without a toast.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // The exception message is appended directly to the failure text.
                            Toast.makeText(activity, st2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        }).start();

    }

}
