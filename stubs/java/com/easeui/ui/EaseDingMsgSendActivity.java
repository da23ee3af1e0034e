// Stand-in for EaseDingMsgSendActivity (com.easeui, a fork of Easemob EaseUI that no registry serves), the screen for sending a message
// that asks for read receipts. There is no chat cloud to confirm reading, so it closes at once as
// cancelled.
package com.easeui.ui;

import android.app.Activity;
import android.os.Bundle;

public class EaseDingMsgSendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
