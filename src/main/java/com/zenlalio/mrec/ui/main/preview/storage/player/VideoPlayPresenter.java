/*
 * Drives one ExoPlayer instance that plays the files of a list, steps forward or back to the
 * nearest playable entry, cycles playback speed, flips an important flag on the current file and
 * saves still frames. getPlayer must run before playAt, since preparePlayer uses the player field
 * directly. playAt sets the shared list and current index that onControl, toggleImportant and
 * captureFrame read. Most player access is guarded by the lock object. detachView releases the
 * player and nulls it, and after that the playback-changing paths skip their reload.
 */
package com.zenlalio.mrec.ui.main.preview.storage.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEventPoster;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.RecordFileNamer;
import com.zenlalio.mrec.utils.image.BitmapUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;

public class VideoPlayPresenter<V extends VideoPlayView> extends Presenter<V> implements PlayerControlListener {
    private SimpleExoPlayer player = null;
    /**
     * Speeds that cycleSpeed steps through, in order.
     */
    private float[] playbackSpeeds = new float[] {0.5f, 1.0f, 1.5f, 2.0f};
    /**
     * Starts at 1, so playback begins at 1.0x. It survives file switches because onControl applies
     * it again after each reload.
     */
    private int speedIndex = 1;

    /**
     * Position in fileList of the file now playing, changed by playAt and onControl.
     */
    private int currentIndex = 0;
    private ArrayList<StorageFileInfo> fileList = null;

    /**
     * A zero-length array used only as a monitor for the synchronized blocks.
     */
    private byte[] lock = new byte[0];

