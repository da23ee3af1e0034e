// Stand-in for MobTech ShareSDK's ShareSDK (cn.sharesdk, not served by any registry). No QQ or
// WeChat client is to be had: each platform answers as not installed until a test gives it an
// account with setAccount, after which authorize() signs in with that account.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** For tests: makes the named platform's client present, signing in as this user. */
    public static void setAccount(String name, String userId, String token, String userName, String userIcon) {
        getPlatform(name).account = new PlatformDb(userId, token, userName, userIcon);
    }
}
