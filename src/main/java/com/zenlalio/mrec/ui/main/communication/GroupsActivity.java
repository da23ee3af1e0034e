/*
 * Lists the groups the user has joined, using the chat client's local group data. A
 * pull-to-refresh fetches the joined groups from the server on a background thread and reports
 * through a Handler message, 0 on success and 1 on failure. The list is also reloaded on every
 * resume and when a local "action_group_changed" broadcast arrives while this screen is on top.
 * Tapping position 1 opens the contact picker to create a group, and other positions open a group
 * chat. onCreate registers the receiver, the EventBus subscription and the static instance;
 * onDestroy clears them.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.adapter.EmGroupAdapter;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Joined groups list screen
 *
 */

public class GroupsActivity extends BaseActivity {
    //define the adapter of Listview
    private EmGroupAdapter groupAdapter;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    public static GroupsActivity instance;
    private ListView listView;
    protected List<EMGroup> groups;
    /**
     * Used by the list's touch listener to hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager2;
    private SwipeRefreshLayout refreshLayout;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.em_fragment_groups, R.color.main_blue, R.color.white, false, false);

        instance = this;
        inputMethodManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The first fill comes from the client's local group data; the server is only asked on a
        // pull-to-refresh.
        groups = EMClient.getInstance().groupManager().getAllGroups();

        listView = (ListView) findViewById(R.id.list);
        groupAdapter = new EmGroupAdapter(this, 1, groups);
        listView.setAdapter(groupAdapter);
        refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipe_layout));
        //设置下拉刷新样式的颜色
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
            R.color.holo_orange_light, R.color.holo_red_light);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
            public void onRefresh() {
                // The server call blocks, so it runs off the main thread; the result goes back
                // through handler as message 0 or 1.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                            //通知Handler数据加载成功
                            handler.sendEmptyMessage(0);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            // 获取群聊列表失败
                            handler.sendEmptyMessage(1);
                        }
                    }
                }.start();
            }
        });

        //enter group chat
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 opens the picker with type "1". Other positions map to the group at
                // position minus two, so position 3 opens the group at index 1.
                if (position == 1) {
                    // new group
                    Intent intent = new Intent(GroupsActivity.this, GroupPickContactsActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    // groups chat
                    Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
                    // it is group chat
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", groupAdapter.getItem(position - 2).getGroupId());
                    startActivityForResult(intent, 0);
                }
            }
        });


        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch while a view has focus, unless the window's soft
                // input mode is SOFT_INPUT_STATE_HIDDEN. Returning false lets the list still
                // scroll and handle clicks.
                if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
                    inputMethodManager2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        registerGroupReceiver();
        // The check prevents registering the same activity twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it handles messages there and
     * may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The refresh spinner is stopped for both outcomes before reloading or showing the
            // failure toast.
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    reloadGroups();
                    break;
                case 1:
                    Toast.makeText(GroupsActivity.this, R.string.Failed_to_get_group_chat_information, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    void registerGroupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The list reloads only when the name returned by EaseCommonUtils.getTopActivity matches this
                // class.
                if (intent.getAction().equals("action_group_changed")) {
                    String topActivityName = com.easeui.utils.EaseCommonUtils.getTopActivity(GroupsActivity.this);
                    if (topActivityName.equals(GroupsActivity.class.getName())) {
                        reloadGroups();
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onResume() {
        // Runs on every resume, so group changes made in screens opened from here show on return.
        reloadGroups();
        super.onResume();
    }

    private void reloadGroups() {
        // Each reload reads the local groups again and installs a new adapter on the list.
        groups = EMClient.getInstance().groupManager().getAllGroups();
        groupAdapter = new EmGroupAdapter(this, 1, groups);
        listView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        // Clears the static reference set in onCreate.
        this.instance = null;
    }

    public void back(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events whose data is some other object are logged and dropped; events with null data are
        // handled by every subscriber.
        if (event.getData() != null) {
            if (!event.getData().equals(this)) {
                LogHelper.logDebug("drop message: " + event.getMessage());
                return;
            }
        }
        switch (event.getMessage()) {
            // MSG_CREATE_GROUP is accepted with no action; any other message is logged as an
            // error.
            case MSG_CREATE_GROUP:
                break;
            default:
                LogHelper.logError("unknow: " + event.getMessage());
                break;
        }
    }
}
