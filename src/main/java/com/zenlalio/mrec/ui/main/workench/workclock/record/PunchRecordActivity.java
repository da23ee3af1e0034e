package com.zenlalio.mrec.ui.main.workench.workclock.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.utils.SystemUtils;

/**
 * The punch record screen opened from the work clock's menu.
 */
public class PunchRecordActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, PunchRecordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_punch, R.color.main_blue, R.color.white, false, false);
        setTitleStyle(1);
        setTitleRes(R.string.Punch_record);
    }
}
