/*
 * Loads today's punches on a background thread and hands them to the main thread through EventBus.
 * The worker posts MSG_PUNCH_RECORD_DATA with this activity as sender, and onEventbus appends one
 * line per punch to an adapter that starts empty. The day key is today's date in the device's
 * default time zone, formatted as yyyy-MM-dd.
 */
package com.zenlalio.mrec.ui.main.workench.workclock.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.database.greendao.a.DailyPunch;
import com.zenlalio.mrec.database.greendao.a.PunchRecord;
import com.zenlalio.mrec.database.greendao.b.DailyPunchCache;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The punch record screen opened from the work clock's menu: today's punches, read from
 * DailyPunchCache under the same day key WorkClockPresenter stores them by, one row each.
 */
public class PunchRecordActivity extends BaseActivity {

    private ArrayAdapter<String> recordAdapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, PunchRecordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_punch_record, R.color.main_blue, R.color.white, false, false);
        // EventBus throws when a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitleStyle(1);
        setTitleRes(R.string.Punch_record);
        recordAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.punch_record_lv)).setAdapter(recordAdapter);

        // Computed once on the main thread, so the load reads the day the screen was opened on
        // even if it finishes after midnight.
        final String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> data = new HashMap<>();
                // findByDay gets null as its first argument along with the day key. It may return
                // null, which the handler treats as no punches.
                data.put("data", DailyPunchCache.getInstance().findByDay(null, day));
                EventPoster.post(PunchRecordActivity.this, EventbusMessage.MSG_PUNCH_RECORD_DATA, data);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Only this message, posted with this very instance as sender, is handled.
        if (event.getMessage() != EventbusMessage.MSG_PUNCH_RECORD_DATA || !this.equals(event.getData())) {
            return;
        }
        // A day with no punches has no row at all.
        DailyPunch daily = (DailyPunch) event.getExtras().get("data");
        if (daily != null) {
            for (PunchRecord punch : daily.getPunches()) {
                // recordId 0 is labelled check-in and any other value check-out, followed by a
                // space and punch.time as the record stores it.
                recordAdapter.add(getString(punch.recordId == 0 ? R.string.Check_in : R.string.Check_out) + " " + punch.time);
            }
        }
    }
}
