/*
 * Lets the user tick contacts to add to a new or existing group and hands the chosen usernames on.
 * onCreate reads the "groupId", "type" and "data" extras and builds the list of existing members.
 * It then merges the stored contacts with the chat client's contact map into a sorted EaseUser
 * list and binds it to a checkbox adapter. The adapter keeps one checked flag per row in
 * checkedStates, and getSelectedUsernames reads those flags when save runs. save either starts
 * AddGroupActivity with the picks (type "1" or "2") or returns them as the activity result, then
 * finishes.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easeui.domain.EaseUser;
import com.easeui.widget.EaseSidebar;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.zenlalio.mrec.ConferenceController;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.main.communication.group.AddGroupActivity;
import com.zenlalio.mrec.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Group pick contacts screen
 *
 */
public class GroupPickContactsActivity extends BaseActivity {
    /**
     * if is creating new group
     */
    protected boolean creatingNew;
    /**
     * Created in onCreate; save and getSelectedUsernames read its checkedStates, so they depend on
     * onCreate having run.
     */
    private ContactPickAdapter contactAdapter;
    /**
     * members already in the group
     */
    private List<String> existingMembers;
    /**
     * Value of the "type" extra. "1" and "2" send the picks to AddGroupActivity. With "2", the
     * "data" usernames also count as existing members, and checked existing members are returned
     * too. Any other value, including null, returns the picks through setResult.
     */
    private String pickType = "";
    /**
     * Usernames from the "data" extra; their rows start checked. Stays null when the extra is
     * absent.
     */
    private List<String> presetUsers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.em_activity_group_pick_contacts, R.color.main_blue, R.color.white, false, false);
        String groupId = getIntent().getStringExtra("groupId");
        pickType = getIntent().getStringExtra("type");
        {
            // The inner block keeps this temp array local, so the later type "2" block can declare
            // its own.
            String[] temp = getIntent().getStringArrayExtra("data");
            if (temp != null) {
                presetUsers = Arrays.asList(temp);
            }
        }
        // A null groupId means a new group is being created. Otherwise the group's members, owner
        // and admins are collected as existing members, whose rows are shown checked and cannot be
        // unchecked.
        if (groupId == null) {
            // create new group
            creatingNew = true;
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            existingMembers = group.getMembers();
            existingMembers.add(group.getOwner());
            existingMembers.addAll(group.getAdminList());
        }
        // The new-group path leaves existingMembers null. An empty list here lets the contains
        // calls in getView and getSelectedUsernames run without a null check.
        if (existingMembers == null) {
            existingMembers = new ArrayList<String>();
        }
        // With type "2", the preset usernames are added to existingMembers, so their rows are
        // forced checked like real members.
        if (pickType != null && pickType.equals("2")) {
            String[] temp = getIntent().getStringArrayExtra("data");
            if (temp != null) {
                existingMembers.addAll(Arrays.asList(temp));
            }
        }
        List<EaseUser> emContacts = new ArrayList<>();
        // Contacts without a mobile are dropped. For the rest, every client contact whose username
        // equals the mobile is added, and the four pseudo entries are skipped. If nothing matches,
        // a new EaseUser is built from the stored full name and avatar. For example, a stored
        // contact with mobile "A" and no client match becomes EaseUser("A") with its full name as
        // nickname.
        List<ContactsBean.DataBeanX.DataBean> dataBeans = ContactsStore.getInstance().contacts;
        for (ContactsBean.DataBeanX.DataBean data : dataBeans) {
            if (data.getUser_mobile() != null) {
                boolean bAdded = false;
                for (EaseUser emUser : ConferenceController.getInstance().getContactMap().values()) {

                    if (!emUser.getUsername().equals("item_new_friends")
                            &
                            !emUser.getUsername().equals("item_groups")
                            &
                            !emUser.getUsername().equals("item_chatroom")
                            &
                            !emUser.getUsername().equals("item_robots")) {
                        if (emUser.getUsername().equals(data.getUser_mobile())) {
                            emContacts.add(emUser);
                            bAdded = true;
                        }
                    }
                }

                if (!bAdded) {
                    EaseUser emNew = new EaseUser(data.getUser_mobile());
                    emNew.setNickname(data.getFull_name());
                    emNew.fullName = data.getFull_name();
                    emNew.setAvatar(data.getUser_avatar());
                    emContacts.add(emNew);
                }
            }
        }

        // Equal getInitialLetter() values are ordered by nickname. An entry whose
        // getInitialLetter() is "#" sorts after every other value.
        Collections.sort(emContacts, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                return compareContacts(lhs, rhs);
            }

            /**
             * compare contacts by initial letter, "#" last, then by nickname
             */
            public int compareContacts(EaseUser lhs, EaseUser rhs) {
                // Same initial letter falls back to comparing nicknames. Different letters: "#" vs
                // "B" returns 1 and "B" vs "#" returns -1, so "#" rows go last; otherwise the
                // letters are compared as strings.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNickname().compareTo(rhs.getNickname());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });

        final ListView listView = (ListView) findViewById(R.id.list);
        contactAdapter = new ContactPickAdapter(this, R.layout.em_row_contact_with_checkbox, emContacts);
        listView.setAdapter(contactAdapter);

        //init side bar
        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        // A row tap toggles the checkbox, and the checked-change listener set in getView then
        // records the new state in checkedStates.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.toggle();
            }

        });

    }

    /**
     * Linked from the layout as a click handler. Each branch passes the same "newmembers" array,
     * and the activity finishes in all cases.
     */
    public void save(View view) {
        List<String> _newmembers = getSelectedUsernames();
        if (pickType != null && pickType.equals("1")) {
            Intent intent = AddGroupActivity.createIntent(this);
            intent.putExtra("newmembers",
                    _newmembers.toArray(new String[_newmembers.size()]));

            startActivity(intent);
        } else
        if (pickType != null &&  pickType.equals("2")) {
            Intent intent = AddGroupActivity.createIntent(this);

            intent.putExtra("newmembers",
                    _newmembers.toArray(new String[_newmembers.size()]));

            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("newmembers",
                _newmembers.toArray(new String[_newmembers.size()])));
        }
        finish();
    }


    /**
     * get selected members
     *
     * @return
     */
    private List<String> getSelectedUsernames() {
        // Walks every position in checkedStates. For example, with existing members {a}, rows a
        // and b checked and type "1", the result is [b]; with type "2" it is [a, b].
        List<String> _newmembers = new ArrayList<String>();
        int len = contactAdapter.checkedStates.length;
        for (int pos = 0; pos < len; pos++) {
            String username = contactAdapter.getItem(pos).getUsername();
            // add if not in old member list
            if (pickType != null && pickType.equals("2")) {
                if (contactAdapter.checkedStates[pos]) {
                    _newmembers.add(username);
                }
            } else {
                if (contactAdapter.checkedStates[pos] && !existingMembers.contains(username)) {
                    _newmembers.add(username);
                }
            }
        }

        return _newmembers;
    }

    public void back(View view) {
        finish();
    }

    /**
     * Adds per-row checkboxes on top of the contact adapter. The checked state lives in
     * checkedStates, indexed by list position, not in the recycled views.
     */
    private class ContactPickAdapter extends com.easeui.adapter.EaseContactAdapter {
        List<EaseUser> contacts = null;

        public ContactPickAdapter(Context context, int resource, List<EaseUser> objects) {
            super(context, resource, objects);
            // One flag per contact, true for preset users and false otherwise until a row is checked.
            checkedStates = new boolean[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                checkedStates[i] = presetUsers != null && presetUsers.contains(objects.get(i).getUsername());
            }
            // Kept so getView can read each position's nickname and avatar directly.
            this.contacts = objects;
        }
        // checked
        private boolean[] checkedStates;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final String username = getItem(position).getUsername();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            final ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            TextView name = (TextView) view.findViewById(R.id.name);
            final EaseUser user = contacts.get(position);
            com.easeui.utils.EaseUserUtils.setUserAvatarUrl(getContext(), user.getAvatar(), avatar);
            name.setText(user.getNickname());
            if (checkBox != null) {
                if(existingMembers != null){
                    existingMembers.contains(username);
                }
                // The new listener is set before the setChecked calls below. Because it replaces
                // the listener a recycled view carried for another row, the initial state updates
                // this position's flag, not the old row's.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //Change the checkbox status
                        if (existingMembers.contains(username)) {
                            checkBox.setChecked(true);
                            isChecked = true;
                        }
                        checkedStates[position] = isChecked;
                    }

                });

                //init member status
                if (existingMembers.contains(username)) {
                    checkBox.setChecked(true);
                    checkedStates[position] = true;
                }
                else {
                    // Preset users start checked and then keep their stored flag, so an earlier
                    // uncheck survives a redraw.
                    if (presetUsers != null && presetUsers.contains(username)) {
                        checkBox.setChecked(checkedStates[position]);
                    } else {
                        checkBox.setChecked(checkedStates[position]);
                    }
                }
            }
            return view;
        }


    }
}
