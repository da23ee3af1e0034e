/*
 * Landline screen, opened through createIntent. onCreate sets the layout, registers with EventBus
 * once, attaches a LandLinePresenter and builds the title. onDestroy undoes the presenter and bus
 * setup in reverse order. The title logic takes the Landline string, cuts it at its first colon
 * and passes the result to selectByName.
 */
package com.zenlalio.mrec.ui.main.mine.info.landlin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandLineSetActivity extends BaseActivity implements LandLineView {
    LandLinePresenter<LandLineView> presenter;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LandLineSetActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_land_line_set, R.color.main_blue, R.color.white, false, false);

        // EventBus throws on a second register, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new LandLinePresenter<LandLineView>();
        presenter.attachView(this);

        initView(null);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        String content = getString(R.string.Landline);
        String toPoint = content;
        // Keeps the text before the first colon. Example: "Landline:" becomes "Landline", and a
        // string with no colon is passed whole.
        if(content.indexOf(":")>=0) toPoint = content.substring(0,content.indexOf(":"));
        selectByName(toPoint);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // An event addressed to another object is logged and dropped. An event with null data or
        // addressed to this activity falls through, and nothing more is done with it.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }
}
