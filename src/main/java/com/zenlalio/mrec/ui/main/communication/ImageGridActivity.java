/*
 * Lists the recorded video files from Constants.getVideoFiles by full path, one row each, and
 * returns the tapped one to the caller.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the recorded videos; returns RESULT_OK with its "path" and its length "dur".
 */
public class ImageGridActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list backs both the rows and the click handler, so a row position indexes
        // straight into videos.
        final List<StorageFileInfo> videos = Constants.getVideoFiles();
        List<String> names = new ArrayList<>();
        for (StorageFileInfo video : videos) {
            names.add(video.getFilePath());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "dur" is the int from getDurationInt, and "path" is the same string the row
                // shows. Leaving without a tap keeps the default canceled result and no data.
                setResult(RESULT_OK, new Intent().putExtra("path", videos.get(position).getFilePath())
                        .putExtra("dur", videos.get(position).getDurationInt()));
                finish();
            }
        });
        setContentView(listView);
    }
}
