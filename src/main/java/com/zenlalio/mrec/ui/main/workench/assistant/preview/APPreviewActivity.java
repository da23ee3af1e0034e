package com.zenlalio.mrec.ui.main.workench.assistant.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.utils.SystemUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Preview screen. It registers with EventBus in onCreate.
 */
public class APPreviewActivity extends BaseActivity{
  
    APPreviewPresenter<PreviewView> presenter = null;

    private TextView statusView = null;
    private Button firstButton = null;
    private Button secondButton = null;
    private Button thirdButton = null;
    private String title = null;
    private ImageView previewImage = null;
    private Animation animation = null;

    /**
     * Launch intent for this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, APPreviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_appreview, R.color.main_blue, R.color.white, false, false);
        // Same guard as the connect screen, since double registration throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        
        ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=150");
        options.add("--live-caching=150");
        options.add("--sout-mux-caching=150");

        // The presenter exists before initView and onRegisterListener run.
        presenter = new APPreviewPresenter<>();
        initView(null);
        onRegisterListener();
    }
}
