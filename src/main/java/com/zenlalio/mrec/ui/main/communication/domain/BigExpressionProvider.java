/*
 * Builds, once at class load, a single big-expression emoji group from two parallel arrays. The
 * first holds a resource id for each entry, and the second holds the big icon value at the same
 * index. getBigExpressions hands that same shared group to every caller.
 */
package com.zenlalio.mrec.ui.main.communication.domain;

import com.easeui.domain.EaseEmojicon;
import com.easeui.domain.EaseEmojiconGroupEntity;
import com.zenlalio.mrec.R;

import java.util.Arrays;

public class BigExpressionProvider  {
    private static int[] iconResIds = new int[]{

    };

    private static int[] iconCodes = new int[]{

    };

    private final static EaseEmojiconGroupEntity bigExpressions = buildBigExpressions();

    private static EaseEmojiconGroupEntity buildBigExpressions() {
        EaseEmojiconGroupEntity exs = new EaseEmojiconGroupEntity();

        EaseEmojicon[] bigExpressionIcons = new EaseEmojicon[iconResIds.length];

        for (int i = 0; i < iconResIds.length; i++) {
            bigExpressionIcons[i] = new EaseEmojicon(iconResIds[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            bigExpressionIcons[i].setBigIcon(iconCodes[i]);
            // Identity codes count up from em1001 by index, so entry 0 gets em1001 and entry 2
            // gets em1003; iconCodes must be at least as long as iconResIds.
            bigExpressionIcons[i].setIdentityCode("em" + (1000 + i + 1));
        }

        exs.setEmojiconList(Arrays.asList(bigExpressionIcons));
        exs.setIcon(R.drawable.ee_2);
        exs.setType(EaseEmojicon.Type.BIG_EXPRESSION);
        return exs;
    }

    public static EaseEmojiconGroupEntity getBigExpressions() {
        return bigExpressions;
    }
}
