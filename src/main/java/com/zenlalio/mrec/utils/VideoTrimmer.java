/*
 * Selects every source track in one extractor and adds a matching track to the muxer. It seeks
 * once, then copies samples in the extractor's interleaved order until one lies past the end, and
 * reports the outcome through TrimCallback. Everything runs on the calling thread, and the finally
 * block releases the extractor and any muxer that was created.
 */
package com.zenlalio.mrec.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts the span startMs..endMs of an MP4 into a new MP4 without re-encoding: every track's
 * samples from the key frame at or before the start up to the end are copied, with their times
 * shifted to start at 0.
 */
public class VideoTrimmer {

    public interface TrimCallback {
        void onTrimFinished(boolean isSuccess, int totalTime, int cutStart, int cutEnd, File srcFile, File desFile);

        void onTrimError(int code);
    }

    public static void trim(File srcFile, File desFile, int startMs, int endMs, TrimCallback callback) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcFile.getAbsolutePath());
            muxer = new MediaMuxer(desFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track index, used to route every
            // sample.
            int[] muxerTracks = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            long totalUs = 0;
            for (int i = 0; i < muxerTracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    // The buffer must hold the largest sample; it stays at 1 MiB when no track
                    // reports a larger size.
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    totalUs = Math.max(totalUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            // Seeks back to a key frame so the copy starts on a decodable frame. With a start of
            // 5000 ms and key frames at 4000 and 6000 ms, copying starts at 4000 ms, which becomes
            // time 0 and is reported as cutStart.
            extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            long lastUs = 0;
            muxer.start();
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                long timeUs = extractor.getSampleTime();
                // A sample exactly at the end is kept; the first sample past it, from any track,
                // ends the copy.
                if (timeUs > endMs * 1000L) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                lastUs = timeUs;
                extractor.advance();
            }
            muxer.stop();
            callback.onTrimFinished(true, (int) (totalUs / 1000), (int) (firstUs / 1000), (int) (lastUs / 1000), srcFile, desFile);
        } catch (Exception e) {
            // Removes the partial output, and the error code passed on is always -1.
            desFile.delete();
            callback.onTrimError(-1);
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
