/*
 * Lets the user create, edit or delete one schedule entry and sends the result back to the calling
 * screen. onCreate builds the presenter, then onLoadData reads the launch extras (either a list of
 * attached file paths or a Schedule as JSON text), initView fills the form from them, and
 * onRegisterListener wires the clicks; each step relies on the one before it. The commit button
 * hands the form values to SchedulePresenter, which writes to ScheduleCache, and the stored
 * Schedule is returned to the caller as JSON. Attached files can be removed, played as video or
 * opened in the picture preview.
 */
package com.zenlalio.mrec.ui.main.workench.memo.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.player.VideoPalyActivity;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import android.support.v7.widget.DividerItemDecoration;
import com.zenlalio.mrec.ui.view.adapter.ImageAdapter;
import com.zenlalio.mrec.ui.view.widget.ToggleButton;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.location.BaiduLocator;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every form control and as the ImageAdapter listener for the
 * attachment row.
 */
public class AddScheduleActivity extends BaseActivity implements View.OnClickListener, AddScheduleView, ImageAdapter.ImageListener {

    private TextView startTimeView = null, endTimeView = null, remindView = null, repeatView = null;
    private RelativeLayout remindLayout = null, repeatLayout = null;
    private String[] remindOptions = null, repeatOptions = null;
    private EditText nameEditText = null;
    private CheckBox importantCheckBox = null;
    private ToggleButton anyToggle = null;
    private EditText locationEditText = null, remarkEditText = null;
    private RelativeLayout toolLayout = null;
    private TextView deleteView = null;

    /**
     * Launch mode from the "type" extra, 0 by default; 2 selects resave on commit, hides delete
     * and tolerates data that is not a Schedule, while any other value updates in place.
     */
    private int type = 0;
    /**
     * Non-null only when a Schedule was passed in; its presence switches the form into edit mode
     * and the commit into update or resave.
     */
    private Schedule schedule = null;
    /**
     * Attachment paths shown by fileAdapter and handed to the presenter on commit; removals in
     * onDeleteClick change this same list.
     */
    private ArrayList<String> filePaths = null;
    private RecyclerView itemRecyclerView = null;
    private ImageAdapter fileAdapter = null;
    /**
     * Text of a type 2 data extra that failed to parse as a Schedule; initView puts it in the name
     * field.
     */
    private String rawData = null;
    /**
     * Filled from the year, month and day extras; a non-empty year routes a new schedule to
     * saveNewScheduleForDate.
     */
    private String year = null;
    private String month = null;
    private String day = null;
    private RelativeLayout importLayout = null;

    /**
     * Created in onCreate before onLoadData, which already calls it, and detached in onDestroy.
     */
    SchedulePresenter<AddScheduleView> presenter;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receives the screen layout; it runs before initView, whose findViewById lookups need
        // that layout.
        SystemUtils.setImmersive(this, R.layout.activity_add_schedule, R.color.main_blue, R.color.white, false, false);

        // 注册EventBus监听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new SchedulePresenter<>();
        presenter.attachView(this);

        // onLoadData must come first because initView reads schedule, rawData, filePaths and
        // fileAdapter, and onRegisterListener needs the views initView looks up.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        presenter.release();

        Resources resources = this.getResources();
        remindOptions = resources.getStringArray(R.array.remind_array);
        repeatOptions = resources.getStringArray(R.array.repeat_array);

