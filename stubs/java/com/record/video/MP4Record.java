// Stand-in for com.record.video.MP4Record, the native MP4 helper that no registry serves: the
// recorded length of an MP4 file, read here with Android's MediaMetadataRetriever.
package com.record.video;

import android.media.MediaMetadataRetriever;

public class MP4Record {

    /** Length of the file in seconds, 0 when it can not be read. */
    public long getFileRecordTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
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
