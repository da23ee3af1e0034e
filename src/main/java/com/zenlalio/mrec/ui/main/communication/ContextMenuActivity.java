/*
 * Builds the long-press menu for one chat message in code. Two parallel lists are filled in the
 * same order: action codes and their labels. A tapped row's position therefore picks the code that
 * becomes the activity result.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMMessage;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions on a long-pressed chat message ("message"): copy (text only), delete, forward (not in
 * chat rooms, "ischatroom") and recall (own messages only). The result code names the action:
 * 1 copy, 2 delete, 3 forward, 4 recall.
 */
public class ContextMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EMMessage message = getIntent().getParcelableExtra("message");
        final List<Integer> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // For a received text message outside a chat room, the rows are copy, delete and forward,
        // so tapping the third row returns 3. A sent image message in a chat room gets delete and
        // recall, which return 2 and 4.
        if (message.getType() == EMMessage.Type.TXT) {
            actions.add(1);
            labels.add(getString(R.string.copy_message));
        }
        actions.add(2);
        labels.add(getString(R.string.delete));
        if (!getIntent().getBooleanExtra("ischatroom", false)) {
            actions.add(3);
            labels.add(getString(R.string.forward));
        }
        if (message.direct() == EMMessage.Direct.SEND) {
            actions.add(4);
            labels.add(getString(R.string.recall));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result code is the action itself, not the row position, and no data intent
                // is attached.
                setResult(actions.get(position));
                finish();
            }
        });
        setContentView(listView);
    }
}
