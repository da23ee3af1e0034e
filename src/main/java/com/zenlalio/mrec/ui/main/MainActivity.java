/*
 * Acts as the entry screen. With no login type or an empty token, it forwards to the register or
 * login screen and closes. Otherwise it builds four tab fragments and hands app-wide work to
 * MainPresenter. EventBus delivers exit, unread-count, SIP call, call-info and SOS events on the
 * main thread, and most of them go on to the presenter. As the UpgradeManager listener, it asks
 * the presenter whether the version info calls for an upgrade and installs a downloaded package.
 * onDestroy undoes these registrations only when onCreate got past the login check.
 */
package com.zenlalio.mrec.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.transfer.UpgradeManager;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ui.login.select.SelectRegisterActivity;
import com.zenlalio.mrec.ui.main.call.CallInfoEvent;
import com.zenlalio.mrec.ui.main.preview.PreviewFragment;
import com.zenlalio.mrec.ui.main.communication.CommunicationFragment;
import com.zenlalio.mrec.ui.main.mine.MineFragment;
import com.zenlalio.mrec.ui.main.workench.WorkenchFragment;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ysip.event.CallStateEvent;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher. Without a saved login it opens the first-use screen or the login screen; with one
 * it shows the main tabs and runs MainPresenter: contacts, device registration and parameters,
 * the SIP engine, the cloud scan, the upgrade check, status reports, calls and SOS alerts.
 */
public class MainActivity extends BaseActivity implements MainView, RadioGroup.OnCheckedChangeListener, UpgradeManager.UpgradeListener {
    /**
     * Stays null when onCreate redirects to login; onResume, onPause and onDestroy test for that
     * case.
     */
    private MainPresenter<MainView> presenter = null;
    private RadioGroup tabGroup = null;
    private TextView unreadText = null;
    /** The tab fragments by the id of their button in the tab bar. */
    private final SparseArray<Fragment> tabs = new SparseArray<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalParam param = ParamStore.getInstance().getParam();
        // For example, a saved phone login (type 0) with an empty token still counts as logged
        // out.
        if (param.mLoginType == -1 || param.mToken == null || param.mToken.length() == 0) {
            startActivity(param.mFirstUse ? SelectRegisterActivity.newIntent(this) : LoginActivity.newIntent(this));
            // Finishing before setContentView means the redirect never inflates this layout or
            // registers anything.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Paired with the unregister in onDestroy, which is guarded by presenter being non-null;
        // presenter is set only on this path.
        EventBus.getDefault().register(this);
        presenter = new MainPresenter<>();
        presenter.attachView(this);
        // before initialize: a network already up starts the upgrade check there
        UpgradeManager.getInstance(this).setListener(this);
        presenter.initialize(this);
        presenter.checkStartupPermissions(this);

        // After a configuration change, the fragment manager restores the old fragments under
        // "tab" + id, and tab reuses them so no tab is added twice.
        tabs.put(R.id.main_preview_rb, tab(R.id.main_preview_rb, PreviewFragment.newInstance()));
        tabs.put(R.id.communication_tab, tab(R.id.communication_tab, CommunicationFragment.newInstance()));
        tabs.put(R.id.main_workench_rb, tab(R.id.main_workench_rb, WorkenchFragment.newInstance()));
        tabs.put(R.id.main_mine_rb, tab(R.id.main_mine_rb, MineFragment.newInstance()));
        onLoadData();
        // initView finds its views on the activity itself, so it needs no root view.
        initView(null);
    }

