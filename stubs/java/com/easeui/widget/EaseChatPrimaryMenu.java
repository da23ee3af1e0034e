// Stand-in for EaseChatPrimaryMenu (com.easeui, a fork of Easemob EaseUI that no registry serves): the text field, the button that opens
// the extend menu and the send button.
package com.easeui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends LinearLayout {
    final EditText editText;
    final Button moreButton;
    final Button sendButton;

    EaseChatPrimaryMenu(Context context) {
        super(context);
        moreButton = new Button(context);
        moreButton.setText("+");
        editText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText(android.R.string.ok);
        addView(moreButton);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton);
    }

    public EditText getEditText() {
        return editText;
    }
}
