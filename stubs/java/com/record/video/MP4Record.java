// Stand-in for the MP4Record helper (com.record.video), which no registry serves: reads a video
// file's length with Android's MediaMetadataRetriever.
package com.record.video;

import android.media.MediaMetadataRetriever;

public class MP4Record {

    /** Length of the recording at path, in seconds; 0 when it cannot be read. */
    public long getFileRecordTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
