// Stand-in for Huawei HMS push's HmsMessageService (not served by any registry): a plain service
// that never receives a token, as no push service exists here.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
