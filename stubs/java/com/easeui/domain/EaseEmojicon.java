// Stand-in for EaseEmojicon (com.easeui, a fork of Easemob EaseUI that no registry serves): one emoji or big expression.
package com.easeui.domain;

public class EaseEmojicon {

    public enum Type {
        NORMAL, BIG_EXPRESSION
    }

    private final int icon;
    private final String emojiText;
    private final Type type;
    private int bigIcon;
    private String identityCode;

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }
}
