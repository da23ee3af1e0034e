/*
 * Receives refreshed HMS push tokens. A non-null, non-empty token is logged and then passed to
 * EMClient.sendHMSPushTokenToServer. A null or empty token is only logged as a failure.
 */
package com.zenlalio.mrec.service;

import com.huawei.hms.push.HmsMessageService;
import com.hyphenate.chat.EMClient;
import com.zenlalio.mrec.utils.log.LogHelper;

public class HMSPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token){
        if (token != null && (!token.equals(""))) {
            LogHelper.logDebug("HWHMSPush", "service register huawei hms push token success token:" + token);
            EMClient.getInstance().sendHMSPushTokenToServer(token);
        }else{
            LogHelper.logDebug("HWHMSPush", "service register huawei hms push token fail!");
        }
    }

}
