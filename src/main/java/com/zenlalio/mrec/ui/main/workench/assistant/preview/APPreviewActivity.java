/*
 * onCreate lays out the preview screen, finds the status text, the image and three buttons, hooks
 * their clicks, then attaches APPreviewPresenter. The presenter's onDeviceConnected callback
 * records the camera id and shows an online or offline image. The stored id is passed to the
 * download screen when the second button is pressed, and onDestroy detaches the presenter before
 * leaving EventBus.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.AssistantActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.download.DownloadActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.set.SetZfyParameterActivity;
import com.zenlalio.mrec.utils.SystemUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Preview screen. It registers with EventBus in onCreate. The attached presenter runs the camera's
 * control channel and reports the camera; the buttons open its settings, its files and the local
 * records.
 */
public class APPreviewActivity extends BaseActivity implements PreviewView, View.OnClickListener {
  
    APPreviewPresenter<PreviewView> presenter = null;

    private TextView statusView = null;
    private Button firstButton = null;
    private Button secondButton = null;
    private Button thirdButton = null;
    /**
     * Null until onDeviceConnected runs, so the download screen receives null data if the second
     * button is pressed first.
     */
    private String title = null;
    private ImageView previewImage = null;
    private Animation animation = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, APPreviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_appreview, R.color.main_blue, R.color.white, false, false);
        // The isRegistered guard avoids the exception EventBus throws on a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=150");
        options.add("--live-caching=150");
        options.add("--sout-mux-caching=150");

        presenter = new APPreviewPresenter<>();
        // initView must come before onRegisterListener, which sets listeners on the buttons it
        // finds. Both must come before attachView, because presenter callbacks write to statusView
        // and previewImage.
        initView(null);
        onRegisterListener();
        // Starts UDP; the sticky connectivity state reports a connected camera at once.
        presenter.attachView(this);
    }

    @Override
    public void initView(View view) {
        statusView = (TextView) findViewById(R.id.status_tv);
        previewImage = (ImageView) findViewById(R.id.preview_iv);
        firstButton = (Button) findViewById(R.id.first_btn);
        secondButton = (Button) findViewById(R.id.second_btn);
        thirdButton = (Button) findViewById(R.id.third_btn);
    }

    @Override
    public void onRegisterListener() {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter detaches first, while this activity is still alive, since it unregisters
        // its receiver through this activity as context.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * title keeps the camera's id: its files are kept under it.
     */
    @Override
    public void onDeviceConnected(boolean connected, String deviceId) {
        title = deviceId;
        statusView.setText(deviceId);
        // connected chooses only the image; the id text is set either way.
        previewImage.setImageResource(connected ? R.drawable.ifc_zfy_online : R.drawable.ifc_zfy_offline);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_btn:
                startActivity(new Intent(this, SetZfyParameterActivity.class));
                break;
            case R.id.second_btn:
                Intent intent = DownloadActivity.createIntent(this);
                // The download screen gets type "0" and the camera id stored by onDeviceConnected
                // as data.
                intent.putExtra("type", "0");
                intent.putExtra("data", title);
                startActivity(intent);
                break;
            case R.id.third_btn:
                startActivity(new Intent(this, AssistantActivity.class));
                break;
        }
    }
}
