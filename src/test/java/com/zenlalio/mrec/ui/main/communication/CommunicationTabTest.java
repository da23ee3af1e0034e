/*
 * Tests the communication tab of the main screen against a stub platform server, a stub SIP
 * platform and the in-memory chat SDK. openTab sets up the data on the platform through inherited
 * serverCall requests: a unit owned by the peer, and the user approved into it. It then launches
 * the app, logs in on the login screen and waits for the contact list. The tests drive the UI
 * through view-tree search helpers that lay the window out at 480×800, so list rows exist, and
 * then find views by their exact text. Activities the app starts are taken up one at a time with
 * startNext or nextStarted, and a result is passed back by hand with receiveResult. Chat state is
 * checked per user through EMClient.getAllConversations, so both sides of a conversation can be
 * read in one process.
 */
package com.zenlalio.mrec.ui.main.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.stub.StubPlatformServer;
import com.zenlalio.mrec.stub.StubSipPlatform;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.call.YCallActivity;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivityTest;
import com.zenlalio.mrec.ui.view.adapter.SelectFileAdapter;
import com.zenlalio.mrec.utils.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The communication tab after a password login on the login screen, against the stand-in platform, SIP platform and the in-memory chat SDK. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTabTest extends LauncherTest {
    /**
     * Logs in with password secret1 and joins the unit as an approved member.
     */
    private static final String USER = "13800138001";
    /**
     * Registers with roleType 1 and owns the unit; its login token approves members, and it shows
     * up in the user's contacts.
     */
    private static final String PEER = "13800138002";
    /**
     * Used as a second group member; only the logout test registers it on the platform.
     */
    private static final String MEMBER = "13800138003";
    private ActivityController<? extends Activity> main;
    private StubSipPlatform sip;
    /**
     * The unit's groupNo, taken from the peer's registration reply.
     */
    private String unit;
    private String adminToken;

    @Before
    public void noConversations() {
        // Empties each user's conversation map before every test, so unread counts and message
        // lists start at zero.
        for (String user : new String[]{USER, PEER, MEMBER}) {
            EMClient.getInstance().chatManager().getAllConversations(user).clear();
        }
    }

    @After
    public void leave() {
        if (sip != null) {
            sip.close();
        }
        SystemUtils.setInCall(false);
        // Runs the main-looper tasks left queued once the SIP stub has been closed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A unit on the platform with its admin, the peer, and one approved member, the user; the user's
     * password login on the login screen, and the main screen's communication tab.
     */
    private View openTab() throws Exception {
        sip = new StubSipPlatform(USER, USER);
        ParamStore.getInstance().getParam().mFirstUse = false;
        usePlatform(new StubPlatformServer(0, tmp.getRoot(), "ftpuser", "ftppass", 2121, 8081, sip.getPort(), 8082, 1935));
        // Keeps only the captured groupNo: a reply like {"code":0,"groupNo":"abc1"} becomes
        // "abc1". If nothing matches, the whole reply comes back unchanged.
        unit = serverCall("r=mobile/register&mobileNo=" + PEER + "&pwd=secret2&roleType=1&remark=Unit")
                .replaceAll(".*\"groupNo\":\"(\\w+)\".*", "$1");
        serverCall("r=mobile/register&mobileNo=" + USER + "&pwd=secret1&roleType=2&groupNo=" + unit);
        adminToken = serverCall("r=mobile/login&mode=1&mobileNo=" + PEER + "&pwd=secret2")
                .replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        // status=2 is the approval that makes the user a member of the unit.
        serverCall("r=mobile/ApproveGroup&token=" + adminToken + "&groupNo=" + unit + "&mobileNo=" + USER + "&status=2");
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network up, as the phone reports it
        launch();
        logIn(USER, "secret1");
        // The contact list is loaded after login, and the peer appearing in the store shows that
        // the load has finished.
        waitFor(() -> peerContact() != null);
        main.get().findViewById(R.id.communication_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(R.id.communicationFrameLayout);
    }

    /** The password login on the login screen the app started last, agreement ticked; the main screen it opens. */
    private void logIn(String user, String password) throws Exception {
        // The login screen is the next activity the launch started; the agreement box must be
        // ticked before the login button is tapped.
        Activity login = startNext();
        login.findViewById(R.id.accept_cb).performClick();
        ((EditText) login.findViewById(R.id.loginAccountEt)).setText(user);
        ((EditText) login.findViewById(R.id.loginPwdEt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        // The main screen only exists once the login has started it, so this waits for that start
        // and then runs it.
        start(waitForStarted());
        main = lastStarted();
    }

    private static ContactsBean.DataBeanX.DataBean peerContact() {
        // Scans a copy, so a refresh of the store's list during the loop cannot upset the
        // iteration; null means the peer is not loaded yet.
        for (ContactsBean.DataBeanX.DataBean c : new ArrayList<>(ContactsStore.getInstance().contacts)) {
            if (PEER.equals(c.getUser_mobile())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text exactly; buttons and text boxes are TextViews too, so it also finds those.
     * Returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View laidOut(Activity activity) {
        return laidOut(activity.getWindow().getDecorView());
    }

    private static View laidOut(View root) {
        // Measures and lays out at exactly 480×800; without a layout pass, RecyclerView and
        // ListView have no row views to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** Taps the row of a list that shows this text. */
    private static void tapRow(View root, String text) {
        View row = withText(laidOut(root), text);
        // Climbs to the direct child of the AdapterView, the view that performItemClick needs.
        // Text that is missing, or that sits in no list, ends in a NullPointerException.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The contacts sub-tab, a tap on the peer, the profile's "send message": the chat with the peer. */
    private Activity openChatWithPeer() throws Exception {
        openTab();
        main.get().findViewById(R.id.address_book_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = withText(laidOut(main.get()), PEER);
        // The contacts tree is a RecyclerView and not an AdapterView, so the row itself is clicked
        // instead of an item click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Tapping the peer opens the profile, whose send-message button opens the chat.
        Activity profile = startNext();
        profile.findViewById(R.id.send_message).performClick();
        Activity chat = startNext();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static EMMessage lastMessage(String conversationId) {
        return EMClient.getInstance().chatManager().getConversation(conversationId).getLastMessage();
    }

    @Test
    public void theContactsTabShowsTheContactsThePlatformReturns() throws Exception {
        View tab = openTab();
        main.get().findViewById(R.id.address_book_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tree = tab.findViewById(R.id.contact_recyclerView);
        assertTrue(tree.isShown());
        laidOut(main.get());
        // Unit(2) counts both members, the peer and the user.
        assertNotNull(withText(tab, "Unit(2)"));
        assertNotNull(withText(tab, PEER));
        assertNotNull(withText(tab, USER));
        assertFalse(withText(tab, "Loading").isShown());

        // a search keeps the matches with the units above them
        firstEditText(tab).setText(PEER.substring(6));
        laidOut(main.get());
        assertNotNull(withText(tab, "Unit(1)"));
        assertNotNull(withText(tab, PEER));
        assertNull(withText(tab, USER));
    }

    @Test
    public void textsSentInTheChatWithAContactLandInTheConversationFromTheUser() throws Exception {
        Activity chat = openChatWithPeer();
        EditText input = firstEditText(chat.getWindow().getDecorView());
        for (String text : new String[]{"hello there", "see you"}) {
            input.setText(text);
            // The chat's send button is the one labelled with the platform's OK string.
            withText(chat.getWindow().getDecorView(), chat.getString(android.R.string.ok)).performClick();
        }
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(PEER).getAllMessages();
        assertEquals(2, sent.size());
        // Messages are kept in sending order, so index 1 is the second text.
        assertEquals("see you", ((EMTextMessageBody) sent.get(1).getBody()).getMessage());
        for (EMMessage m : sent) {
            assertEquals(USER, m.getFrom());
            // Every sent message carries em_force_notification set to true.
            assertTrue(m.getBooleanAttribute("em_force_notification", false));
        }
    }

    /** The first text box that is shown: a hidden sub-tab's search box is passed over. */
    private static EditText firstEditText(View view) {
        // Visibility is checked first, so a hidden EditText is skipped even when it comes earlier
        // in the tree.
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The peer sends this text to the user or a group through the chat service, as the peer's phone would. */
    private static void peerSends(String text, String to, EMMessage.ChatType type) {
        // Built as a send message from the peer, so the SDK delivers it to the recipient's
        // conversation.
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        message.setFrom(PEER);
        message.setChatType(type);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private String unreadOnTheChatTab() {
        TextView unread = main.get().findViewById(R.id.unread_tv);
        // Returns "" when the badge is hidden, so "" means no unread count is shown, not an empty
        // badge text.
        return unread.isShown() ? unread.getText().toString() : "";
    }

    @Test
    public void aTextFromAContactReachesTheUserAndTheReplyReachesTheContact() throws Exception {
        openTab();
        peerSends("are you there?", USER, EMMessage.ChatType.Chat);
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // A message arriving while the chat is closed raises a notification titled with the
        // sender.
        assertEquals(PEER, notes.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1", unreadOnTheChatTab());
        assertTrue(main.get().findViewById(R.id.conversation_tv).isShown());
        // The conversation row shows the sender, the unread count in parentheses and the last
        // text.
        tapRow(main.get().getWindow().getDecorView(), PEER + " (1): are you there?");
        Intent chatIntent = nextStarted();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals(PEER, chatIntent.getStringExtra("userId"));
        // The extra key is spelled "constact"; the test only checks that the peer's number is in
        // it.
        assertTrue(chatIntent.getStringExtra("constact").contains(PEER));
        Activity chat = start(chatIntent);
        // Opening the chat marks the conversation read.
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());

        peerSends("hello?", USER, EMMessage.ChatType.Chat);
        // The open chat adds new messages as they arrive, and this waits until the new one is
        // shown.
        waitFor(() -> withText(laidOut(chat), PEER + ": hello?") != null);
        assertNotNull(withText(chat.getWindow().getDecorView(), PEER + ": are you there?"));
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount()); // read in the open chat
        firstEditText(chat.getWindow().getDecorView()).setText("here");
        withText(chat.getWindow().getDecorView(), chat.getString(android.R.string.ok)).performClick();
        EMConversation atPeer = EMClient.getInstance().chatManager().getAllConversations(PEER).get(USER);
        assertEquals("here", ((EMTextMessageBody) atPeer.getLastMessage().getBody()).getMessage());
        assertEquals(EMMessage.Direct.RECEIVE, atPeer.getLastMessage().direct());
        // The reply lands in the peer's conversation as a received, unread message.
        assertEquals(1, atPeer.getUnreadMsgCount());
        chat.onBackPressed();
        // Pausing and resuming the main screen makes it re-read the unread count.
        main.pause().resume(); // back on the main screen
        assertEquals("", unreadOnTheChatTab());
    }

    @Test
    public void aGroupMessageReachesEachMemberButTheSender() throws Exception {
        View tab = openTab();
        // The group is created while the user is logged in, with the peer and MEMBER as members.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Team", "", new String[]{PEER, MEMBER}, "", new EMGroupOptions());
        peerSends("all units report", group.getGroupId(), EMMessage.ChatType.GroupChat);
        assertEquals("1", unreadOnTheChatTab());
        // The group's row shows the group name, not the sender.
        assertNotNull(withText(laidOut(main.get()), "Team (1): all units report"));
        // the Chats search box matches the group's name that the row shows
        firstEditText(tab).setText("Tea");
        assertNotNull(withText(laidOut(main.get()), "Team (1): all units report"));
        firstEditText(tab).setText("Drivers");
        assertNull(withText(laidOut(main.get()), "Team (1): all units report"));
        // Clears the filter so the later row checks are not affected by it.
        firstEditText(tab).setText("");
        EMConversation atMember = EMClient.getInstance().chatManager().getAllConversations(MEMBER).get(group.getGroupId());
        assertEquals(1, atMember.getUnreadMsgCount());
        assertEquals(PEER, atMember.getLastMessage().getFrom());
        EMConversation atSender = EMClient.getInstance().chatManager().getAllConversations(PEER).get(group.getGroupId());
        assertEquals(EMMessage.Direct.SEND, atSender.getLastMessage().direct());
        // The sender's own copy is a sent message and adds nothing to its unread count.
        assertEquals(0, atSender.getUnreadMsgCount());

        // the peer recalls it: it leaves each member's conversation, and the tab's unread count
        EMClient.getInstance().chatManager().recallMessage(atSender.getLastMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", unreadOnTheChatTab());
        assertNull(withText(laidOut(main.get()), "Team (1): all units report"));
        assertEquals(0, atMember.getAllMessages().size());
        assertEquals(0, atMember.getUnreadMsgCount());
    }

    @Test
    public void aVoiceCallFromTheChatOpensTheCallScreenAndCallsThePeer() throws Exception {
        Activity chat = openChatWithPeer();
        // The SIP stub must see the app register before the call, otherwise no INVITE could reach
        // it.
        assertNotNull(sip.await("REGISTER 200", 5000));
        withText(chat.getWindow().getDecorView(), chat.getString(R.string.attach_voice_call)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted();
        assertEquals(YCallActivity.class.getName(), call.getComponent().getClassName());
        YCallInfo info = (YCallInfo) call.getSerializableExtra(YCallInfo.key);
        assertEquals(PEER, info.mSn);
        // The chat's voice-call action opens the call screen with the peer as the callee and the
        // audio call type.
        assertEquals(YCallInfo.T_CALL_AUDIO, info.mType);
        start(call);
        // Starting the call screen is what sends the INVITE.
        assertNotNull(sip.await("INVITE", 5000));
    }

    @Test
    public void aGroupCreatedFromTheTabIsListedWithItsMember() throws Exception {
        openTab();
        main.get().findViewById(R.id.communication_add).performClick();
        Activity pick = startNext();
        View row = withText(laidOut(pick), PEER);
        ListView list = pick.findViewById(R.id.list);
        // The pick screen is a ListView, whose row is the text view's parent.
        list.performItemClick((View) row.getParent(), list.getPositionForView(row), 0);
        withText(pick.getWindow().getDecorView(), "Save").performClick();
        Activity add = startNext();
        ((EditText) add.findViewById(R.id.groupName_et)).setText("Team");
        add.findViewById(R.id.createGroupBtn).performClick();
        // The create screen closes after the group is created in the SDK, and this waits for that.
        waitFor(add::isFinishing);
        EMGroup team = null;
        for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
            // Keeps the last group named Team; if none exists, team stays null and the next line
            // fails.
            team = "Team".equals(g.getGroupName()) ? g : team;
        }
        assertEquals(USER, team.getOwner());
        // The creator is the owner and is not listed among the members, so only the picked peer
        // is.
        assertEquals(List.of(PEER), team.getMembers());
        Intent chat = nextStarted(); // the tab opens the new group's chat
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(team.getGroupId(), chat.getStringExtra("userId"));
        // The tab opens the new group's chat with chatType 2.
        assertEquals(2, chat.getIntExtra("chatType", 0));

        main.get().findViewById(R.id.address_book_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(laidOut(main.get()), "Group chats").performClick();
        Activity groups = startNext();
        assertNotNull(withText(laidOut(groups), "Team"));
    }

    @Test
    public void searchingAGroupsMessagesFindsTheMatchingText() throws Exception {
        openTab();
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Search", "", new String[]{PEER}, "", new EMGroupOptions());
        // Both messages are sent from the logged-in user into the group.
        for (String text : new String[]{"meet at noon", "bring the camera"}) {
            EMMessage m = EMMessage.createTxtSendMessage(text, group.getGroupId());
            m.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(m);
        }
        Activity search = start(new Intent(app, GroupSearchMessageActivity.class).putExtra("groupId", group.getGroupId()));
        ((EditText) search.findViewById(R.id.query)).setText("camera");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = search.findViewById(R.id.listview);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        // Only the message containing "camera" is a result.
        assertEquals("bring the camera", ((EMTextMessageBody) ((EMMessage) results.getAdapter().getItem(0)).getBody()).getMessage());
    }

    @Test
    public void aPicturePickedInTheChatIsSentToTheContact() throws Exception {
        Activity chat = openChatWithPeer();
        // A JPG picture is catalogued in the snapshot folder so the file picker lists it.
        StorageFileInfo picture = StorageActivityTest.catalogued(Constants.getSnapDir(), ".JPG");
        withText(chat.getWindow().getDecorView(), chat.getString(R.string.attach_file)).performClick();
        Intent pickIntent = nextStarted();
        Activity pick = start(pickIntent);
        RecyclerView files = pick.findViewById(R.id.fileselect_rv);
        laidOut(pick);
        // The picture is found by adapter position and not by text, since the row is matched on
        // the file entry itself.
        int at = ((SelectFileAdapter) files.getAdapter()).getItems().indexOf(picture);
        ((CheckBox) files.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.cb_select)).performClick();
        pick.findViewById(R.id.filesend_bt).performClick();
        // Hands the picker's result to the chat by hand, and the chat then sends the picture as an
        // image message that points at the local file.
        shadowOf(chat).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        EMMessage sent = lastMessage(PEER);
        assertEquals(EMMessage.Type.IMAGE, sent.getType());
        assertEquals(picture.getFilePath(), ((EMFileMessageBody) sent.getBody()).getLocalUrl());
    }

    @Test
    public void aNumberAddedAsAContactIsRefusedTheSecondTime() throws Exception {
        openTab();
        main.get().findViewById(R.id.address_book_rb).performClick();
        main.get().findViewById(R.id.communication_add).performClick();
        tapRow(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.add_friend));
        Activity add = startNext();
        // Two different numbers, each sent as a friend request, and each must end in a
        // send_successful toast.
        for (String number : new String[]{PEER, "13800138003"}) {
            int toasts = ShadowToast.shownToastCount();
            ((EditText) add.findViewById(R.id.edit_note)).setText(number);
            add.findViewById(R.id.search).performClick();
            withText(add.getWindow().getDecorView(), "Add").performClick();
            // The request is answered asynchronously, so this waits for a new toast rather than
            // the latest one.
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        }

        int toasts = ShadowToast.shownToastCount();
        ((EditText) add.findViewById(R.id.edit_note)).setText(PEER);
        add.findViewById(R.id.search).performClick();
        withText(add.getWindow().getDecorView(), "Add").performClick();
        // A repeated request for the peer opens a dialog saying the user is already a friend, and
        // shows no new toast.
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ask_hint);
        assertEquals(app.getString(R.string.This_user_is_already_your_friend), hint.getText().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aRecalledMessageLeavesTheRecallNoticeInTheChat() throws Exception {
        Activity chat = openChatWithPeer();
        firstEditText(chat.getWindow().getDecorView()).setText("hello there");
        withText(chat.getWindow().getDecorView(), chat.getString(android.R.string.ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EMConversation atPeer = EMClient.getInstance().chatManager().getAllConversations(PEER).get(USER);
        assertEquals(1, atPeer.getUnreadMsgCount());
        View row = withText(laidOut(chat), USER + ": hello there");
        ListView messages = (ListView) row.getParent();
        int at = messages.getPositionForView(row);
        // The long-press listener is called directly with the row's position, which opens the
        // message menu as an activity.
        messages.getOnItemLongClickListener().onItemLongClick(messages, row, at, at); // a long press on the message
        Intent menuIntent = nextStarted();
        Activity menu = start(menuIntent);
        tapRow(menu.getWindow().getDecorView(), chat.getString(R.string.recall));
        // The menu's result carries the chosen recall back to the chat.
        shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        waitFor(() -> withText(laidOut(chat), chat.getString(R.string.msg_recall_by_self)) != null);
        assertNull(withText(chat.getWindow().getDecorView(), USER + ": hello there"));
        List<EMMessage> left = EMClient.getInstance().chatManager().getConversation(PEER).getAllMessages();
        assertEquals(1, left.size());
        // The chat keeps one local message carrying the message_recall flag, which is the notice
        // shown in place of the text.
        assertTrue(left.get(0).getBooleanAttribute("message_recall", false));
        // The recall also removes the message from the peer's conversation and clears its unread
        // count.
        assertEquals(0, atPeer.getAllMessages().size()); // gone from the recipient's conversation too
        assertEquals(0, atPeer.getUnreadMsgCount());
    }

    /** The contacts sub-tab's group chats item: the group list. */
    private Activity openGroups() throws Exception {
        // Assumes the main screen is showing the communication tab, which opens the contacts
        // sub-tab.
        main.get().findViewById(R.id.address_book_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(laidOut(main.get()), "Group chats").performClick();
        return startNext();
    }

    @Test
    public void theGroupListSearchFindsAGroupByItsName() throws Exception {
        openTab();
        for (String name : new String[]{"Team", "Drivers"}) {
            EMClient.getInstance().groupManager().createGroup(name, "", new String[]{PEER}, "", new EMGroupOptions());
        }
        Activity groups = openGroups();
        ((EditText) laidOut(groups).findViewById(R.id.query)).setText("dri");
        // The filter runs asynchronously; "dri" matches Drivers regardless of case, and Team drops
        // out.
        waitFor(() -> withText(laidOut(groups), "Team") == null);
        assertNotNull(withText(groups.getWindow().getDecorView(), "Drivers"));
    }

    /** Counts the unread-count updates the main screen's chat listener posts. */
    public static class UnreadUpdates {
        int count;

        @Subscribe
        public void on(MessageEvent event) {
            // Adds 1 only for MSG_UPDAE_CONVERSATION_INFO events and ignores every other
            // MessageEvent.
            count += event.getMessage() == EventbusMessage.MSG_UPDAE_CONVERSATION_INFO ? 1 : 0;
        }
    }

    @Test
    public void afterALogoutTheNextUserSeesOwnGroupsAndOneUnreadUpdateAMessage() throws Exception {
        openTab();
        // Patrol's members include only the peer, and Night shift's only MEMBER, so each logged-in
        // user should see just the group they belong to.
        EMClient.getInstance().groupManager().createGroup("Patrol", "", new String[]{PEER}, "", new EMGroupOptions());
        EMClient.getInstance().groupManager().createGroup("Night shift", "", new String[]{MEMBER}, "", new EMGroupOptions());
        // MEMBER joins the unit and is approved there, so it can log in next.
        serverCall("r=mobile/register&mobileNo=" + MEMBER + "&pwd=secret3&roleType=2&groupNo=" + unit);
        serverCall("r=mobile/ApproveGroup&token=" + adminToken + "&groupNo=" + unit + "&mobileNo=" + MEMBER + "&status=2");
        main.get().findViewById(R.id.main_mine_rb).performClick();
        main.get().findViewById(R.id.logoutBtn).performClick();
        // Logout asks for confirmation, and the logout only goes ahead after the confirm button is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_bt).performClick();
        // The old main screen is destroyed before the second login starts a new one.
        main.pause().stop().destroy();
        logIn(MEMBER, "secret3");

        Activity groups = openGroups();
        assertNotNull(withText(laidOut(groups), "Night shift"));
        // The group list is rebuilt for MEMBER and does not carry over the first user's Patrol.
        assertNull(withText(groups.getWindow().getDecorView(), "Patrol"));
        groups.finish();
        UnreadUpdates updates = new UnreadUpdates();
        EventBus.getDefault().register(updates);
        try {
            peerSends("on my way", MEMBER, EMMessage.ChatType.Chat);
            // A single message must post exactly one update, so a duplicate post fails the test.
            assertEquals(1, updates.count);
            assertEquals("1", unreadOnTheChatTab());
        } finally {
            EventBus.getDefault().unregister(updates);
        }
    }

    @Test
    public void aDingMessageFromTheGroupDetailsGoesToTheGroupAskingForReadAcks() throws Exception {
        openTab();
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Dispatch", "", new String[]{PEER}, "", new EMGroupOptions());
        tapRow(openGroups().getWindow().getDecorView(), "Dispatch");
        Activity chat = startNext();
        View title = withText(chat.getWindow().getDecorView(), "Dispatch");
        ((ViewGroup) title.getParent()).getChildAt(2).performClick(); // the title bar's details button
        Intent detailsIntent = nextStarted();
        Activity details = start(detailsIntent);
        withText(details.getWindow().getDecorView(), chat.getString(R.string.ding_message)).performClick();
        shadowOf(chat).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Intent dingIntent = nextStarted();
        Activity ding = start(dingIntent);
        firstEditText(ding.getWindow().getDecorView()).setText("all units report");
        withText(ding.getWindow().getDecorView(), chat.getString(android.R.string.ok)).performClick();
        shadowOf(chat).receiveResult(dingIntent, shadowOf(ding).getResultCode(), shadowOf(ding).getResultIntent());

        EMMessage sent = lastMessage(group.getGroupId());
        assertEquals("all units report", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(USER, sent.getFrom());
        // The ding message is a group text from the user that asks members for read
        // acknowledgements.
        assertTrue(sent.isNeedGroupAck());
    }
}
