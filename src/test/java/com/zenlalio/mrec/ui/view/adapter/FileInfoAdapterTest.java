/*
 * Builds a bare activity holding a RecyclerView backed by FileInfoAdapter and fills it with two
 * empty MP4 files named by timestamp. The test then drives the list by hand: layout forces a
 * measure and layout pass so view holders exist, and a long press followed by a checkbox click
 * change the selection, which is checked on the adapter's items.
 */
package com.zenlalio.mrec.ui.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlalio.mrec.comm.StorageFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The file manager's list: newest first, and a long press starts selecting. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newestFirstAndALongPressSelectsThatFileThenTheBoxesSelectOthers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<StorageFileInfo> files = new ArrayList<>();
        // The files are added oldest first, so the newest file at index 0 shows the order comes
        // from the adapter, not from the input.
        files.add(new StorageFileInfo(folder.newFile("2024-01-01-12-00-00.MP4")));
        files.add(new StorageFileInfo(folder.newFile("2024-01-02-12-00-00.MP4")));
        FileInfoAdapter adapter = new FileInfoAdapter(activity);
        adapter.setItems(files);
        // Starts outside selection mode, which the long press must switch on.
        adapter.setSelectable(false);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The explicit pass creates and binds the holders that findViewHolderForAdapterPosition
        // returns below; it is repeated after each change so the rebound views are looked up.
        layout(list);
        assertEquals("2024-01-02-12-00-00.MP4", adapter.getItemAt(0).getFileName());

        // Long-pressing the older file at position 1 turns selection mode on and selects only that
        // item.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        layout(list);
        assertTrue(adapter.isSelectable());
        assertTrue(adapter.getItemAt(1).isSelectStatus());
        assertFalse(adapter.getItemAt(0).isSelectStatus());

        // After rebinding, position 0 shows its checkbox, and clicking it adds that item to the
        // selection.
        FileInfoViewHolder first = (FileInfoViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, first.selectCheck.getVisibility());
        first.selectCheck.performClick();
        assertTrue(adapter.getItemAt(0).isSelectStatus());
    }

    /**
     * Measures at exactly 480 by 800 pixels and lays out at that size, which leaves room for both
     * rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
