// Stand-in for EaseSidebar (com.easeui, a fork of Easemob EaseUI that no registry serves): the letter index beside a contact list; it
// keeps its list but draws no letters.
package com.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class EaseSidebar extends View {
    private ListView listView;

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
