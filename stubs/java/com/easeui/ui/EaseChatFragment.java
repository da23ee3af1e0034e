// Stand-in for the chat screen EaseChatFragment of the EaseUI fork com.easeui (not served by any
// registry; the fork gives it the peer's contact record from the app). It shows a conversation
// kept by the chat SDK stand-in with a title bar (the group's name in a group chat, else the
// peer's id) and an input menu, and sends text, pictures, videos, files and the ding screen's
// messages into it. Arguments: "chatType" (1 single, 2 group,
// 3 room), "userId" (the peer or group) and "constact" (the peer's contact record as JSON).
package com.easeui.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.easeui.widget.EaseChatInputMenu;
import com.easeui.widget.EaseChatMessageList;
import com.easeui.widget.EaseTitleBar;
import com.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.zenlalio.mrec.comm.entity.ContactsBean;

import java.io.File;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected int chatType;
    protected String toChatUsername;
    protected ContactsBean.DataBeanX.DataBean toChatContact;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EMConversation conversation;
    protected ClipboardManager clipboard;
    protected EMMessage contextMenuMessage;
    protected boolean isMessageListInited;
    protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener =
            new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
                @Override
                public void onClick(int itemId, View view) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onExtendMenuItemClick(itemId, view);
                    }
                }
            };
    private EaseChatFragmentHelper chatFragmentHelper;

    /** Builds the screen; callEnabled says whether calls may be offered from it. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean callEnabled) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(context);
        messageList = new EaseChatMessageList(context);
        inputMenu = new EaseChatInputMenu(context);
        root.addView(titleBar);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        chatType = args.getInt("chatType", 1);
        toChatUsername = args.getString("userId");
        if (args.getString("constact") != null) {
            toChatContact = new Gson().fromJson(args.getString("constact"), ContactsBean.DataBeanX.DataBean.class);
        }
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        registerExtendMenuItem();
        setUpView();
    }

    protected boolean turnOnTyping() {
        return false;
    }

    /**
     * Registers no items in this stub, unlike EaseUI, which adds the take-picture, picture and
     * location items to the extend menu.
     */
    protected void registerExtendMenuItem() {
    }

    protected void setUpView() {
        EMGroup group = chatType == 2 ? EMClient.getInstance().groupManager().getGroup(toChatUsername) : null;
        titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatType == 1) {
                    onEnterToSingleChatDetails();
                } else if (chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
            }
        });
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == 1 ? EMConversation.EMConversationType.Chat
                        : chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom, true);
        conversation.markAllMessagesAsRead();
        messageList.init(conversation, chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleClick(messageList.getItem(position));
                }
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                contextMenuMessage = messageList.getItem(position);
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(contextMenuMessage);
                }
                return true;
            }
        });
        isMessageListInited = true;
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            }
        });
    }

    /** The title bar's right button in a single chat; groups and rooms ask the helper instead. */
    protected void onEnterToSingleChatDetails() {
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    /**
     * This stub always finishes. EaseUI first lets the input menu close an open extend or emoji
     * menu, and in a chat room it also leaves the room.
     */
    public void onBackPressed() {
        getActivity().finish();
    }

    public void inputAtUsername(String username) {
        inputAtUsername(username, true);
    }

    /** Puts "@username " (or "username " without the @) into the text field of a group chat. */
    public void inputAtUsername(String username, boolean autoAddAtSymbol) {
        if (chatType == 1 || username == null || username.equals(EMClient.getInstance().getCurrentUser())) {
            return;
        }
        inputMenu.insertText((autoAddAtSymbol ? "@" : "") + username + " ");
    }

    protected void sendImageMessage(String imagePath) {
        sendFileMessage(EMMessage.Type.IMAGE, new EMFileMessageBody(imagePath));
    }

    /**
     * This stub ignores thumbPath and videoLength. EaseUI builds the video message from the path,
     * the thumbnail and the length.
     */
    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendFileMessage(EMMessage.Type.VIDEO, new EMFileMessageBody(videoPath));
    }

    protected void sendFileByUri(Uri uri) {
        String path = uri.getPath();
        if (path != null && new File(path).exists()) {
            sendFileMessage(EMMessage.Type.FILE, new EMFileMessageBody(path));
        }
    }

    private void sendFileMessage(EMMessage.Type type, EMFileMessageBody body) {
        EMMessage message = EMMessage.createSendMessage(type);
        message.addBody(body);
        message.setTo(toChatUsername);
        sendMessage(message);
    }

    protected void sendMessage(EMMessage message) {
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    /** The ding screen (request 4) hands back the text of a message asking the group for read acknowledgements. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            EMMessage message = EMMessage.createTxtSendMessage(data.getStringExtra("msg"), toChatUsername);
            message.setIsNeedGroupAck(true);
            sendMessage(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        if (isMessageListInited) {
            conversation.markAllMessagesAsRead();
            messageList.refresh();
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    /**
     * Empty in this stub, as is onMessageDelivered, unlike EaseUI, which refreshes the list so
     * that read and delivery marks show.
     */
    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
