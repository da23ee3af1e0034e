/*
 * Chat screen built on the EaseUI chat fragment. setUpView registers this fragment as its own
 * helper and decides whether the chat is a robot chat before the base setup runs. The title bar,
 * emoji menu, "@" watcher and extra input-menu items are then added. Activities started from here
 * return under request codes 11 to 15 and 120, and onActivityResult turns those results into
 * sends, copies, deletes, forwards, recalls and @-mentions. ChatRowTypes maps text messages to
 * custom rows. EventBus registration spans onCreateView to onDestroy so a CallIdleEvent can
 * refresh the list.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easeui.domain.EaseUser;
import com.easeui.ui.EaseDingMsgSendActivity;
import com.easeui.helper.ChatDbManager;
import com.easeui.ui.EaseChatFragment;
import com.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easeui.widget.presenter.EaseChatRowPresenter;
import com.easeui.widget.emojicon.EaseEmojiconMenu;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.PathUtil;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.ui.main.call.CallEvents;
import com.zenlalio.mrec.ui.main.call.CallIdleEvent;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.main.communication.chatmessage.ChatMessageActivity;
import com.zenlalio.mrec.ui.main.communication.domain.BigExpressionProvider;
import com.zenlalio.mrec.ui.main.communication.domain.RobotUser;
import com.zenlalio.mrec.ui.main.communication.fileselect.YFileSelectActivity;
import com.zenlalio.mrec.ui.view.widget.ConferenceInviteChatRowProvider;
import com.zenlalio.mrec.ui.view.widget.ConferenceJoinChatRowProvider;
import com.zenlalio.mrec.ui.view.widget.RecallChatRowProvider;
import com.zenlalio.mrec.ui.view.widget.VoiceCallChatRowProvider;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话消息Fragment
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Set to true only in setUpView(), when chatType is 1 and toChatUsername is a key of the robot-user map. Nothing in
     * this class resets it. onSetMessageAttributes copies it onto outgoing messages.
     */
    private boolean robotChat = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is undone only in onDestroy, not when the view is torn down, so events can
        // arrive while no view exists; onCallDestroy guards for that with isMessageListInited.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The guard keeps EventBus from registering this fragment twice when the view is rebuilt,
        // since EventBus throws on a second register. The last argument is true only when calls
        // are enabled in settings and chatType is not 3.
        return super.onCreateView(inflater, container, savedInstanceState, MrecApp.getInstance().getSettings().isCallEnabled() && chatType != 3);
    }


    /**
     * Returns the app-wide robot setting, so typing is switched on or off the same way for every
     * conversation, whatever its chatType or robotChat value.
     */
    @Override
    protected boolean turnOnTyping() {
        return MrecApp.getInstance().getSettings().isRobotEnabled();
    }

    /**
     * Opens ChatMessageActivity for a one-to-one chat, passing the peer's username and the whole
     * contact as a JSON string.
     */
    @Override
    protected void onEnterToSingleChatDetails() {
        Intent intent = ChatMessageActivity.newIntent(getActivity());
        intent.putExtra("username", toChatUsername);
        Gson gson = new Gson();
        // Gson writes a null toChatContact as the JSON text "null", so the extra is always present. Both extra
        // keys are spelled exactly as they are here.
        String constact = gson.toJson(toChatContact);
        intent.putExtra("constact", constact);
        startActivity(intent);
    }


    @Override
    protected void setUpView() {
        // robotChat is decided before super.setUpView() runs. It stays false unless chatType is 1 and the map
        // is non-null and contains toChatUsername.
        setChatFragmentHelper(this);
        if (chatType == 1) {
            Map<String, RobotUser> robotUsers = MrecApp.getInstance().getRobotUsers();
            if(robotUsers != null && robotUsers.containsKey(toChatUsername)) {
                robotChat = true;
            }
        }

        super.setUpView();


        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MainActivity is started first only when EasyUtils reports this as the single
                // activity. onBackPressed() runs in both cases.
                if (EasyUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                onBackPressed();
            }
        });

        // The cast assumes inputMenu returns an EaseEmojiconMenu; any other menu type throws
        // ClassCastException here.
        EaseEmojiconMenu emojiconMenu = (EaseEmojiconMenu) inputMenu.getEmojiconMenu();
        emojiconMenu.addEmojiconGroup(BigExpressionProvider.getBigExpressions());

        if(chatType == 2) {
            // Only a single inserted character counts. Typing "@" at index 5 gives start 5 and
            // count 1, so s.charAt(5) is "@" and PickAtUserActivity opens under request 15.
            // Pasting "hi @bob" gives count 7 and opens nothing.
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(count == 1) {
                        String str = String.valueOf(s.charAt(start));
                        if("@".equals(str)) {
                            startActivityForResult(new Intent(getActivity(), PickAtUserActivity.class).
                                    putExtra("groupId", toChatUsername), 15);
                        }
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
        titleBar.setRightImageResource(R.drawable.more);
    }

    /**
     * The ids 12, 13 and 14 registered here are the values onExtendMenuItemClick switches on. The
     * two call items are added only when chatType is 1. super.registerExtendMenuItem() runs after
     * these three items are registered.
     */
    @Override
    protected void registerExtendMenuItem() {
        // FILE SELECT
        inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.em_chat_file, 12, extendMenuItemClickListener);

        if (this.chatType == 1) {
            inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.em_chat_voice, 13, this.extendMenuItemClickListener);
            inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.em_chat_call, 14, this.extendMenuItemClickListener);
        } else if (this.chatType == 2) {
        }

        super.registerExtendMenuItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogHelper.logError("req:" + requestCode + " ret:" + resultCode);

        // Request 14 is the context menu from onMessageBubbleLongClick. Its custom results 1 to 4 never equal
        // Activity.RESULT_OK (-1), so they do not trigger the block below.
        if (requestCode == 14) {
            switch (resultCode) {
                case 1:
                    // Assumes contextMenuMessage carries a text body; a non-text body throws ClassCastException.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ((EMTextMessageBody) contextMenuMessage.getBody()).getMessage()));
                    break;

                case 2:
                    // contextMenuMessage is removed from conversation and the list is refreshed before contextMenuMessage is passed to delete.
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    messageList.refresh();
                    ChatDbManager.getInstance().delete(contextMenuMessage);
                    break;

                // Only the message id is passed, so ForwardMessageActivity has to look the message
                // up again by that id.
                case 3:
                    Intent forIntent = new Intent(getActivity(), ForwardMessageActivity.class);
                    forIntent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                    startActivity(forIntent);
                    break;
                // The recall runs on a new thread. recallMessage can throw HyphenateException, and
                // on failure the error text is shown as a toast.
                case 4:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // create a message to notify target user
                                EMMessage msg = EMMessage.createTxtSendMessage(" ", contextMenuMessage.getTo());
                                // set message
                                EMTextMessageBody mb = new EMTextMessageBody(getResources().getString(R.string.msg_recall_by_self));
                                // The notice body is the localized "recalled by self" text. The "
                                // " text passed to createTxtSendMessage is only a placeholder body
                                // for creating the message.
                                msg.addBody(mb);
                                // The local notice takes contextMenuMessage's time so it sorts where contextMenuMessage was. Its
                                // "message_recall" attribute makes ChatRowTypes pick type 9.
                                msg.setMsgTime(contextMenuMessage.getMsgTime());
                                msg.setLocalTime(contextMenuMessage.getMsgTime());
                                msg.setAttribute("message_recall", true);
                                msg.setStatus(EMMessage.Status.SUCCESS);

                                // recall message
                                EMClient.getInstance().chatManager().recallMessage(contextMenuMessage);

                                // The notice is only saved into local storage. No send call is
                                // made for it, so only this device shows it.
                                EMClient.getInstance().chatManager().saveMessage(msg);

                                // refresh ui
                                messageList.refresh();
                            } catch (final HyphenateException e) {
                                e.printStackTrace();
                                // Toasts have to be created on the UI thread, so the failure is
                                // posted back through runOnUiThread from the worker thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();

                    ChatDbManager.getInstance().delete(contextMenuMessage);
                    break;
            }
        }

        // These cases handle pickers that finished with RESULT_OK: 11 is ImageGridActivity, 12 is
        // a file picker returning a Uri, 120 is YFileSelectActivity and 15 is PickAtUserActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The thumbnail is written as a full-quality JPEG under the image path. Its name
                // is "thvideo" followed by the current millis, so repeated picks do not overwrite
                // each other. The video is sent only after the thumbnail is written, and any
                // exception skips the send.
                case 11:
                    if (data != null) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12:
                    if (data != null) {
                        // A result with no Uri is dropped without any message to the user.
                        Uri selectedFile = data.getData();
                        if (selectedFile != null) {
                            sendFileByUri(selectedFile);
                        }
                    }
                    break;
                case 120:
                    if (data != null) {
                        // The "data" extra must be the serialized ArrayList of StorageFileInfo
                        // that YFileSelectActivity returns. A missing list is only logged.
                        ArrayList<StorageFileInfo> list = (ArrayList<StorageFileInfo>) data.getSerializableExtra("data");
                            if (list != null) {
                                sendYLFiles(list);
                            } else {
                                LogHelper.logError("list is null!");
                            }
                    }
                    break;
                case 15:
                    if (data != null) {
                        // The username picked in PickAtUserActivity is inserted into the input as
                        // an @-mention.
                        String username = data.getStringExtra("username");
                        inputAtUsername(username,false);
                    }
                    break;
                default:
                    break;
            }
        }


        // Request 13 comes from onEnterToChatDetails(). Result 8 opens the ding-message sender
        // under request 4.
        if (requestCode == 13 && resultCode == 8) {
            EMLog.i("EaseChatFragment", "Intent to the ding-msg send activity.");
            Intent intent = new Intent(getActivity(), EaseDingMsgSendActivity.class);
            intent.putExtra("userId", toChatUsername);

            startActivityForResult(intent, 4);
        }
    }

    /**
     * em_force_notification is set to true on every outgoing message. em_robot_message is written
     * only when robotChat is true, so a false value is never stored on a message.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if(robotChat) {
            message.setAttribute("em_robot_message", robotChat);
        }
        message.setAttribute("em_force_notification", true);
    }

    /**
     * 根据消息体重写这个方法
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // A new ChatRowTypes is created on each call; it keeps no state, so separate instances
        // behave the same.
        return new ChatRowTypes();
    }

    /**
     * Message types: voice call 1 (sent) or 2 (received), video call 3 or 4, conference id 5,
     * conference invite 6, recall 9, anything else 0. Both provider methods must test attributes in the
     * same order so the type and the provider agree.
     */
    private final class ChatRowTypes implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowType(EMMessage message) {
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
                } else if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    return 9;
                } else if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    return 5;
                } else if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return 6;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_voice_call", false)
                        || message.getBooleanAttribute("is_video_call", false)) {
                    // Voice and video calls in both directions share one presenter. Only the row
                    // type, 1 to 4, tells them apart.
                    return new VoiceCallChatRowProvider();
                } else if (message.getBooleanAttribute("message_recall", false)) {
                    return new RecallChatRowProvider();
                } else if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                    return new ConferenceInviteChatRowProvider();
                } else if ("invite".equals(message.getStringAttribute("em_conference_op", ""))) {
                    return new ConferenceJoinChatRowProvider();
                }
            }
            // Null is returned in exactly the cases where getCustomChatRowType returns 0.
            return null;
        }

        @Override
        public int getCustomChatRowTypeCount() {
            // Reports 14 types, while getCustomChatRowType returns values from 0 to 9.
            return 14;
        }
    }

    @Override
    public void onEnterToChatDetails() {
        // When chatType is 1, this method starts nothing.
        if (chatType == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            // Group details open only if groupManager knows toChatUsername. Both branches use request 13,
            // which onActivityResult checks for result 8.
            if (group != null)
                startActivityForResult(new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername),
                        13);
            else
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
        } else if (chatType == 3) {
            startActivityForResult(new Intent(getActivity(), ChatRoomDetailsActivity.class).putExtra("roomId", toChatUsername),
                    13);
        }
    }

    @Override
    public void onAvatarClick(String username) {
        Map<String, EaseUser> users = MrecApp.getConferenceController().getContactMap();
        // A Hashtable from the conference controller is shallow-cloned before use. Any other map
        // type is read as it is.
        if (users instanceof Hashtable<?, ?>) {
            users = (Map<String, EaseUser>) ((Hashtable) users).clone();
        }
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);

        intent.putExtra("username", username);
        intent.putExtra("type",1);
        // A username that is not in the map gives null here, which Gson writes as the text "null".
        String userJson = new Gson().toJson(users.get(username));
        intent.putExtra("user", userJson);
        LogHelper.logError("username: " + username + ": " + toChatContact);
        // Contacts are matched by user_mobile against username. toChatContact is tried first, then the first
        // matching entry in ContactsStore. With no match, the "constact" extra is left out.
        if (toChatContact != null && toChatContact.getUser_mobile() != null && toChatContact.getUser_mobile().equals(username)) {
            intent.putExtra("constact", new Gson().toJson(toChatContact));
        }else {
            List<ContactsBean.DataBeanX.DataBean> constacts = ContactsStore.getInstance().contacts;
            for (ContactsBean.DataBeanX.DataBean mdata : constacts){
                if (mdata.getUser_mobile() != null && mdata.getUser_mobile().equals(username)){
                    intent.putExtra("constact", new Gson().toJson(mdata));
                    break;
                }
            }
        }

        LogHelper.logError("intent: " + intent.getStringExtra("constact"));
        startActivity(intent);
    }

    @Override
    public void onAvatarLongClick(String username) {
        // A long press on an avatar inserts that user as an @-mention, using the one-argument form
        // of inputAtUsername.
        inputAtUsername(username);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // No bubble click is handled here, so it always returns false.
        return false;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        super.onCmdMessageReceived(messages);
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        // Replies come back under request 14. ischatroom is true only when chatType is 3.
        startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class)
                        .putExtra("message", message).putExtra("ischatroom", chatType == 3),
                14);
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case 12:
                this.openFileSelector();
                break;
            case 11:
                // ImageGridActivity reports back under request 11, where the chosen video is given
                // a thumbnail and sent.
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent, 11);
                break;
            case 13:
                this.startVideoCall();
                break;
            case 14:
                this.startVoiceCall();
                break;
        }

        // Every item falls through to false, whether or not the id matched a case.
        return false;
    }

    protected void openFileSelector() {
        Intent intent = new Intent(getContext(), YFileSelectActivity.class);
        // The picked files come back under request 120 as a list handed to sendYLFiles.
        startActivityForResult(intent, 120);
    }

    protected void startVoiceCall() {
        // Both the chat client connection and the SIP login must be up; if either is down, only a
        // toast is shown and nothing is posted.
        if (!EMClient.getInstance().isConnected() || !SystemUtils.isSipLogin()) {
            Toast.makeText(this.getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            // The display name falls back to toChatUsername when the full name is null. This differs from
            // startVideoCall only in the second argument (2 here, 0 there).
            YCallInfo callInfo = new YCallInfo(
                    toChatContact.getFull_name() == null ? toChatUsername : toChatContact.getFull_name(),
                    2,
                    false, false, toChatUsername, 5);

            CallEvents.postCallInfo(callInfo);

            // The extend menu is hidden only after the call info has been posted; the failure path
            // leaves it open.
            inputMenu.hideExtendMenuContainer();
        }
    }


    protected void startVideoCall() {
        if (!EMClient.getInstance().isConnected() || !SystemUtils.isSipLogin()) {
            Toast.makeText(this.getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            // The call info is posted through CallEvents and nothing opens a call screen here, so
            // whatever listens for that event has to start the call.
            LogHelper.logError("----------------------------------------------->out");
            YCallInfo callInfo = new YCallInfo(
                    toChatContact.getFull_name() == null ? toChatUsername : toChatContact.getFull_name(),
                    0,
                    false, false, toChatUsername, 5);

            CallEvents.postCallInfo(callInfo);

            inputMenu.hideExtendMenuContainer();

        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the register in onCreateView and is guarded the same way, because
        // unregistering an object that is not registered is not needed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNULLEvent(NullPointerException m) {

    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which messageList.refresh needs
     * because it touches views; the poster may be on any thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallDestroy(CallIdleEvent evt) {
        // messageList is refreshed only while isMessageListInited is true.
        if (isMessageListInited) {
            messageList.refresh();
        }
    }

    /**
     * Files are handled in list order. The first missing file shows a toast and returns, so for
     * [a, missing b, c] only a is sent and c is never tried.
     */
    protected void sendYLFiles(ArrayList<StorageFileInfo> list) {
        for (StorageFileInfo finfo : list) {
            LogHelper.logError("sendYLFiles:" + finfo.getFilePath());
            if (!finfo.isExist()) {
                Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            switch (finfo.getFileType()) {
                case 0: //picture
                    sendImageMessage(finfo.getFilePath());
                    break;
                case 1: //video
                    int duration = finfo.getDurationInt();
                    String videoPath = finfo.getFilePath();
                    File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // The inner finally closes the stream even when the thumbnail or compress
                        // call throws. The outer catch then logs the error, skips only this file
                        // and lets the loop go on.
                        try {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                    } catch (Exception e) {
                        LogHelper.logError("send video err:" + e.toString());
                    }
                    break;
                default:
                    // Any type other than 0 (picture) or 1 (video) is only logged, and the loop
                    // continues with the next file.
                    LogHelper.logError("unknown type");
                    break;
            }

        }
    }
}
