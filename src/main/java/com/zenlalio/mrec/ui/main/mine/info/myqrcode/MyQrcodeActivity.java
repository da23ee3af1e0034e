package com.zenlalio.mrec.ui.main.mine.info.myqrcode;

import android.content.Context;
import android.content.Intent;

import com.zenlalio.mrec.ui.base.BaseActivity;

/**
 * The QR code screen of the mine tab; only its entry here.
 */
public class MyQrcodeActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MyQrcodeActivity.class);
    }
}