    /** The tab fragment kept by the fragment manager for this button, else the new one. */
    private Fragment tab(int id, Fragment fresh) {
        // initView adds each fragment under this same "tab" + id tag, so the lookup and the add
        // must build the tag the same way.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + id);
        return restored != null ? restored : fresh;
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void initView(View root) {
        tabGroup = findViewById(R.id.main_tabs);
        unreadText = findViewById(R.id.unread_tv);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // A new fragment is added under its tag, and every fragment starts hidden; the checked
        // button then decides which one shows.
        for (int i = 0; i < tabs.size(); i++) {
            if (!tabs.valueAt(i).isAdded()) {
                t.add(R.id.main_container, tabs.valueAt(i), "tab" + tabs.keyAt(i));
            }
            t.hide(tabs.valueAt(i));
        }
        t.commit();
        tabGroup.setOnCheckedChangeListener(this);
        // Checking the first button triggers onCheckedChanged, which shows that tab, so the
        // listener has to be set first.
        if (tabs.size() > 0) {
            tabGroup.check(tabGroup.getChildAt(0).getId());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows only the fragment whose key equals checkedId; an id that has no tab hides them
        // all.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.keyAt(i) == checkedId) {
                t.show(tabs.valueAt(i));
            } else {
                t.hide(tabs.valueAt(i));
            }
        }
        t.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Tells the presenter the screen is visible and refreshes the unread badge each time
            // the screen returns.
            presenter.setForeground(true);
            presenter.updateUnreadCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.setForeground(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The listener is removed first, so the upgrade thread no longer calls back into a
            // finishing activity.
            UpgradeManager.getInstance(this).setListener(null);
            presenter.detachView();
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results take the presenter's activity-result path with RESULT_OK and no data;
        // the grant results are not passed on.
        presenter.onActivityResult(this, requestCode, RESULT_OK, null);
    }

    /** The unread chat count in the tab bar follows the conversations. */
    public void refreshPresenter() {
        presenter.updateUnreadCount();
    }

    @Override
    public void goToLogin() {
        Intent intent = LoginActivity.newIntent(this);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to this screen after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onViewReady() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Exit is checked before the target test, so it closes this screen whatever data the event
        // carries.
        if (event.getMessage() == EventbusMessage.MSG_EXIT) {
            finish();
            return;
        }
        // An event whose data is some other object is ignored; null data means the event is for
        // everyone.
        if (event.getData() != null && !event.getData().equals(this)) {
            return;
        }
        if (event.getMessage() == EventbusMessage.MSG_UPDAE_CONVERSATION_INFO) {
            // The count is the "result" entry of the extras map. For example, "3" shows the badge
            // with 3, and "0" hides it.
            String count = String.valueOf(((HashMap) event.getExtras()).get("result"));
            unreadText.setText(count);
            unreadText.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSipCallEvent(CallStateEvent event) {
        // SIP call state changes are handed to the presenter on the main thread.
        presenter.onSipCallEvent(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallInfo(CallInfoEvent event) {
        presenter.startCallActivity(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSOSEvent(UserBean user) {
        // A UserBean posted on the bus is treated as an SOS alert and opens the SOS screen through
        // the presenter.
        presenter.startSosActivity(user);
    }

    @Override
    public void onInfoResult(int code, String info) {
        // Only a code of 0 reaches checkUpgrade; when it returns true, MSG_VERSION_UPGRADE_INFO is
        // posted with no target so that every screen receives it.
        if (code == 0 && presenter.checkUpgrade(info)) {
            EventPoster.post(null, EventbusMessage.MSG_VERSION_UPGRADE_INFO, null);
        }
    }

    /** The package download (on the upgrade thread): progress, failure or the installer. */
    @Override
    public void onDownloadProgress(final int code, long downSize, long fileSize, final int percent, final String fileName) {
        // Runs on the UI thread because the dialog, the toast and startActivity need it; the final
        // parameters let the runnable read them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code -5 only updates the progress dialog, for example to the download text
                // followed by "42%"; code -2 changes nothing.
                if (code == -5) {
                    DialogHelper.showProgress(MainActivity.this, getString(R.string.download_progress) + percent + "%");
                } else if (code != -2) { // the end: 0 the whole package, the rest failures
                    DialogHelper.dismissProgress();
                    if (code != 0) {
                        ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + code + "]");
                        return;
                    }
                    // Every ".tmp" is removed from the name, so /x/app.apk.tmp is renamed to
                    // /x/app.apk before the installer opens it.
                    File apk = new File(fileName.replace(".tmp", ""));
                    new File(fileName).renameTo(apk);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? Uri.fromFile(apk)
                            : FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileProvider", apk),
                            "application/vnd.android.package-archive");
                    // Lets the installer read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            }
        });
    }
}
