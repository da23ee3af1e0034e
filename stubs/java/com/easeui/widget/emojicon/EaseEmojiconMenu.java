// Stand-in for EaseEmojiconMenu (com.easeui, a fork of Easemob EaseUI that no registry serves): holds the emoji groups added to it; no
// emoji panel is drawn.
package com.easeui.widget.emojicon;

import android.content.Context;
import android.widget.LinearLayout;

import com.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class EaseEmojiconMenu extends LinearLayout {
    private final List<EaseEmojiconGroupEntity> groups = new ArrayList<>();

    public EaseEmojiconMenu(Context context) {
        super(context);
    }

    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        groups.add(group);
    }
}
