/*
 * Lists chat conversations and opens the chat screen for a tapped row or for the newest joined
 * group. It passes the chat type and, for one-to-one chats, the matching ContactsStore contact as
 * JSON. setupViews adds a connection error banner and wires search filtering. setupListeners
 * registers the context menu, whose handler deletes a conversation, optionally with its messages,
 * then refreshes this list and the main screen. updateErrorText picks the banner text by network
 * state.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easeui.helper.ChatDbManager;
import com.easeui.helper.GroupConversationHelper;
import com.easeui.ui.BaseConversationListFragment;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.util.NetUtils;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.ui.main.communication.db.ContactsAdapter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.Iterator;
import java.util.List;

public class ConversationListFragment extends BaseConversationListFragment {

    /**
     * Text view inside the error banner added in setupViews; updateErrorText sets its message.
     */
    private TextView connectErrorView;

    /**
     * 进入聊天页面
     */
    public void openChat() {
        // Reloads the conversations and then opens the chat of the group just created, the last
        // of the joined groups.
        conversations.clear();
        conversations.addAll(loadConversations());
        conversationList.refresh();
        // The last group returned by getAllGroups is the target; an empty group list makes
        // groups.get throw IndexOutOfBoundsException.
        List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
        // Passing true creates the conversation if the group has none yet, so a group with no
        // messages still opens.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groups.get(groups.size() - 1).getGroupId(), EMConversation.EMConversationType.GroupChat, true);
        String username = conversation.conversationId();
        // A chat whose id equals the current user is refused with a short toast.
        if (username.equals(EMClient.getInstance().getCurrentUser()))
            Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
        else {
            // 进入聊天页面
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // chatType 3 marks a chat room and 2 a group; a single chat sets no chatType extra.
            if (conversation.isGroup()) {
                if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                    intent.putExtra("chatType", 3);
                } else {
                    intent.putExtra("chatType", 2);

                }

            } else {
                // it's single chat
                if (ContactsStore.getInstance().contacts.size() > 0) {
                    Iterator<ContactsBean.DataBeanX.DataBean> iterator = ContactsStore.getInstance().contacts.iterator();
                    while (iterator.hasNext()) {
                        ContactsBean.DataBeanX.DataBean bean = iterator.next();
                        // Contacts are matched by a user_mobile equal to the conversation id; when
                        // none matches, only userId is sent.
                        if (bean.getUser_mobile() != null && bean.getUser_mobile().equals(username)) {
                            intent.putExtra("constact", new Gson().toJson(bean));
                            break;
                        }
                    }

                }
            }
            // userId is set for every chat type.
            intent.putExtra("userId", username);
            startActivity(intent);
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Inflated without a parent and appended to the list container; connectErrorView is looked
        // up inside it.
        LinearLayout errorItemContainer = (LinearLayout) View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        listContainer.addView(errorItemContainer);
        connectErrorView = (TextView) errorItemContainer.findViewById(R.id.tv_connect_errormsg);

        searchInput.addTextChangedListener(new TextWatcher() {

            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including an empty string, is passed to the list's own filter.
                conversationList.filter(s);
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

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text already fires onTextChanged, and applyFilter then runs as
                // well.
                searchInput.getText().clear();
                applyFilter();
            }
        });
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The empty view is hidden right after the base setup.
        emptyView.setVisibility(View.GONE);
        registerForContextMenu(conversationList);

        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LogHelper.logError("onItemClick : position: " + position);

                // Handles a tapped row the same way openChat handles the newest group: chat type,
                // then contact lookup for single chats.
                EMConversation conversation = conversationList.getItem(position);
                String username = conversation.conversationId();
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
                    // 进入聊天页面
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    if (conversation.isGroup()) {
                        if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                            intent.putExtra("chatType", 3);
                        } else {
                            intent.putExtra("chatType", 2);

                        }

                    } else {
                        // it's single chat
                        if (ContactsStore.getInstance().contacts.size() > 0) {
                            Iterator<ContactsBean.DataBeanX.DataBean> iterator = ContactsStore.getInstance().contacts.iterator();
                            while (iterator.hasNext()) {
                                ContactsBean.DataBeanX.DataBean db = iterator.next();
                                LogHelper.logError("db111111: " + db + ", " + db.getId());
                                if (db.getUser_mobile() != null && db.getUser_mobile().equals(username)) {
                                    intent.putExtra("constact", new Gson().toJson(db));
                                    break;
                                }
                            }
                        }
                    }
                    intent.putExtra("userId", username);
                    startActivity(intent);
                }
            }
        });

        super.setupListeners();

        LogHelper.logError("setUpView");
    }

    /**
     * With a network present, the message points to the chat server connection; otherwise it
     * points to the device network.
     */
    @Override
    protected void updateErrorText() {
        super.updateErrorText();
        if (NetUtils.hasNetwork(getActivity())) {
            connectErrorView.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            connectErrorView.setText(R.string.the_current_network);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only inflates the menu; the pressed position is read later from the item's menu info.
        getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A menu item other than the two delete entries leaves deleteMessage false and still
        // deletes the conversation.
        boolean deleteMessage = false;
        if (item.getItemId() == R.id.delete_message) {
            deleteMessage = true;
        } else if (item.getItemId() == R.id.delete_conversation) {
            deleteMessage = false;
        }
        EMConversation tobeDeleteCons = conversationList.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        // 删除此会话
        if (tobeDeleteCons == null) {
            return true;
        }
        // Group conversations are also removed from GroupConversationHelper before the chat
        // manager call.
        if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
            GroupConversationHelper.getInstance().removeGroup(tobeDeleteCons.conversationId());
        }
        try {
            // The flag decides whether the SDK drops the stored messages too. The local row keyed
            // by the conversation id is removed either way, and ChatDbManager entries are removed
            // only when messages are deleted.
            EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.conversationId(), deleteMessage);
            ContactsAdapter dao = new ContactsAdapter(getActivity());
            dao.deleteByName(tobeDeleteCons.conversationId());
            if (deleteMessage) {  //删除消息，及入库的消息
                ChatDbManager.getInstance().delete(tobeDeleteCons);
            }
        } catch (Exception e) {
            // A failure is only printed; the list and the main screen still refresh afterwards.
            e.printStackTrace();
        }
        refreshList();

        ((MainActivity) getActivity()).refreshPresenter();

        return true;
    }

}
