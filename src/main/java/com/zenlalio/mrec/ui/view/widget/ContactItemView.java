/*
 * Builds its row in code: a fixed label followed by a mark view that starts hidden. showUnread and
 * hideUnread only toggle that mark.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;

/**
 * A header row of the contact list (new friend requests) with a mark for unread entries.
 */
public class ContactItemView extends LinearLayout {
    private final TextView unreadMark;

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView name = new TextView(context);
        name.setText(R.string.Application_and_notify);
        unreadMark = new TextView(context);
        unreadMark.setText("\u25CF");
        // GONE rather than INVISIBLE, so the hidden mark takes no room next to the label.
        unreadMark.setVisibility(GONE);
        addView(name);
        addView(unreadMark);
    }

    public void showUnread() {
        unreadMark.setVisibility(VISIBLE);
    }

    public void hideUnread() {
        unreadMark.setVisibility(GONE);
    }
}
