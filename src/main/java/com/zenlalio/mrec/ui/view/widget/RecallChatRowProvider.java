/*
 * Chat-row presenter that renders recalled messages with EaseChatRowRecall. It overrides only row
 * creation, so bubble handling stays as EaseChatRowPresenter defines it.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easeui.widget.chatrow.EaseChatRow;
import com.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chat.EMMessage;

public class RecallChatRowProvider extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowRecall(context, message, position, adapter);
    }
}
