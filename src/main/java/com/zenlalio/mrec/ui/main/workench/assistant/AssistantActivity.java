/*
 * Shows two entries whose behaviour depends on the int "type" extra read in onLoadData. With type
 * 1 both entries open DownloadActivity with the stored FTP server settings, and WiFi results are
 * ignored. Otherwise the preview entry sends the user to the system WiFi settings and waits for a
 * WiFi connection. That connection is reported either by onActivityResult on return or by the
 * presenter's connectivity receiver, and the first success with a non-null SSID segment opens
 * APPreviewActivity once. onCreate attaches the presenter before registering the receiver, and
 * onDestroy detaches it, which also unregisters the receiver.
 */
package com.zenlalio.mrec.ui.main.workench.assistant;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.APPreviewActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.download.DownloadActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.playback.SelectPlaybackDeviceActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssistantActivity extends BaseActivity implements View.OnClickListener, AssistantView{
    AssistantPresenter<AssistantView> presenter;
    private TextView previewText = null;
    private TextView playbackText = null;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;

    /**
     * 1 selects data-online mode; a missing extra gives 0, the WiFi-preview mode.
     */
    private int pageType = 0;
    /**
     * Set by a preview tap and cleared once preview opens or playback is tapped; without it every
     * connectivity broadcast during a WiFi connection would launch preview.
     */
    private boolean waitingForWifi = false;
    /**
     * Last result stored by onWifiConnectResult, together with the SSID segment in connectedSsid.
     */
    private boolean wifiConnected = false;
    private String connectedSsid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_assistant, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new AssistantPresenter<>();
        presenter.attachView(this);
        // pageType must be read before initView, which uses it to relabel the title and entries.
        onLoadData();
        initView(null);
        // Registered after attachView because the receiver reports through getView().
        presenter.registerNetworkReceiver(this);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        pageType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.assistant);
        previewText = (TextView) findViewById(R.id.preview_tv);
        playbackText = (TextView) findViewById(R.id.playback_tv);
        previewText.setOnClickListener(this);
        playbackText.setOnClickListener(this);
        // In data-online mode the title and both entry labels are replaced.
        if (pageType == 1) {
            setTitleRes(R.string.data_online);
            previewText.setText("在线管理");
            playbackText.setText("历史文件");
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent menssage) {
        if (menssage.getData() == null || menssage.getData().equals(this)) {

        } else {
            LogHelper.logDebug("drop message: " + menssage.getMessage());
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.preview_tv:
                // The break inside this block skips the WiFi path below; preview sends "type" "4"
                // and playback sends "2", both as strings.
                if (pageType == 1) {
                    Intent intent = DownloadActivity.createIntent(this);
                    intent.putExtra("type","4");
                    intent.putExtra("data",ParamStore.getInstance().getParam().mUsername);
                    intent.putExtra("ip",ParamStore.getInstance().getParam().mFTPServerIP);
                    intent.putExtra("account",ParamStore.getInstance().getParam().mFTPServerUsername);
                    intent.putExtra("password",ParamStore.getInstance().getParam().mFTPServerPassword);
                    intent.putExtra("port",ParamStore.getInstance().getParam().mFTPServerPort);
                    startActivity(intent);
                    break;
                }
                // Marks that a WiFi connection is awaited before the settings screen opens, so a
                // connect broadcast arriving while the user is in settings can already trigger
                // preview.
                waitingForWifi = true;
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 1008 must match the check in onActivityResult.
                startActivityForResult(intent, 1008);
                break;
            case R.id.playback_tv:
                if (pageType == 1) {
                    Intent intentDownload = DownloadActivity.createIntent(this);
                    intentDownload.putExtra("type","2");
                    intentDownload.putExtra("data",ParamStore.getInstance().getParam().mUsername);
                    intentDownload.putExtra("ip",ParamStore.getInstance().getParam().mFTPServerIP);
                    intentDownload.putExtra("account",ParamStore.getInstance().getParam().mFTPServerUsername);
                    intentDownload.putExtra("password",ParamStore.getInstance().getParam().mFTPServerPassword);
                    intentDownload.putExtra("port",ParamStore.getInstance().getParam().mFTPServerPort);
                    startActivity(intentDownload);
                    break;
                }
                // Clears any pending preview request so a later WiFi connection does not open
                // preview over playback.
                waitingForWifi = false;
                Intent playBackIntent = new Intent(this, SelectPlaybackDeviceActivity.class);
                startActivity(playBackIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data-online mode never starts the settings screen, so results are ignored there.
        if (pageType == 1) {
            return;
        }
        if (requestCode == 1008) {
            // 从WiFi设置返回后检查是否已连上WiFi
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // resultCode is not used; the current active network decides, since the settings
            // screen returns no outcome of its own.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                onWifiConnectResult(true, presenter.getCurrentSsid());
            }
        }
    }

    @Override
    public void onWifiConnectResult(boolean isWifiConnected, String ssid) {
        // Data-online mode ignores connectivity reports entirely, including the toasts and
        // re-enabling below.
        if (pageType == 1) {
            return;
        }
        LogHelper.logError(isWifiConnected + ":" + ssid);
        // A connection without a readable SSID segment counts as failure and shows the
        // not-matching toast.
        if (isWifiConnected && ssid != null) {
            connectedSsid = ssid;
            ToastHelper.showToastRes(R.string.zfy_ap_connect);
            wifiConnected = true;
            if (waitingForWifi) {
                Intent intent = new Intent(AssistantActivity.this, APPreviewActivity.class);
                // The SSID segment is passed to APPreviewActivity as its String "type" extra.
                intent.putExtra("type", ssid);
                startActivity(intent);
                // Cleared after launching, so a second report from the receiver or
                // onActivityResult does not open preview again.
                waitingForWifi = false;
            }
        } else {
            wifiConnected = false;
            connectedSsid = null;
            ToastHelper.showToastRes(R.string.is_not_zfy_wifi);
        }
        // Runs on both success and failure: the progress dialog closes and both entries become
        // tappable again.
        DialogHelper.dismissProgress();
        previewText.setEnabled(true);
        playbackText.setEnabled(true);
    }
}
