/*
 * Landscape, full-screen console that shows a user tree list beside either a multi-pane video
 * texture or a map, with side tab buttons that switch views, filter the list or run presenter
 * actions. Clicks go through onClick, which keeps viewMode (0 video, 1 map), the pane count and
 * the tab highlighting in step. The ClusterManagerView callbacks bring in online state, device
 * events and loaded user lists, and the adapter built over the shared UserTree list opens media in
 * the texture and places markers on the map. EventBus registration and the presenter attachment
 * made in onCreate are undone in onDestroy, which also stops all streams and destroys the map.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserTreeAdapter;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.cluster.ViewTexture4;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.ui.view.widget.ViewMap;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.VibratorHelper;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;

/**
 * CustomAdapt lets AndroidAutoSize take this screen's design size from getSizeInDp and
 * isBaseOnWidth instead of the global setting.
 */
public class ClusterManagerActivity1 extends BaseActivity implements View.OnClickListener, ClusterManagerView, CustomAdapt {


    ClusterManagerPresenter<ClusterManagerView> presenter;
    //响应点击事件
    private ImageView expandListView;
    private ImageView fourScreenView;
    private ImageView nineScreenView;
    private ImageView closeAllButton;
    private ImageView localSoundButton;
    private ImageView externalSoundButton;
    private ImageButton mapTabButton;
    private ImageButton listTabButton;
    private ImageButton thirdTabButton;
    private ImageButton fourthTabButton;
    private ImageButton fifthTabButton;
    private ImageButton sixthTabButton;
    private ViewTexture4 videoTexture;
    private ImageView oneScreenView;
    /**
     * Starts false and changes only through setOnlineState; the list refresh and tabs 4, 5 and 6
     * act only while it is true.
     */
    private boolean online;
    private RecyclerView userRecycler;
    private UserTreeAdapter userTreeAdapter;
    private RelativeLayout listPanel;
    /**
     * Stays -1 until the list panel's first layout pass reports its width, and toggleUserPanel
     * ignores clicks until then.
     */
    private int panelWidth = -1;
    /**
     * 0 while the video texture is shown and 1 while the map is shown; tab clicks that would not
     * change it return early.
     */
    private int viewMode = 0;
    private ViewMap mapView;
    private ViewTexture4.ViewIndex viewIndex = ViewTexture4.ViewIndex.V1;
    /**
     * Pane count currently shown (1, 4 or 8 here); lastScreenCount keeps the last count other than
     * 1 so a pane tap in single view can restore it.
     */
    private int screenCount = 4;
    private int lastScreenCount = 4;
    /**
     * Panel cycle state: 1 hidden, 2 normal width, 3 double width; starting at 2, clicks go 2 to 3
     * to 1 to 2.
     */
    private int panelState = 2;
    private List<UserBean> userList;
    /**
     * Set when tab 4 is highlighted and cleared by tabs 5 and 6; while set and online, every
     * BS_DEVWORK event reruns presenter action 0.
     */
    private boolean pendingUserQuery = false;
    /**
     * Flips between 5 and 1 on each tab-5 click; the value passed to filterUsers is the one held
     * before the flip.
     */
    private int userFilter = 5;
	private TextView leftTextView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window must show over the lock screen and stay awake so incoming SOS media can be
        // seen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_cluster_manager);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new ClusterManagerPresenter<>();
        // initView must run before onRegisterListener, since the listeners are set on the fields
        // it assigns.
        initView(null);
        onRegisterListener();
        // With no "data" user, a simulated map-tab click opens the map (highlight 2, viewMode 1);
        // with a user, the video texture stays in front.
        UserBean bean = (UserBean) getIntent().getSerializableExtra("data");
        if (bean == null) {
            mapTabButton.performClick();
        }
        presenter.attachView(this);
        // An online user passed in opens its media straight away, once the presenter is attached.
        if (bean != null && bean.Online) {
            LogHelper.logError("SOS in");
            userTreeAdapter.openMedia(bean);
        }
    }

    /**
     * 初始化所有视图
     */
    @Override
    public void initView(View view) {
        fourScreenView = (ImageView) findViewById(R.id.bcl_four_screen);
        nineScreenView = (ImageView) findViewById(R.id.bcl_nine_screen);
        // Hidden, but it still gets a click listener, so the 8-pane layout is only reached if the
        // view is made visible.
        nineScreenView.setVisibility(View.INVISIBLE);
        externalSoundButton = (ImageView) findViewById(R.id.bcl_external_sound);
        localSoundButton = (ImageView) findViewById(R.id.bcl_local_sound);
        closeAllButton = (ImageView) findViewById(R.id.bcl_close_all);
        userRecycler = (RecyclerView) findViewById(R.id.activity_main_rcy);
        userRecycler.setHasFixedSize(true); //确保方法的运行效率比较高
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        userRecycler.setLayoutManager(layout);
        ListDividerDecoration decoration = new ListDividerDecoration(this);
        userRecycler.addItemDecoration(decoration);
        listPanel = (RelativeLayout) findViewById(R.id.activity_main_relative3);
        // Reads the panel's measured width once, then removes itself so later layouts don't
        // overwrite panelWidth.
        listPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                panelWidth = listPanel.getWidth();
            }
        });
        listTabButton = (ImageButton) findViewById(R.id.activity_main_btn1);
        mapTabButton = (ImageButton) findViewById(R.id.activity_main_btn2);
        thirdTabButton = (ImageButton) findViewById(R.id.activity_main_btn3);
        fourthTabButton = (ImageButton) findViewById(R.id.activity_main_btn4);
        fifthTabButton = (ImageButton) findViewById(R.id.activity_main_btn5);
        sixthTabButton = (ImageButton) findViewById(R.id.activity_main_btn6);
        expandListView = (ImageView) findViewById(R.id.bcl_expand_list);
        videoTexture = (ViewTexture4) findViewById(R.id.activity_main_viewtexture4);
        // The texture gets both sound buttons; onClick passes the same buttons again on each tap.
        videoTexture.setMute(localSoundButton);
        videoTexture.setShield(externalSoundButton);
        setupTextureListener(videoTexture);

        // userList points at the same list object as the UserTree singleton, so clearing the
        // singleton in setOnlineState empties it too.
        userList = UserTree.getInstance().userBeans;
        mapView = (ViewMap) findViewById(R.id.activity_main_viewmap);
        try {
            userTreeAdapter = new UserTreeAdapter(this, UserTree.getInstance().userBeans, 2, videoTexture, mapView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        userRecycler.setAdapter(userTreeAdapter);
        ((SimpleItemAnimator) userRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        oneScreenView = (ImageView) findViewById(R.id.bcl_one_screen);
        // On a fresh create online is still false here, so the offline icon shows until
        // setOnlineState(true).
        oneScreenView.setImageResource(online ? R.drawable.police_command_online : R.drawable.police_command_offline);
		leftTextView2 = (TextView) findViewById(R.id.left_tv);
		leftTextView2.setOnClickListener(this);
    }

    /**
     * 注册成员变量的响应事件
     */
    @Override
    public void onRegisterListener() {
        listTabButton.setOnClickListener(this);
        mapTabButton.setOnClickListener(this);
        thirdTabButton.setOnClickListener(this);
        localSoundButton.setOnClickListener(this);
        externalSoundButton.setOnClickListener(this);
        expandListView.setOnClickListener(this);
        fourScreenView.setOnClickListener(this);
        nineScreenView.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        fourthTabButton.setOnClickListener(this);
        sixthTabButton.setOnClickListener(this);
        fifthTabButton.setOnClickListener(this);
    }

    /**
     * A pane tap toggles between that pane alone and the last multi-pane layout: with 4 panes,
     * tapping V3 gives switchScreenCount(1, V3), and tapping again gives switchScreenCount(4, V3).
     */
    private void setupTextureListener(ViewTexture4 videoTexture) {
        videoTexture.setViewClickListener(new ViewTexture4.ViewClickListener() {
            @Override
            public void onViewClick(ViewTexture4.ViewIndex viewIndex) {
                ClusterManagerActivity1.this.viewIndex = viewIndex;
                if (screenCount != 1) {
                    switchScreenCount(1, viewIndex);
                } else {
                    switchScreenCount(lastScreenCount, viewIndex);
                }
            }

            @Override
            public void onViewLongClick(ViewTexture4.ViewIndex viewIndex) {

            }
        });
    }

    /**
     * Records the count, keeps it as lastScreenCount only when it isn't 1, brings the texture to
     * the front and then changes its layout.
     */
    private void switchScreenCount(int count, ViewTexture4.ViewIndex viewIndex) {
        screenCount = count;
        if (count != 1) {
            lastScreenCount = count;
        }
        userTreeAdapter.setTitle(0);
        mapView.setVisibility(View.GONE);
        videoTexture.setVisibility(View.VISIBLE);
        videoTexture.changeDisplayMode(count, viewIndex);
    }

    /**
     * 显示texture界面
     */
    private void showTextureView() {
        userTreeAdapter.setTitle(0);
        mapView.setVisibility(View.GONE);
        videoTexture.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter and unregisters from EventBus before stopping streams, so no
        // callback reaches views being torn down.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (videoTexture != null) {
            videoTexture.stopAll();
        }
        mapView.onDestroyMap();
        LogHelper.logError("onDestory");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bcl_expand_list:
                toggleUserPanel();
                break;
            case R.id.bcl_four_screen:
                // Re-clicking the current layout while video is shown does nothing; from map mode
                // (viewMode 1) it switches back to video.
                if (screenCount != 4 || viewMode != 0) {
                    updateTabButtons(1);
                    viewMode = 0;
                    switchScreenCount(4, ViewTexture4.ViewIndex.V1);
                    fourScreenView.setImageResource(R.drawable.video_channel_four_pressed);
                    nineScreenView.setImageResource(R.drawable.video_channel_nine_normal);
                } else return;
                break;
            case R.id.bcl_nine_screen:
                if (screenCount != 8 || viewMode != 0) {
                    updateTabButtons(1);
                    viewMode = 0;
                    switchScreenCount(8, ViewTexture4.ViewIndex.V1);
                    nineScreenView.setImageResource(R.drawable.video_channel_nine_pressed);
                    fourScreenView.setImageResource(R.drawable.video_channel_four_normal);
                } else return;
                break;
            case R.id.bcl_close_all:
                if (videoTexture != null) videoTexture.stopAll();
                break;
            case R.id.bcl_external_sound:
                videoTexture.setShield(externalSoundButton);
                break;
            case R.id.bcl_local_sound:
                videoTexture.setMute(localSoundButton);
                break;
            case R.id.activity_main_btn1:
                // When online, reloads from the singleton and highlights tab 5 first, which clears
                // pendingUserQuery; tab 1 is then highlighted.
                if (online && userTreeAdapter != null) {
                    userTreeAdapter.reloadData();
                    updateTabButtons(5);
                    userList = UserTree.getInstance().userBeans;
                }
                updateTabButtons(1);
                // Already in video mode, so only the highlighting changes.
                if (viewMode == 0) return;
                viewMode = 0;
                showTextureView();
                break;
            case R.id.activity_main_btn2:
                updateTabButtons(2);
                if (viewMode == 1) return;
                viewMode = 1;
                showMapPanel();
                break;
            // Tab 3 has a listener but no action.
            case R.id.activity_main_btn3:
                break;

            case R.id.activity_main_btn4:
                if (online && userTreeAdapter != null) {
                    // Highlighting tab 4 also sets pendingUserQuery, so later BS_DEVWORK events
                    // repeat action 0.
                    presenter.performAction(this, 0);
                    updateTabButtons(4);
                } else ToastHelper.showToastRes(R.string.pls_login_first);
                break;
            case R.id.activity_main_btn5:
                if (online && userTreeAdapter != null) {
                    // Filters userList with the current userFilter, shows the icon for the other
                    // choice, then flips the value: the first click filters with 5, sets the "all"
                    // icon and leaves 1.
                    userTreeAdapter.updateUsers(presenter.filterUsers(userList, userFilter));
                    fifthTabButton.setImageResource(userFilter == 5 ? R.drawable.all : R.drawable.cluster_dev_zfy);
                    userFilter = userFilter == 5 ? 1 : 5;
                    updateTabButtons(5);
                } else ToastHelper.showToastRes(R.string.pls_login_first);
                break;
            case R.id.activity_main_btn6:
                if (online && userTreeAdapter != null) {
                    presenter.performAction(this, 1);
                    updateTabButtons(6);
                } else ToastHelper.showToastRes(R.string.pls_login_first);
                break;
			// The last case, so no break is needed.
			case R.id.left_tv: {
				finish();
			}
        }
    }

    /**
     * 列表面板展开与收缩
     */
    private void toggleUserPanel() {
        // Before the first layout pass sets panelWidth, clicks are ignored.
        if (panelWidth <= 0) return;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listPanel.getLayoutParams();
        if (panelState == 1) {//展开
            panelState = 2;
            param.width = panelWidth;
            expandListView.setImageResource(R.drawable.bcl_selector_show_recycler);
        } else if (panelState == 2) {
            panelState = 3;
            // State 3 doubles the measured width, for example 300 px to 600 px.
            param.width = panelWidth * 2;
            expandListView.setImageResource(R.drawable.bcl_selector_hide_recyler);
        } else {//隐藏
            panelState = 1;
            param.width = panelWidth;
            listPanel.setVisibility(View.GONE);
            expandListView.setImageResource(R.drawable.bcl_selector_show_recycler);
            // Hiding returns before setLayoutParams; the width reset to panelWidth is applied by
            // the next toggle, which sets state 2.
            return;
        }
        listPanel.setLayoutParams(param);
        listPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 显示地图视图
     */
    private void showMapPanel() {
        // Title 1 for map mode, matching title 0 used by the video views.
        userTreeAdapter.setTitle(1);
        mapView.setVisibility(View.VISIBLE);
        videoTexture.setVisibility(View.GONE);
    }

    /**
     * Index 4 sets pendingUserQuery, 5 and 6 clear it, and 1 and 2 leave it as it is. Each case
     * gives one button the clicked colour and resets the others, and only the list and map buttons
     * change images; any other index changes nothing.
     */
    private void updateTabButtons(int buttonIndex) {
        if (buttonIndex == 4) {//查询在线
            pendingUserQuery = true;
        } else if (buttonIndex > 4) {
            pendingUserQuery = false;
        }
        switch (buttonIndex) {
            case 1:
                listTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_clicked));
                listTabButton.setImageResource(R.drawable.right_police_list_selected);
                mapTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                mapTabButton.setImageResource(R.drawable.right_baidu_map_default);
                fifthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                fourthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                sixthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                break;
            case 2:
                listTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                listTabButton.setImageResource(R.drawable.right_police_list_default);
                mapTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_clicked));
                mapTabButton.setImageResource(R.drawable.right_baidu_map_selected);
                fifthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                fourthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                sixthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                break;

            case 4:
                listTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                listTabButton.setImageResource(R.drawable.right_police_list_default);
                mapTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                mapTabButton.setImageResource(R.drawable.right_baidu_map_default);
                fifthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                fourthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_clicked));
                sixthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                break;
            case 5:
                listTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                listTabButton.setImageResource(R.drawable.right_police_list_default);
                mapTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                mapTabButton.setImageResource(R.drawable.right_baidu_map_default);
                fifthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_clicked));
                fourthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                sixthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));

                break;
            case 6:
                listTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                listTabButton.setImageResource(R.drawable.right_police_list_default);
                mapTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                mapTabButton.setImageResource(R.drawable.right_baidu_map_default);
                fifthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                fourthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_normal));
                sixthTabButton.setBackgroundColor(getResources().getColor(R.color.btn_right_clicked));
                break;
        }
    }

    @Override
    public void setOnlineState(boolean online) {
        // Acts only on a real change, so repeated reports of the same state don't reload the list.
        if (this.online != online) {
            this.online = online;
            // Before initView runs, only the flag and userList are updated.
            if (oneScreenView != null) {
                oneScreenView.setImageResource(this.online ? R.drawable.police_command_online : R.drawable.police_command_offline);
                if (!online) {
                    // Going offline empties the shared singleton list before the reload, so the
                    // adapter shows no users.
                    UserTree.getInstance().userBeans.clear();
                    userTreeAdapter.reloadData();
                } else {
                    userTreeAdapter.reloadData();
                }
            }
            userList = UserTree.getInstance().userBeans;
        }
    }

    @Override
    public void onDeviceEvent(UserStateEvent event) {
        //根据设备状态事件更新相关数据
        switch (event.getType()) {
            case BS_DEVWORK:
                if (userTreeAdapter != null) {
                    LogHelper.logError("BS_DEVWORK:" + event.getBean().id + "    " + event.getBean().Online);
                    userTreeAdapter.selectByName(event.getBean().id);
                    // Keeps the tab-4 query current each time a device changes state.
                    if (pendingUserQuery && online) presenter.performAction(this, 0);
                    // Offline devices lose their map marker.
                    if (mapView != null && !event.getBean().Online) mapView.removeUserMarker(event.getBean());
                }
                break;
            case BS_CALLING:
            case BS_BATTERY:
            case BS_AUDIORECORDING:
            case BS_MEDIARECORDING:
                LogHelper.logError("obser type = " + event.getType() + "    :" + event.getLevel());
                if (userTreeAdapter != null) {
                    userTreeAdapter.selectByName(event.getBean().id);
                }
                break;
            case BS_GPS:
                if (mapView != null) mapView.addMarker(event.getBean());
                break;
            case BS_SOS:
                // SOS from an offline user is ignored. Otherwise the device vibrates, the screen
                // wakes if the app is in the background, a toast names the user, video mode is
                // forced and the user's media opens.
                if (event.getBean().Online) {
                    VibratorHelper.vibrate(Constants.shortVibratePattern, -1);
                    if (SystemUtils.isAppInBackground(this)) SystemUtils.wakeUpAndUnlock(this);
                    ToastHelper.showToastBottom(String.format(getString(R.string.dev_sos), event.getBean().name));
                    if (viewMode != 0) {
                        viewMode = 0;
                        showTextureView();
                    }
                    userTreeAdapter.openMedia(event.getBean());
                }
                break;
            case BS_DROPCALL:
                // Dropped calls are matched to panes by the bean's sn, not its id.
                videoTexture.hangUpBySn(event.getBean().sn);
                LogHelper.logError("dropcall    :" + event.getBean().toString());
                break;
        }
    }


    @Override
    public void onUserListLoaded(List<UserBean> data, int type) {
        // Offline results are dropped, and userList keeps its previous value.
        if (!online) {
            ToastHelper.showToastRes(R.string.user_offline);
        } else {
            // Stored so a later tab-5 filter works on this result.
            userList = data;
            if (data.size() <= 0) {
                // Type 0 shows the online-empty message; any other type shows the search-empty
                // message.
                ToastHelper.showToastRes(type == 0 ? R.string.online_null : R.string.search_null);
            } else {
                userTreeAdapter.updateUsers(data);
            }
        }
    }

    /**
     * Required by the interface; nothing to clear here.
     */
    @Override
    public void onUsersCleared() {


    }

    /**
     * Required by the interface; does nothing.
     */
    @Override
    public void onMapCleared() {


    }

    /**
     * True for 1800 ms after the first back press; a second press in that time finishes the
     * activity.
     */
    boolean exitPending = false;

    //1.8秒内再次按返回键退出
    @Override
    public void onBackPressed() {
        LogHelper.logError("back press");
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            ToastHelper.showToastBottom(getString(R.string.finish_main_activity));
            // Each first press posts a fresh runnable on the main thread that clears the flag
            // after 1.8 s.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1800);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; onCreate forces landscape.
        LogHelper.logError("-------------->" + newConfig.orientation);
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, AndroidAutoSize scales layouts so the screen height equals 270
        // dp.
        return 270;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
