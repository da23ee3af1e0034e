// Stand-in for MobTech ShareSDK's PlatformDb (not served by any registry): the signed-in user of a
// platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId;
    private final String token;
    private final String userName;
    private final String userIcon;

    PlatformDb(String userId, String token, String userName, String userIcon) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
