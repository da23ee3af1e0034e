package com.zenlalio.mrec.ui.main.communication.domain;

import com.easeui.domain.EaseEmojicon;
import com.zenlalio.mrec.R;

import java.util.Arrays;

public class BigExpressionProvider  {
    private static int[] iconResIds = new int[]{

    };

    /**
     * Must have at least as many entries as iconResIds, because the loop reads both arrays with
     * the same index.
     */
    private static int[] iconCodes = new int[]{

    };

    /**
     * Built once when the class loads, and every caller gets this same instance.
     */
    private final static com.easeui.domain.b bigExpressions = buildBigExpressions();

    private static com.easeui.domain.b buildBigExpressions() {
        com.easeui.domain.b exs = new com.easeui.domain.b();

        EaseEmojicon[] bigExpressionIcons = new EaseEmojicon[iconResIds.length];

        for (int i = 0; i < iconResIds.length; i++) {
            bigExpressionIcons[i] = new EaseEmojicon(iconResIds[i], null, EaseEmojicon.Type.BIG_EXPRESSION);
            bigExpressionIcons[i].a(iconCodes[i]);
            // Names count up from em1001: index 0 gives em1001 and index 4 gives em1005.
            bigExpressionIcons[i].b("em" + (1000 + i + 1));
        }

        exs.a(Arrays.asList(bigExpressionIcons));
        exs.a(R.drawable.ee_2);
        exs.a(EaseEmojicon.Type.BIG_EXPRESSION);
        return exs;
    }

    public static com.easeui.domain.b getBigExpressions() {
        return bigExpressions;
    }
}
