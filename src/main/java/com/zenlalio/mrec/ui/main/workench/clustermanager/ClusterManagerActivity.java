/*
 * Runs a full-screen landscape console with three parts: a list of users from the shared UserTree,
 * their video in a ViewTexture4 grid, and their positions on a ViewMap, with either the grid or
 * the map showing at a time. ClusterManagerPresenter supplies the current user name, filtered user
 * lists and the online state. It also reports device events through onDeviceEvent, which update
 * list rows, map markers and video tiles. The UserTreeAdapter is built over both the texture and
 * the map, so opening a user's media, from the start intent or an SOS event, goes through it.
 * EventBus delivers call-release and exit messages, and the fields online, viewMode, listState,
 * layoutState and processing decide what each button may do.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.call.CallReleaseEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserTreeAdapter;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.cluster.ViewTexture4;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.ui.view.widget.ViewMap;
import com.zenlalio.mrec.utils.AppUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.VibratorHelper;
import com.zenlalio.mrec.utils.location.LocationUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClusterManagerActivity extends BaseActivity implements View.OnClickListener, ClusterManagerView, CustomAdapt {

    /**
     * Created in onCreate before initView, which already reads the user name from it; detached in
     * onDestroy.
     */
    ClusterManagerPresenter<ClusterManagerView> presenter;

    private ImageView btnOne, btnTwo, btnFour, btnFive, btnSix;
    private ImageView expandButton, oneScreenButton, closeAllButton;
    private RecyclerView recyclerView;

    private ViewMap viewMap;
    private ViewTexture4 viewTexture;

    /**
     * Starts false, so the status icon shows offline and btn5, btn6 and the list toggle refuse to
     * act until setOnlineState reports a change.
     */
    private boolean online;

    private RelativeLayout rightLayout;

    private TextView leftText;
    private TextView mineNumText;

    /**
     * panelWidth and expandWidth stay -1 until the first layout pass measures the right panel and
     * the expand button; toggleListWidth does nothing before panelWidth is known.
     */
    private int panelWidth = -1;
    private int expandWidth = -1;

    /**
     * 0视频，1地图
     */
    private int viewMode = 0;

    /**
     * 0 or 1; toggleUserList flips it, choosing between reloading the tree and asking the
     * presenter for action 0.
     */
    private int listState = 0;
    /**
     * The list last shown or loaded; btn5 filters from it, so it is re-pointed whenever the tree
     * or a loaded result replaces the list.
     */
    private List<UserBean> userList;
    /**
     * 保存上一个显示模式
     */
    private int lastMode = 4;
    /**
     * Last display mode other than 1, restored when a tile is tapped while in mode 1.
     */
    private int lastTextureMode = 4;

    /**
     * 1: 隐藏， 2： 窄屏，3：宽屏
     */
    private int layoutState = 2;

    private LinearLayout topLayout;

    private boolean sosFlag = false;

    private UserTreeAdapter adapter;

    /**
     * Passed to filterUsers on each btn5 press and then replaced by the presenter's
     * resolveSubtype, so the next press may filter with a different value.
     */
    private int pageIndex = 5;

    private Drawable defaultIcon = null;
    private Drawable selectedIcon = null;

    /**
     * Set by onMapCleared and cleared by onUsersCleared; while it is set, btn1 and btn6 only show
     * a busy toast.
     */
    private boolean processing = false;

    //返回键标示
    boolean backPressed = false;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ClusterManagerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and lets this activity show over the keyguard and dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // requestWindowFeature must come before setContentView or Android throws; the orientation
        // is also forced to landscape before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_cluster_manager1);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The presenter must exist before initView reads the user name from it, but it is attached
        // only after views, adapter and listeners exist, since its callbacks touch them.
        presenter = new ClusterManagerPresenter<>();

        initView(null);
        onRegisterListener();

        // Without a user in the data extra, the btnTwo click flips viewMode from 0 to 1 and the
        // screen opens on the map; with one, the video view stays and an online user's media opens
        // once the presenter is attached.
        UserBean userBean = (UserBean) getIntent().getSerializableExtra("data");
        if (userBean == null)
            btnTwo.performClick();

        presenter.attachView(this);


        if (userBean != null) {
            if (userBean.Online) {
                LogHelper.logError("SOS in");
                adapter.openMedia(userBean);
            }
        }
    }

    @Override
    public void initView(View view) {
        closeAllButton = findViewById(R.id.bcl_close_all);
        recyclerView = findViewById(R.id.activity_main_rcy);
        recyclerView.setHasFixedSize(true);
        //设置为垂直布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ListDividerDecoration decoration = new ListDividerDecoration(this);
        recyclerView.addItemDecoration(decoration);

        rightLayout = (RelativeLayout) findViewById(R.id.activity_main_relative3);
        // Width is known only after layout, so the first global layout reads it and removes the
        // listener so later layouts do not overwrite it.
        rightLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rightLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                panelWidth = rightLayout.getWidth();
            }
        });

        btnOne = findViewById(R.id.activity_main_btn1);
        btnTwo = findViewById(R.id.activity_main_btn2);

        btnFour = findViewById(R.id.activity_main_btn4);
        btnFive = findViewById(R.id.activity_main_btn5);
        btnSix = findViewById(R.id.activity_main_btn6);

        expandButton = findViewById(R.id.bcl_expand_list);
        expandButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                expandButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The collapsed panel width is the button width plus 20 px.
                expandWidth = expandButton.getWidth() + 20;
            }
        });

        viewTexture = findViewById(R.id.activity_main_viewtexture4);
        bindTextureListener(viewTexture);

        // userList shares the UserTree list object, so clearing the tree in setOnlineState empties
        // it as well.
        userList = UserTree.getInstance().userBeans;

        viewMap = findViewById(R.id.activity_main_viewmap);
        try {
            // If the constructor throws IllegalAccessException, adapter stays null; several
            // handlers below check for null before using it.
            adapter = new UserTreeAdapter(this, UserTree.getInstance().userBeans, 2, viewTexture, viewMap);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        oneScreenButton = findViewById(R.id.bcl_one_screen);
        // online is still false here, so the icon always starts as offline.
        oneScreenButton.setImageResource(online ? R.drawable.manager_online : R.drawable.manager_offline);

        leftText = (TextView) findViewById(R.id.left_tv);
        leftText.setOnClickListener(this);
        mineNumText = findViewById(R.id.tv_mine_num);
        mineNumText.setText(presenter.getCurrentUserName());
        topLayout = (LinearLayout) findViewById(R.id.ll_top_show);

        if (!LocationUtils.isLocationEnabled(this)) {
            ToastHelper.showToastRes(R.string.gps_map_hint);
        }

        Resources res = getResources();
        Resources.Theme theme = getTheme();
        defaultIcon = VectorDrawableCompat.create(res, R.drawable.right_police_list_default, theme);
        defaultIcon.setBounds(0, 0, defaultIcon.getIntrinsicWidth(), defaultIcon.getIntrinsicHeight());
        selectedIcon = VectorDrawableCompat.create(res, R.drawable.right_police_list_selected, theme);
        selectedIcon.setBounds(0, 0, selectedIcon.getIntrinsicWidth(), selectedIcon.getIntrinsicHeight());

    }

    @Override
    public void onRegisterListener() {
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);

        btnFour.setOnClickListener(this);
        btnSix.setOnClickListener(this);


        btnFive.setOnClickListener(this);
    }

    private void bindTextureListener(ViewTexture4 v) {

        v.setViewClickListener(new ViewTexture4.ViewClickListener() {
            @Override
            public void onViewClick(ViewTexture4.ViewIndex index) {
                // Tapping a tile outside mode 1 switches to mode 1 on that tile; tapping in mode 1
                // returns to the saved mode, e.g. 4, then 1, then 4 again.
                if (lastMode != 1) {
                    switchView(1, index);
                } else {
                    switchView(lastTextureMode, index);
                }
            }

            @Override
            public void onViewLongClick(ViewTexture4.ViewIndex index) {

            }
        });
    }

    private void switchView(int mode, ViewTexture4.ViewIndex index) {
        // lastMode tracks the current mode, while lastTextureMode keeps the last mode other than 1
        // so the tap handler can return to it; each switch also hides the map and resets the
        // adapter title to 0.
        lastMode = mode;
        if (mode != 1)
            lastTextureMode = mode;
        adapter.setTitle(0);
        viewMap.setVisibility(View.GONE);
        viewTexture.changeDisplayMode(mode, index);
    }

    private void showMapView() {
        adapter.setTitle(1);
        viewMap.setVisibility(View.VISIBLE);
        viewTexture.setVisibility(View.GONE);
        closeAllButton.setVisibility(View.GONE);
    }

    private void showTextureView() {
        adapter.setTitle(0);
        viewMap.setVisibility(View.GONE);
        viewTexture.setVisibility(View.VISIBLE);
        closeAllButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Presenter and EventBus callbacks are cut off first, before the video and map they update
        // are released.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (viewTexture != null) {
            viewTexture.stopAll();
        }
        viewMap.onDestroyMap();

        LogHelper.logError("onDestory");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.activity_main_btn1:
                if (processing) {
                    ToastHelper.showToastRes(R.string.note_processing);
                    return;
                }
                btnOne.setBackground(selectedIcon);
                // Shows the selected icon briefly: the runnable is posted with a 150 ms delay
                // and then restores the default icon.
                btnOne.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnOne.setBackground(defaultIcon);
                    }
                }, 150);
                toggleUserList();
                break;

            case R.id.activity_main_btn2:
                // Each press flips viewMode and shows the other view; the stop-all button is
                // hidden while the map shows.
                btnOne.setBackground(defaultIcon);
                toggleNode(2);
                if (viewMode == 1) {
                    viewMode = 0;
                    showTextureView();
                } else {
                    viewMode = 1;
                    showMapView();
                }
                break;

            case R.id.activity_main_btn5:
                btnOne.setBackground(defaultIcon);
                if (!online || adapter == null) {
                    ToastHelper.showToastRes(R.string.pls_login_first);
                    break;
                }
                // Filters the current userList with the present pageIndex, then lets the presenter
                // choose the pageIndex for the next press.
                List<UserBean> results = presenter.filterUsers(userList, pageIndex);
                adapter.updateUsers(results);
                pageIndex = presenter.resolveSubtype(pageIndex);
                toggleNode(5);
                break;

            case R.id.activity_main_btn6:
                btnOne.setBackground(defaultIcon);
                if (processing) {
                    ToastHelper.showToastRes(R.string.note_processing);
                    return;
                }
                if (online && adapter != null) {
                    // Action 1 goes to the presenter only while online and with an adapter.
                    presenter.performAction(this, 1);
                    toggleNode(6);
                } else {
                    ToastHelper.showToastRes(R.string.pls_login_first);
                }
                break;
            case R.id.bcl_close_all:
                if (viewTexture != null) {
                    viewTexture.stopAll();
                }
                break;
            case R.id.bcl_expand_list:
                toggleListWidth();
                break;
            case R.id.left_tv:
                // On that device model the orientation is set back to portrait before finishing,
                // as the back and exit paths also do.
                if (AppUtils.getDeviceModel().equals("DRA-AL00")) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//设置竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void toggleUserList() {
        // From 0, the list is rebuilt from the tree and userList re-pointed at it; from 1, going
        // back needs to be online and asks the presenter for action 0. An offline press leaves
        // listState at 1.
        if (listState == 0) {
            listState = 1;
            adapter.reloadData();
            userList = UserTree.getInstance().userBeans;
        } else {
            if (!online) {
                ToastHelper.showToastRes(R.string.user_offline);
                return;
            }
            listState = 0;
            presenter.performAction(this, 0);
        }
    }

    //调整显示宽度
    private void toggleListWidth() {
        // Cycles layoutState 2, 3, 1, 2: normal width panelWidth, wide width 1.8 times it (e.g.
        // 300 px gives 540), and collapsed width expandWidth with the list and top bar hidden. The
        // collapsed branch returns before the visibility and layout updates at the end.
        if (panelWidth <= 0)
            return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
        if (layoutState == 1) {
            layoutState = 2;
            params.width = panelWidth;

            expandButton.setImageResource(R.drawable.bcl_selector_show_recycler);
        } else if (layoutState == 2) {
            layoutState = 3;
            params.width = (int) (panelWidth * 1.8);
            expandButton.setImageResource(R.drawable.bcl_selector_hide_recyler);
        } else {
            layoutState = 1;
            params.width = expandWidth;
            recyclerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            expandButton.setImageResource(R.drawable.bcl_selector_show_recycler);
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        rightLayout.setLayoutParams(params);
        rightLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnlineState(boolean online) {
        // Acts only on a real change. Going offline clears the shared user list, refreshes the
        // adapter and stops all video; coming online refreshes the adapter and passes every user
        // to the map. Both need oneScreenButton, so they only run after initView, while userList
        // is re-pointed either way.
        if (this.online != online) {
            this.online = online;
            if (oneScreenButton != null) {
                oneScreenButton.setImageResource(this.online ? R.drawable.manager_online : R.drawable.manager_offline);
                if (!this.online) {
                    UserTree.getInstance().userBeans.clear();
                    adapter.reloadData();
                    if (viewTexture != null)
                        viewTexture.stopAll();
                } else {
                    adapter.reloadData();
                    viewMap.addMarkers(UserTree.getInstance().userBeans);
                }
            }
            userList = UserTree.getInstance().userBeans;
        }
    }

    @Override
    public void onDeviceEvent(UserStateEvent mu) {
        // BS_DEVWORK refreshes the user's row and removes the map marker of a user now offline;
        // BS_GPS passes the user to addMarker; the recording, calling and battery types only
        // refresh the user's row.
        switch (mu.getType()) {
            case BS_DEVWORK:
                if (adapter != null) {
                    LogHelper.logError("BS_DEVWORK:" + mu.getBean().id + "    " + mu.getBean().Online);
                    adapter.selectByName(mu.getBean().id);
                    if (sosFlag && online) {
                        presenter.performAction(this, 0);
                    }
                    if (viewMap != null) {
                        if (!mu.getBean().Online) {
                            viewMap.removeUserMarker(mu.getBean());
                        }

                    }
                }
                break;
            case BS_GPS:
                if (viewMap != null) {
                    viewMap.addMarker(mu.getBean());
                }
                break;

            case BS_AUDIORECORDING:
            case BS_MEDIARECORDING:
            case BS_CALLING:
            case BS_BATTERY:
                LogHelper.logError("obser type = " + mu.getType() + "    :" + mu.getLevel());
                if (adapter != null) {
                    adapter.selectByName(mu.getBean().id);
                }
                break;
            case BS_SOS:
                // An SOS from an online user vibrates once and wakes the device if the app is in
                // the background. If the map is showing, btnTwo is clicked to switch back to
                // video, and then the user's media opens.
                if (mu.getBean().Online) {
                    VibratorHelper.vibrate(Constants.shortVibratePattern, -1);
                    if (SystemUtils.isAppInBackground(this)) {
                        SystemUtils.wakeUpAndUnlock(this);
                    }
                    ToastHelper.showToastBottom(String.format(getString(R.string.dev_sos), mu.getBean().name));
                    if (viewMode != 0)
                        btnTwo.performClick();
                    adapter.openMedia(mu.getBean());
                }
                break;

            case BS_DROPCALL:
                // Hangs up the tile matched by the user's sn.
                viewTexture.hangUpBySn(mu.getBean().sn);
                LogHelper.logError("dropcall    :" + mu.getBean().toString());
                break;
        }

    }

    @Override
    public void onUserListLoaded(List<UserBean> results, int type) {
        // Results arriving while offline are dropped. userList takes the results even when empty;
        // an empty list shows a toast chosen by type (0 uses the online-empty text), and a
        // non-empty one replaces the adapter's rows.
        if (!online) {
            ToastHelper.showToastRes(R.string.user_offline);
            return;
        }
        userList = results;
        if (results.size() <= 0)
            ToastHelper.showToastRes(type == 0 ? R.string.online_null : R.string.search_null);
        else
            adapter.updateUsers(results);
    }

    @Override
    public void onUsersCleared() {
        processing = false;
    }

    @Override
    public void onMapCleared() {
        processing = true;
    }

    @Override
    public void onBackPressed() {
        // A second back press within 1800 ms of the first finishes the activity; the first press
        // only shows a hint and sets backPressed, which the delayed runnable clears.
        if (backPressed) {
            if (AppUtils.getDeviceModel().equals("DRA-AL00")) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//设置竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            finish();
            return;
        }
        backPressed = true;
        ToastHelper.showToastBottom(getString(R.string.finish_main_activity));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 1800);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.logError("-------------->" + newConfig.orientation);
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCallAccept(CallReleaseEvent event) {
        LogHelper.logError("call in will be accept");
        if (viewTexture != null) {
            viewTexture.stopAll();
        }
        LogHelper.logError("call in will be accept end");
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Only MSG_EXIT is handled: the orientation is reset on that device model and the activity
        // finishes.
        if (event.getMessage() == EventbusMessage.MSG_EXIT) {
            LogHelper.logError(" exit");
            if (AppUtils.getDeviceModel().equals("DRA-AL00")) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//设置竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            finish();
            return;
        }
    }

    private void toggleNode(int functionType) {
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth returning false, AutoSize scales this screen so that its height spans
        // 270 dp.
        return 270;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    protected void onPause() {
        LogHelper.logError("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogHelper.logError("onStop");
        super.onStop();
    }
}
