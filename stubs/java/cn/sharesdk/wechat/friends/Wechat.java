// Stand-in for MobTech ShareSDK's WeChat platform (not served by any registry): only its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
