package com.zenlalio.mrec;

import com.hyphenate.chat.EMClient;

/**
 * The chat session helper: whether the chat client is signed in.
 */
public class ConferenceController {
    private static ConferenceController instance = null;

    public static synchronized ConferenceController getInstance() {
        if (instance == null) {
            instance = new ConferenceController();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedIn();
    }
}
