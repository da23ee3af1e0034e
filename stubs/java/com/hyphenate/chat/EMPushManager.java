// Stand-in for the Hyphenate chat SDK's EMPushManager (com.hyphenate, not served by any registry): there is no push
// service, so the setting is only kept.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMPushManager {
    EMPushManager() {
    }

    public void enableOfflinePush() throws HyphenateException {
    }
}
