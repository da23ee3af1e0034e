package com.zenlalio.mrec.ui.main.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zenlalio.mrec.LauncherTest;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.main.call.YCallActivity;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivityTest;
import com.zenlalio.mrec.ui.view.adapter.SelectFileAdapter;
import com.zenlalio.mrec.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The communication tab of a logged-in start, against the stand-in platform and the in-memory chat SDK. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTabTest extends LauncherTest {
    private static final String ADMIN = "13800138001";
    private static final String PEER = "13800138002";
    private ActivityController<? extends Activity> main;

    @Before
    public void noConversations() {
        for (String id : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
    }

    @After
    public void leave() {
        SystemUtils.setSipLogin(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A unit on the platform with its admin and one approved member; the admin signed in to the
     * platform and the chat, the app started, the contacts fetched, and the communication tab shown.
     */
    private View openTab() throws Exception {
        startPlatform(0);
        String unit = serverCall("r=mobile/register&mobileNo=" + ADMIN + "&pwd=secret1&roleType=1&remark=Unit")
                .replaceAll(".*\"groupNo\":\"(\\w+)\".*", "$1");
        serverCall("r=mobile/register&mobileNo=" + PEER + "&pwd=secret2&roleType=2&groupNo=" + unit);
        String token = serverCall("r=mobile/login&mode=1&mobileNo=" + ADMIN + "&pwd=secret1")
                .replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        serverCall("r=mobile/ApproveGroup&token=" + token + "&groupNo=" + unit + "&mobileNo=" + PEER + "&status=2");
        EMClient.getInstance().login(ADMIN, "secret1", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        ContactsStore.getInstance().contacts.clear();
        launchLoggedIn(ADMIN, token);
        main = lastStarted();
        waitFor(() -> peerContact() != null);
        main.pause().resume(); // back in the app: the tab shows what came meanwhile
        main.get().findViewById(R.id.communication_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(R.id.communicationFrameLayout);
    }

    private static ContactsBean.DataBeanX.DataBean peerContact() {
        for (ContactsBean.DataBeanX.DataBean c : new ArrayList<>(ContactsStore.getInstance().contacts)) {
            if (PEER.equals(c.getUser_mobile())) {
                return c;
            }
        }
        return null;
    }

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
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** The contacts sub-tab, a tap on the peer, the profile's "send message": the chat with the peer. */
    private Activity openChatWithPeer() throws Exception {
        openTab();
        main.get().findViewById(R.id.address_book_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = withText(laidOut(main.get()), PEER);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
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
        assertNotNull(withText(tab, "Unit(2)"));
        assertNotNull(withText(tab, PEER));
        assertNotNull(withText(tab, ADMIN));

        // a search keeps the matches with the units above them
        firstEditText(tab).setText(PEER.substring(6));
        laidOut(main.get());
        assertNotNull(withText(tab, "Unit(1)"));
        assertNotNull(withText(tab, PEER));
        assertNull(withText(tab, ADMIN));
    }

    @Test
    public void aTextSentInTheChatWithAContactLandsInTheConversation() throws Exception {
        Activity chat = openChatWithPeer();
        EditText input = firstEditText(chat.getWindow().getDecorView());
        input.setText("hello there");
        withText(chat.getWindow().getDecorView(), chat.getString(android.R.string.ok)).performClick();
        EMMessage sent = lastMessage(PEER);
        assertEquals("hello there", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(ADMIN, sent.getFrom());
        assertTrue(sent.getBooleanAttribute("em_force_notification", false));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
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

    @Test
    public void theConversationListShowsTheUnreadMessageAndOpensItsChat() throws Exception {
        EMMessage in = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        in.setFrom(PEER);
        in.addBody(new EMTextMessageBody("are you there?"));
        EMClient.getInstance().chatManager().saveMessage(in);
        openTab();
        assertTrue(main.get().findViewById(R.id.conversation_tv).isShown());
        View row = withText(laidOut(main.get()), PEER + ": are you there?");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("userId"));
        assertTrue(chat.getStringExtra("constact").contains(PEER));
        start(chat);
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    @Test
    public void aVoiceCallFromTheChatOpensTheCallScreen() throws Exception {
        Activity chat = openChatWithPeer();
        View voiceCall = withText(chat.getWindow().getDecorView(), chat.getString(R.string.attach_voice_call));
        voiceCall.performClick(); // not signed in to the SIP platform yet: no call
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        SystemUtils.setSipLogin(true);
        voiceCall.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted();
        assertEquals(YCallActivity.class.getName(), call.getComponent().getClassName());
        YCallInfo info = (YCallInfo) call.getSerializableExtra("ycallinfo");
        assertEquals(PEER, info.mSn);
        assertEquals(YCallInfo.T_CALL_AUDIO, info.mType);
    }

    @Test
    public void aGroupCreatedFromTheTabIsListedWithItsMember() throws Exception {
        openTab();
        main.get().findViewById(R.id.communication_add).performClick();
        Activity pick = startNext();
        View row = withText(laidOut(pick), PEER);
        ListView list = pick.findViewById(R.id.list);
        list.performItemClick((View) row.getParent(), list.getPositionForView(row), 0);
        withText(pick.getWindow().getDecorView(), "Save").performClick();
        Activity add = startNext();
        ((EditText) add.findViewById(R.id.groupName_et)).setText("Team");
        add.findViewById(R.id.createGroupBtn).performClick();
        waitFor(add::isFinishing);
        EMGroup team = null;
        for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
            team = "Team".equals(g.getGroupName()) ? g : team;
        }
        assertEquals(ADMIN, team.getOwner());
        assertEquals(List.of(PEER), team.getMembers());

        main.get().findViewById(R.id.address_book_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(); // the chat the tab opens after a group is created
        withText(laidOut(main.get()), "Group chats").performClick();
        Activity groups = startNext();
        assertNotNull(withText(laidOut(groups), "Team"));
    }

    @Test
    public void searchingAGroupsMessagesFindsTheMatchingText() throws Exception {
        openTab();
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Search", "", new String[]{PEER}, "", new EMGroupOptions());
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
        assertEquals("bring the camera", ((EMTextMessageBody) ((EMMessage) results.getAdapter().getItem(0)).getBody()).getMessage());
    }

    @Test
    public void aPicturePickedInTheChatIsSentToTheContact() throws Exception {
        Activity chat = openChatWithPeer();
        StorageFileInfo picture = StorageActivityTest.catalogued(Constants.getSnapDir(), ".JPG");
        withText(chat.getWindow().getDecorView(), chat.getString(R.string.attach_file)).performClick();
        Intent pickIntent = nextStarted();
        Activity pick = start(pickIntent);
        RecyclerView files = pick.findViewById(R.id.fileselect_rv);
        laidOut(pick);
        int at = ((SelectFileAdapter) files.getAdapter()).getItems().indexOf(picture);
        ((CheckBox) files.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.cb_select)).performClick();
        pick.findViewById(R.id.filesend_bt).performClick();
        shadowOf(chat).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        EMMessage sent = lastMessage(PEER);
        assertEquals(EMMessage.Type.IMAGE, sent.getType());
        assertEquals(picture.getFilePath(), ((EMFileMessageBody) sent.getBody()).getLocalUrl());
    }
}
