// Stand-in for EaseChatRowVoicePlayer (com.easeui, a fork of Easemob EaseUI that no registry serves): plays one voice message at a time
// with Android's MediaPlayer.
package com.easeui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.IOException;

public class EaseChatRowVoicePlayer {
    private static EaseChatRowVoicePlayer instance;
    private MediaPlayer player;

    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EaseChatRowVoicePlayer();
        }
        return instance;
    }

    /** Stops any voice playing and plays this message's file; the listener hears its end. */
    public void play(EMMessage message, MediaPlayer.OnCompletionListener listener) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(((EMFileMessageBody) message.getBody()).getLocalUrl());
            player.setOnCompletionListener(listener);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
        }
    }
}
