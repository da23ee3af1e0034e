/*
 * Shows the names in the assistant directory as a selectable list, and opens DownloadActivity for
 * the name that is tapped. onCreate first registers with EventBus and attaches the presenter. It
 * then builds the adapter from the presenter's names in onLoadData, and only after that binds the
 * views in initView. initView needs both the adapter and the name list, so this order matters.
 * onDestroy undoes the presenter attachment and the EventBus registration.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.playback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.download.DownloadActivity;
import com.zenlalio.mrec.ui.view.adapter.DeviceListAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectPlaybackDeviceActivity extends BaseActivity implements SelectPlaybackView, DeviceListAdapter.DeviceClickListener{
    private RecyclerView deviceList = null;
    private DeviceListAdapter adapter = null;
    /**
     * The same list is handed to the adapter, and onClick indexes it by adapter position. Both
     * must therefore hold the same entries in the same order.
     */
    private ArrayList<String> deviceNames = null;

    /**
     * Shown by the layout. It is hidden only once the list holds at least one name.
     */
    private TextView emptyView = null;

    PlaybackDevicePresenter<SelectPlaybackView> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_select_playback_device, R.color.main_blue, R.color.white, false, false);
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new PlaybackDevicePresenter<>();
        presenter.attachView(this);
        // Must run before initView, because initView calls setAdapter and reads
        // deviceNames.size().
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        deviceNames = presenter.listRecordFiles();
        adapter = new DeviceListAdapter();
        adapter.setItems(deviceNames);
        adapter.setListener(this);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView(final View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.device_list);
        deviceList = ((RecyclerView) findViewById(R.id.deviceList_rv));
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(this);
        deviceList.addItemDecoration(dividerDecoration);
        deviceList.setAdapter(adapter);
        // The items were set before the adapter was attached, so this refresh makes the
        // RecyclerView draw them.
        adapter.notifyDataSetChanged();

        emptyView = ((TextView) findViewById(R.id.no_device_list_tv));
        // An empty directory leaves the empty-state text at its layout visibility.
        if (deviceNames.size() > 0){
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
    }

    @Override
    protected void onDestroy() {
        // Detaching first keeps the presenter from reaching a view that is being torn down.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(final MessageEvent event) {
        // Events whose data points at another receiver are logged and dropped. Events with null
        // data or with this activity as data pass the filter.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent(this, DownloadActivity.class);
        // DownloadActivity receives the fixed type "1" and the tapped entry name as "data".
        intent.putExtra("type", "1");
        intent.putExtra("data", deviceNames.get(position));
        startActivity(intent);
    }
}
