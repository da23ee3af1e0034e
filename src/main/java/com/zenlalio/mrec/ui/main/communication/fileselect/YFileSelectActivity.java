/*
 * Lets the user pick images and videos from the stored file lists in a four-column grid and
 * returns the picks to the caller. A spinner swaps which lists the adapter shows. The adapter
 * reports taps and selection changes back through OnSelectListener, and the send button reflects
 * the current selection count. Send returns the selected StorageFileInfo list under the "data"
 * extra with RESULT_OK, or RESULT_CANCELED when nothing is selected; back always cancels. The
 * EventBus registration and presenter attachment made in onCreate are undone in onDestroy.
 */
package com.zenlalio.mrec.ui.main.communication.fileselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.player.VideoPalyActivity;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.SelectFileAdapter;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YFileSelectActivity extends BaseActivity implements View.OnClickListener, FileSelectView, SelectFileAdapter.OnSelectListener{

    FileSelectPresenter<FileSelectView> presenter;

    private RecyclerView recyclerView;
    private Button sendButton;
    private TextView backTextView;
    private Spinner spinner;
    /**
     * Index of the spinner entry whose file set the adapter shows; it starts at 0 because initView
     * loads the combined image and video set, which matches the first entry.
     */
    private int currentPosition = 0;

    private SelectFileAdapter adapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_yfile_select, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new FileSelectPresenter<>();
        presenter.attachView(this);

        // initView must run before onRegisterListener, which attaches listeners to the views and
        // adapter created there.
        initView(null);
        onRegisterListener();

    }

    @Override
    protected void onDestroy() {
        if(adapter != null){
            adapter.setAllSelected(false,false);
        }
        adapter.setAllSelected(false,false);
        // Undo the presenter attachment and EventBus registration made in onCreate.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Eventbus通信，透传。
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent msg) {
        // Only messages whose data is null or is this activity get past this check; others are
        // logged and dropped, and nothing further is done for either.
        if (msg.getData() != null) {
            if (!msg.getData().equals(this)) {
                LogHelper.logDebug("drop message: " + msg.getMessage());
                return;
            }
        }
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView)findViewById(R.id.fileselect_rv);
        sendButton = (Button)findViewById(R.id.filesend_bt);
        spinner = (Spinner)findViewById(R.id.fileselect_sp);
        backTextView = (TextView)findViewById(R.id.fileback_tv);

        // Entry order here must match the position switch in onItemSelected: 0 is images and
        // videos, 1 is images only, 2 is videos only.
        List<String> datas = new ArrayList<>();
        datas.add(getString(R.string.image_video));
        datas.add(getString(R.string.file_pic));
        datas.add(getString(R.string.video));

        ArrayAdapter<String> dataAadpter = new ArrayAdapter<String>(this, R.layout.myspinner, datas);
        dataAadpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAadpter);

        adapter = new SelectFileAdapter(this);
        adapter.setFiles(Constants.getImageFiles(), Constants.getVideoFiles());
        // The file set starts as images plus videos with nothing selected, matching spinner
        // position 0.
        adapter.setAllSelected(false,false);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRegisterListener() {
        // The send button starts disabled, and only onSelectionChanged enables it, once at least
        // one file is selected.
        sendButton.setEnabled(false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogHelper.logError("position -->" + position);

                // A repeated position, including a first report of entry 0, does not reload the
                // adapter, because currentPosition already starts at 0.
                if (currentPosition != position){
                    currentPosition = position;
                    switch (currentPosition){
                        case 0:
                            adapter.setFiles(Constants.getImageFiles(), Constants.getVideoFiles());
                            break;
                        case 1:
                            adapter.setFiles(Constants.getImageFiles(), null);
                            break;
                        case 2:
                            adapter.setFiles(Constants.getVideoFiles(), null);
                            break;
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        backTextView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        adapter.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fileback_tv:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.filesend_bt:
                Intent intent = new Intent();
                ArrayList<StorageFileInfo> files = adapter.getSelectedFiles();
                // An empty selection is reported as RESULT_CANCELED even though send was pressed,
                // so callers see "data" only alongside RESULT_OK.
                if (files.isEmpty()){
                    setResult(RESULT_CANCELED, intent);
                }else{
                    intent.putExtra("data", files);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;

            default:
                break;

        }
    }

    @Override
    public void onPlay(StorageFileInfo i) {
        // A null entry, or one whose file is missing, only shows a toast; otherwise type 1 opens
        // the video player, type 0 opens the picture preview, and any other type does nothing.
        if (i == null || !i.isExist()) {
            ToastHelper.showToastRes(R.string.file_isnot_exists);
        }else{
            if (i.getFileType() == 1) {
                Intent intent = VideoPalyActivity.createIntent(getBaseContext());
                // The player gets the full current item list plus the tapped item's position in it
                // under the "type" extra, for example 2 for the third item.
                intent.putExtra("data", adapter.getItems());
                intent.putExtra("type", adapter.getItems().indexOf(i));
                startActivity(intent);
            } else if(i.getFileType() == 0) {
                PicturePreviewManager.getInstance().show(this, adapter.getItems().indexOf(i), adapter.getItems(), false);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        List<StorageFileInfo> files = adapter.getSelectedFiles();

        // With three files selected the label reads the file_send text followed by (3/9); with
        // none, the button is grayed, gets the plain label and is disabled.
        if (!files.isEmpty()){
            sendButton.setEnabled(true);
            sendButton.setBackgroundColor(getResources().getColor(R.color.mygreen));
            sendButton.setTextColor(getResources().getColor(R.color.white));
            sendButton.setText(getString(R.string.file_send) + "(" + files.size() + "/9)");
        }else{
            sendButton.setBackgroundColor(getResources().getColor(R.color.gray));
            sendButton.setTextColor(getResources().getColor(R.color.gray2));
            sendButton.setText(getString(R.string.file_send));
            sendButton.setEnabled(false);
        }
    }
}