    /**
     * Builds the player on first use and then returns that same instance until detachView nulls
     * it. The next call after that builds a fresh one.
     */
    public SimpleExoPlayer getPlayer(Context context) {
        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        }
        return player;
    }

    /**
     * Needs a non-null player. The file path is parsed as a Uri and wrapped in an extractor
     * source, and setPlayWhenReady(true) starts playback as soon as the source is ready.
     */
    private void preparePlayer(Context context, StorageFileInfo info) throws NullPointerException {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoplayerdemo"));
        Uri uri = Uri.parse(info.getFilePath());
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        player.prepare(videoSource);
        player.setPlayWhenReady(true);

    }

    /**
     * The list is kept by reference, and index must be a valid position in it.
     */
    public void playAt(Context context, int index, ArrayList<StorageFileInfo> list) throws NullPointerException {
        currentIndex = index;
        fileList = list;
        preparePlayer(context, fileList.get(currentIndex));
    }



    /**
     * Changes only the speed and keeps the current pitch. The lock is reentrant, so calling this
     * from inside onControl's synchronized block does not block.
     */
    public void setPlaybackSpeed(float speed) {
        synchronized (lock){
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, player.getPlaybackParameters().pitch);
            player.setPlaybackParameters(playbackParameters);
        }

    }

    /**
     * Wraps round at 4, the length of playbackSpeeds: from index 3 (2.0x) the index goes to 4 and
     * is reset to 0, so 0.5x comes next.
     */
    public float cycleSpeed() {
        speedIndex += 1;
        if (speedIndex == 4) {
            speedIndex = 0;
        }
        setPlaybackSpeed(playbackSpeeds[speedIndex]);
        return playbackSpeeds[speedIndex];
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops, then releases, then nulls the player. Afterwards getCurrentPosition returns -1,
        // and onControl and toggleImportant skip their reload.
        synchronized (lock) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Returns -1 when there is no player, otherwise the position in milliseconds narrowed from
     * long to int.
     */
    public int getCurrentPosition() {
        synchronized (lock) {
            if (player == null) {
                return -1;
            }
            return (int)player.getCurrentPosition();
        }

    }

    // Searches forward or backward from startIndex for a file of type 1 or 2.
    private int findPlayableIndex(boolean next, int startIndex) {
        // A start just past either end returns -1 at once. The start position itself is checked,
        // so callers pass currentIndex plus or minus one.
        if (next && startIndex >= fileList.size()) {
            return -1;
        }
        if (!next && startIndex < 0) {
            return -1;
        }
        if (next) {
            for (int i = startIndex; i < fileList.size(); i++) {
                if (fileList.get(i).getFileType() == 1 || fileList.get(i).getFileType() == 2) {
                    return i;
                }
            }
        } else {
            for (int i = startIndex; i >= 0; i--) {
                if (fileList.get(i).getFileType() == 1 || fileList.get(i).getFileType() == 2) {
                    return i;
                }
            }
        }
        return  -1;
    }

    @Override
    public void onControl(int action) {
        LogHelper.logError("onControl:" + action);
        switch (action) {
            case 1:
                // Example: currentIndex 2 with file types [1, 0, 2, 0, 1] searches from 3, skips
                // the type-0 entry and lands on 4.
                int nextIndex = findPlayableIndex(true, currentIndex + 1);
                // With nothing playable in that direction, a hint is shown and the current file
                // keeps playing.
                if (nextIndex < 0) {
                    ToastHelper.showToastRes(R.string.play_next_hint);
                    return;
                }
                currentIndex = nextIndex;
                break;
            case 2:

                int previousIndex = findPlayableIndex(false, currentIndex - 1);
                if (previousIndex < 0) {
                    ToastHelper.showToastRes(R.string.play_previous_hint);
                    return;
                }
                currentIndex = previousIndex;
                break;
        }
        synchronized (lock) {
            if (player != null) {
                player.stop();
                // The view is cast to Context, so the attached view must also be a Context. The
                // speed is set again once the new source is prepared.
                preparePlayer((Context)getView(), fileList.get(currentIndex));
                setPlaybackSpeed(playbackSpeeds[speedIndex]);
                getView().onPlayIndexChanged(currentIndex);
            }

        }

    }

    public boolean toggleImportant() {
        synchronized (lock) {
            if (player != null) {
                player.stop();
            }
            // Flips the important flag of the file currently playing, then, when a player exists,
            // reloads that same file and tells the view about it.
            boolean importantFlag = !fileList.get(currentIndex).isIMP();
            boolean result = Constants.toggleImport(importantFlag, fileList.get(currentIndex));
            if (player != null) {
                preparePlayer((Context)getView(), fileList.get(currentIndex));
                getView().onPlayIndexChanged(currentIndex);
            }

            // The default storage event is posted only when the flag change succeeded. The
            // returned value tells the caller the same outcome.
            if (result) {
                StorageEventPoster.postDefaultEvent();
            }
            return result;
        }

    }

    /**
     * The view must be a TextureView. Any exception, including a failed cast, is logged and gives
     * false. True means a bitmap was read and saved for the current file.
     */
    public boolean captureFrame(View view, String user, String sender) {

        try {
            synchronized (lock) {
                TextureView textureView = (TextureView)view;
                Bitmap bitmap = textureView.getBitmap();
                if (bitmap != null) {
                    // With a user, the frame is filed under that user and a StorageEvent labelled
                    // with the generated name is posted. Without one, it goes through
                    // Constants.addFile.
                    String fileName = RecordFileNamer.generateRecordFileName(true, user, sender);

                    LogHelper.logError( "cut pic = " + fileName);

                    if (user == null) {
                        Constants.addFile(BitmapUtils.saveBitmap(bitmap, fileName), fileList.get(currentIndex));
                    } else {
                        Constants.addUserFile(user, BitmapUtils.saveBitmap(bitmap, fileName), fileList.get(currentIndex));
                        StorageEvent event = new StorageEvent();
                        event.setLabel(fileName);
                        StorageEventPoster.postEvent(event);
                    }

                    // The bitmap is recycled once it has been saved, because it is not used again.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            LogHelper.logError("" + e.toString());
        }
        return false;
    }

}