        // Without the extra, type stays 0.
        type = this.getIntent().getIntExtra("type", 0);
        year = this.getIntent().getStringExtra("year");
        month = this.getIntent().getStringExtra("month");
        day = this.getIntent().getStringExtra("day");
        // The data extra is either an ArrayList of file paths or a Schedule serialized as JSON
        // text; without it, fileAdapter stays null and no attachments are shown.
        if (this.getIntent().getSerializableExtra("data") != null) {
            Gson gson = new Gson();
            Serializable serializable = this.getIntent().getSerializableExtra("data");
            LogHelper.logError("obj: " + serializable);
            fileAdapter = new ImageAdapter(this);

            // A list means new attachments: it is copied into filePaths and schedule stays null,
            // so the form opens as a new entry.
            if(serializable instanceof ArrayList) {
                filePaths = new ArrayList<>();
                filePaths.addAll((ArrayList<String>)serializable);
                fileAdapter.setItems(filePaths);
            } else {
                String data = serializable.toString();
                // Type 2 tolerates text that is not a Schedule: the parse exception is caught and
                // the text is kept in rawData for the name field.
                if (type == 2) {
                    try {
                        schedule = gson.fromJson(data, Schedule.class);
                        if (schedule != null) {
                            filePaths = new ArrayList<>();
                            if (schedule.getParticipants() != null) {
                                filePaths.addAll(schedule.getParticipants());
                                fileAdapter.setItems(filePaths);
                            }
                        }
                    } catch (java.lang.Exception e) {
                        rawData = data;
                    }
                } else {
                    schedule = gson.fromJson(data, Schedule.class);
                    filePaths = new ArrayList<>();
                    // Participants holds the attachment paths; when it is null, filePaths stays
                    // empty and the adapter gets no items.
                    if (schedule.getParticipants() != null) {
                        filePaths.addAll(schedule.getParticipants());
                        fileAdapter.setItems(filePaths);
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView(View view) {
        super.initView(view);

        this.setTitleStyle(3);
        this.setTitleRes(R.string.schedule);
        // The right title button is the commit action; its id right_tv is handled in onClick.
        this.setRightInfo(-1, R.string.commit, this);
        startTimeView = (TextView) findViewById(R.id.startTime_tv);
        endTimeView = (TextView) findViewById(R.id.endTime_tv);
        remindView = (TextView) findViewById(R.id.remind_tv);
        repeatView = (TextView) findViewById(R.id.repeat_tv);
        remindLayout = (RelativeLayout) findViewById(R.id.remind_rl);
        repeatLayout = (RelativeLayout) findViewById(R.id.repeat_rl);
        nameEditText = (EditText) findViewById(R.id.scheduleName_et);
        importantCheckBox = (CheckBox) findViewById(R.id.scheduleImportant_cb);
        anyToggle = (ToggleButton) findViewById(R.id.any_tb);
        locationEditText = (EditText) findViewById(R.id.location_et);
        remarkEditText = (EditText) findViewById(R.id.remark_et);
        toolLayout = (RelativeLayout) findViewById(R.id.schedule_tool);
        deleteView = (TextView) findViewById(R.id.schedule_delete);
        itemRecyclerView = (RecyclerView) findViewById(R.id.schedule_item_rv);
        importLayout = (RelativeLayout) findViewById(R.id.clickImport_rl);

        // Defaults: start is now and end is one hour later (1000 * 60 * 60 = 3,600,000 ms), both
        // formatted with minuteFormat; edit mode replaces them below.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormatter.minuteFormat);
        String time = simpleDateFormat.format(date);
        startTimeView.setText(time);
        date.setTime(calendar.getTimeInMillis() + 1000 * 60 * 60);
        time = simpleDateFormat.format(date);
        endTimeView.setText(time);
        if(rawData != null) {
            nameEditText.setText(rawData);
        }

        // Edit mode: each field is read back from the Schedule field the presenter wrote it to,
        // e.g. name from category, start from extraFour, end from teacher, location from
        // extraEight, remark from serverId.
        if (schedule != null) {
            if (type == 2) {
                if (deleteView != null) {
                    deleteView.setVisibility(View.GONE);
                }

                // For type 2 the location field is first filled from the last Baidu location fix;
                // the extraEight value set further down replaces it.
                BDLocation location = BaiduLocator.getInstance(this).getLastLocation();
                if(location != null) {
                    locationEditText.setText(location.getAddrStr());
                }
            }

            if (nameEditText != null) {
                nameEditText.setText(schedule.getCategory());
                nameEditText.setSelection(nameEditText.getText().length());
            }

            if (schedule.getExtraFour() != null) {
                if (startTimeView != null) {
                    startTimeView.setText(schedule.getExtraFour());
                }
            }

            if (schedule.getTeacher() != null) {
                if (endTimeView != null) {
                    endTimeView.setText(schedule.getTeacher());
                }
            }

            if (locationEditText != null) {
                locationEditText.setText(schedule.getExtraEight());
            }

            if (remarkEditText != null) {
                remarkEditText.setText(schedule.getServerId());
            }

            if (anyToggle != null) {
                anyToggle.setState(schedule.isEnabled());
            }

            if (importantCheckBox != null) {
                importantCheckBox.setChecked(schedule.isReminder());
            }

            // startTime and extraThree hold the picker indexes as decimal strings, so "2" shows
            // remindOptions[2]; a null or empty value leaves the default label.
            if (remindView != null) {
                if (schedule.getStartTime() != null && schedule.getStartTime().length() > 0) {
                    int startTime = Integer.parseInt(schedule.getStartTime());
                    remindView.setText(remindOptions[startTime]);
                }
            }

            if (repeatView != null) {
                if (schedule.getExtraThree() != null && schedule.getExtraThree().length() > 0) {
                    int extraThree = Integer.parseInt(schedule.getExtraThree());
                    repeatView.setText(repeatOptions[extraThree]);
                }
            }

            // The tool bar holding delete is made visible only when a schedule is being edited.
            toolLayout.setVisibility(View.VISIBLE);

            // The horizontal attachment row gets its layout manager, divider and adapter only when
            // there are files; otherwise the list is hidden.
            if (schedule.getParticipants() != null && schedule.getParticipants().size() > 0) {
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                itemRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
                itemRecyclerView.setAdapter(fileAdapter);
            } else {
                itemRecyclerView.setVisibility(View.GONE);
            }
        } else {
            if (filePaths != null && filePaths.size() > 0) {
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                itemRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
                itemRecyclerView.setAdapter(fileAdapter);

                // With attachments, the last known location fills the location field only for type
                // 0; without attachments it is filled for every type.
                if (type == 0) {
                    BDLocation location = BaiduLocator.getInstance(this).getLastLocation();
                    if (location != null) {
                        locationEditText.setText(location.getAddrStr());
                    }
                }
            } else {
                itemRecyclerView.setVisibility(View.GONE);
                BDLocation location = BaiduLocator.getInstance(this).getLastLocation();
                if(location != null) {
                    locationEditText.setText(location.getAddrStr());
                }
            }
        }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();

        // Every listener is this activity; onClick tells the views apart by id.
        if (startTimeView != null) {
            startTimeView.setOnClickListener(this);
        }

        if (endTimeView != null) {
            endTimeView.setOnClickListener(this);
        }

        if (remindLayout != null) {
            remindLayout.setOnClickListener(this);
        }

        if (repeatLayout != null) {
            repeatLayout.setOnClickListener(this);
        }

        if (deleteView != null) {
            deleteView.setOnClickListener(this);
        }

        // fileAdapter exists only when a data extra was passed, hence the guard.
        if(fileAdapter != null) {
            fileAdapter.setListener(this);
        }

        if(importLayout != null) {
            importLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter and unregisters from EventBus, undoing the two registrations made
        // in onCreate.
        presenter.detachView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Tapping the row around the important checkbox toggles it.
        case R.id.clickImport_rl:
            importantCheckBox.setChecked(!importantCheckBox.isChecked());
            break;

        case R.id.startTime_tv: {
            showDatePicker(view);
        }
        break;
        case R.id.endTime_tv: {
            showDatePicker(view);
        }
        break;

        case R.id.remind_rl: {
            showOptionsPicker(0);
        }
        break;

        case R.id.repeat_rl: {
            showOptionsPicker(1);
        }
        break;

        // Commit: a missing schedule means a new one, dated from the year, month and day extras
        // when year is non-empty; an existing one is resaved for type 2 and updated otherwise.
        case R.id.right_tv: {
            int result = 0;
            if (schedule == null) {
                LogHelper.logError("mCurYear: " + year);
                if(year != null && year.length() > 0) {
                    result = presenter.saveNewScheduleForDate(nameEditText.getText().toString(), startTimeView.getText().toString(),
                            endTimeView.getText().toString(), anyToggle.getState(), locationEditText.getText().toString(),
                            remarkEditText.getText().toString(), importantCheckBox.isChecked(), filePaths, year, month, day);
                } else {
                    result = presenter.saveNewSchedule(nameEditText.getText().toString(), startTimeView.getText().toString(),
                            endTimeView.getText().toString(), anyToggle.getState(), locationEditText.getText().toString(),
                            remarkEditText.getText().toString(), importantCheckBox.isChecked(), filePaths);
                }
            } else {
                if (type == 2) {
                    result = presenter.resaveSchedule(nameEditText.getText().toString(), startTimeView.getText().toString(),
                            endTimeView.getText().toString(), anyToggle.getState(), locationEditText.getText().toString(),
                            remarkEditText.getText().toString(), importantCheckBox.isChecked(), schedule, filePaths);
                } else {
                    result = presenter.updateSchedule(nameEditText.getText().toString(), startTimeView.getText().toString(),
                            endTimeView.getText().toString(), anyToggle.getState(), locationEditText.getText().toString(),
                            remarkEditText.getText().toString(), importantCheckBox.isChecked(), schedule, filePaths);
                }
            }

            // Each presenter call returns -1 only for an empty name; on success the stored
            // Schedule goes back as JSON with type 0 and the activity closes.
            if (result != -1) {
                Schedule data = presenter.getCurrentSchedule();
                Gson gson = new Gson();
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.putExtra("data", gson.toJson(data));
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                ToastHelper.showToastRes(R.string.The_schedule_name_cannot_be_empty);
            }
        }
        break;

        // Delete sends the removed schedule back as JSON with type 1 so the caller can drop it.
        case R.id.schedule_delete: {
            presenter.deleteSchedule(schedule);
            Gson gson = new Gson();
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("data", gson.toJson(schedule));
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
        break;

        default:
            break;
        }
    }

    @SuppressLint("WrongConstant")
    private void showDatePicker(View view) {
        Calendar selectedDate = Calendar.getInstance();
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH) + 1;
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);

        Calendar startDate = Calendar.getInstance();
        startDate.set(year, month, day);
        Calendar endDate = Calendar.getInstance();
        endDate.set(year, month, day);
        final TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(selectedDate.getTime());

        // The tapped view is kept in a final local so the listener writes back into the same field
        // that opened the picker.
        final TextView target = (TextView) view;
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                SimpleDateFormat simpleDateFormat;
                simpleDateFormat = new SimpleDateFormat(DateFormatter.minuteFormat);
                LogHelper.logError("date: " + simpleDateFormat.format(date));
                target.setText(simpleDateFormat.format(date));
            }
        });
        pvTime.show();
    }

