// Stand-in for the QR scan screen com.google.zxing.activity.CaptureActivity of an Android zxing
// helper module (not served by any registry). There is no camera to scan with: the screen closes
// at once as a cancelled scan, so it never returns a "qr_scan_result".
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
