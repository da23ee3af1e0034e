// Stand-in for MobTech ShareSDK's Platform (not served by any registry): a third-party sign-in
// platform; see ShareSDK for how it answers.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final String name;
    PlatformDb account;
    private PlatformDb db = new PlatformDb(null, null, null, null);
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's client app is installed: only when a test gave it an account. */
    public boolean isClientValid() {
        return account != null;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    /** Signs in with the test's account, or reports a cancelled sign-in when there is none. */
    public void authorize() {
        if (listener == null) {
            return;
        }
        if (account == null) {
            listener.onCancel(this, ACTION_AUTHORIZING);
        } else {
            db = account;
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    public PlatformDb getDb() {
        return db;
    }
}