    /**
     * Type 0 picks from remindOptions and any other value from repeatOptions; the chosen index is
     * shown and stored in the presenter, which writes it to the schedule on the next commit.
     */
    private void showOptionsPicker(final int type) {
        final OptionsPickerView<String> pvOptions = new OptionsPickerView<>(this);
        // Copies the string array into a new list, as the picker takes an ArrayList.
        pvOptions.setPicker(new ArrayList<>(type == 0 ? Arrays.asList(remindOptions) : Arrays.asList(repeatOptions)));
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                LogHelper.logError("options1: " + options1);
                if(type == 0) {
                    remindView.setText(remindOptions[options1]);
                    presenter.setRemindIndex(options1);
                } else {
                    repeatView.setText(repeatOptions[options1]);
                    presenter.setRepeatIndex(options1);
                }
            }
        });

        pvOptions.show();
    }

    @Override
    public void onDeleteClick(View view, String path, int position) {
        // Removes the entry from the shared filePaths list, so the next commit saves the schedule
        // without this file.
        filePaths.remove(position);
        fileAdapter.setItems(filePaths);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayClick(View view, String path, int position) {
        Intent intent = VideoPalyActivity.createIntent(this.getBaseContext());
        ArrayList<StorageFileInfo> storageFileInfos = new ArrayList<>();
        // position counts all files; the video list only holds the videos
        int videoIndex = position;
        int index = 0;
        // Builds the video list while subtracting each non-video that sits before position: for
        // [a.jpg, b.MP4, c.jpg, d.MP4] and position 3, two pictures precede it, so videoIndex
        // becomes 1, which is d.MP4.
        for(String filePath : filePaths) {
            LogHelper.logError("filePath: " + filePath);
            // Only paths ending in upper-case MP4 count as videos.
            if (filePath.endsWith("MP4")) {
                File file = new File(filePath);
                StorageFileInfo storageFileInfo = new StorageFileInfo(file);
                storageFileInfos.add(storageFileInfo);
            } else if (index < position) {
                videoIndex--;
            }
            index++;
        }
        intent.putExtra("data", storageFileInfos);
        // The whole video list goes under data and the tapped video under type.
        intent.putExtra("type", (Serializable) storageFileInfos.get(videoIndex));
        this.startActivity(intent);
    }

    @Override
    public void onContentClick(View view, String path, int position) {
        // Videos open the player exactly as onPlayClick does; every other path opens the picture
        // preview.
        if(path.endsWith("MP4")) {
            Intent intent = VideoPalyActivity.createIntent(this.getBaseContext());
            ArrayList<StorageFileInfo> storageFileInfos = new ArrayList<>();
            // position counts all files; the video list only holds the videos
            int videoIndex = position;
            int index = 0;
            for(String filePath : filePaths) {
                LogHelper.logError("filePath: " + filePath);
                if (filePath.endsWith("MP4")) {
                    File file = new File(filePath);
                    StorageFileInfo storageFileInfo = new StorageFileInfo(file);
                    storageFileInfos.add(storageFileInfo);
                } else if (index < position) {
                    videoIndex--;
                }
                index++;
            }
            intent.putExtra("data", storageFileInfos);
            intent.putExtra("type", (Serializable) storageFileInfos.get(videoIndex));
            this.startActivity(intent);
        } else {
            ArrayList<StorageFileInfo> storageFileInfos = new ArrayList<>();
            // position counts all files; the preview list only holds the pictures
            int imageIndex = position;
            int startIndex = 0;
            // Mirror of the video case: for [a.MP4, b.jpg, c.MP4, d.jpg] and position 3, two
            // videos precede it, so imageIndex 1 selects d.jpg among the pictures.
            for(String filePath : filePaths) {
                LogHelper.logError("filePath: " + filePath);
                if (filePath.endsWith("MP4")) {
                    if(startIndex < position) {
                        imageIndex--;
                    }
                    startIndex++;
                    continue;
                } else {
                    File file = new File(filePath);
                    StorageFileInfo storageFileInfo = new StorageFileInfo(file);
                    storageFileInfos.add(storageFileInfo);
                    startIndex++;
                }
            }
            // The preview opens on the tapped picture within the picture-only list.
            PicturePreviewManager.getInstance().show(this, imageIndex, storageFileInfos, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent messageEvent) {
        if (messageEvent.getData() != null && !messageEvent.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + messageEvent.getMessage());
            return;
        }
    }
}
