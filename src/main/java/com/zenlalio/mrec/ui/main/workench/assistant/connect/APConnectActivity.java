/*
 * Shows a list screen backed by AplistAdapter. onCreate sets up the layout, joins EventBus,
 * attaches an empty ConnectPresenter, builds the adapter and then binds it to the RecyclerView.
 * onDestroy undoes the presenter and EventBus steps.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.connect;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.adapter.AplistAdapter;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class APConnectActivity extends BaseActivity implements ConnectView{
    ConnectPresenter<ConnectView> presenter = null;

    private RecyclerView apListView = null;
    private AplistAdapter adapter = null; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_apconnect, R.color.main_blue, R.color.white, false, false);
        // EventBus.register throws if this subscriber is already registered, so the check keeps a
        // repeated call harmless; onDestroy mirrors it with its own check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new ConnectPresenter<>();
        presenter.attachView(this);
        
        // onLoadData must run before initView, which hands the adapter to the RecyclerView; in the
        // other order setAdapter would receive null.
        onLoadData();
        initView(null);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        adapter = new AplistAdapter(this);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(2);
        setTitleRes(R.string.app_name);
        apListView = (RecyclerView)findViewById(R.id.apList_rv);
        apListView.setAdapter(adapter);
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
    public void onEventbus(MessageEvent msg) {
        // Events with null data, or whose data is this activity, are ignored; any other event is
        // only logged and otherwise dropped.
        if ((msg.getData() == null) || msg.getData().equals(this))
        {
           return;
        }
        LogHelper.logDebug("drop message: " + msg.getMessage());
    }
    
}
