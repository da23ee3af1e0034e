// Stand-in for EaseDingMsgSendActivity (com.easeui, a fork of Easemob EaseUI that no registry serves), the screen for writing a message
// that asks for read acknowledgements: a text field and a send button, which hands the text ("msg")
// back to the chat, where EaseChatFragment sends it to the group.
package com.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseDingMsgSendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().length() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("msg", text.getText().toString()));
                    finish();
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text);
        root.addView(send);
        setContentView(root);
    }
}
