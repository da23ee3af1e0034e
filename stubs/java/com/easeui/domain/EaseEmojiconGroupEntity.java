// Stand-in for EaseEmojiconGroupEntity (com.easeui, a fork of Easemob EaseUI that no registry serves): a group of emojis shown under one
// tab icon.
package com.easeui.domain;

import java.util.List;

public class EaseEmojiconGroupEntity {
    private List<EaseEmojicon> emojiconList;
    private int icon;
    private EaseEmojicon.Type type;

    public void setEmojiconList(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setType(EaseEmojicon.Type type) {
        this.type = type;
    }
}
