/*
 * Non-cancelable progress dialog that runs VideoTrimmer.trim on a new background thread and relays
 * the trimmer's callbacks. startCut only starts the work; the dialog does not show itself. When
 * trim reports back, a successful cut is registered with Constants right there, then the dismiss
 * and the caller's callback are posted to the main looper.
 */
package com.zenlalio.mrec.ui.main.preview.storage.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.utils.RecordFileNamer;
import com.zenlalio.mrec.utils.VideoTrimmer;

import java.io.File;

/**
 * Progress shown while a span of the playing video is cut into a new file beside it. The new file
 * is recorded like any new recording (under the account for an assistant's files), then the
 * dialog closes and the callback is told on the main thread.
 */
public class VideoCutDialog extends ProgressDialog implements VideoTrimmer.TrimCallback {
    private final StorageFileInfo file;
    private final int startMs;
    private final int endMs;
    private final String account;
    private final VideoTrimmer.TrimCallback callback;
    /**
     * Bound to the main looper, so the dismiss and the caller's callback run on the UI thread
     * whichever thread the trimmer calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VideoCutDialog(Context context, StorageFileInfo file, int startMs, int endMs, String account, VideoTrimmer.TrimCallback callback) {
        super(context);
        this.file = file;
        this.startMs = startMs;
        this.endMs = endMs;
        this.account = account;
        this.callback = callback;
        setMessage(context.getString(R.string.video_cutting));
        setCancelable(false);
    }

    public void startCut() {
        final File srcFile = new File(file.getFilePath());
        // The output name comes from RecordFileNamer using the same account, possibly null, that
        // later decides which list records the file.
        final File desFile = new File(RecordFileNamer.generateRecordFileName(false, account, file.getFilePath()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoTrimmer.trim(srcFile, desFile, startMs, endMs, VideoCutDialog.this);
            }
        }).start();
    }

    @Override
    public void onTrimFinished(final boolean isSuccess, final int totalTime, final int cutStart, final int cutEnd, final File srcFile, final File desFile) {
        if (isSuccess) {
            // A null account records the file with addFile; any other account uses addUserFile
            // under that account. Both pass the source file's info along. A failed trim records
            // nothing but still reaches the callback.
            if (account == null) {
                Constants.addFile(desFile.getAbsolutePath(), file);
            } else {
                Constants.addUserFile(account, desFile.getAbsolutePath(), file);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                callback.onTrimFinished(isSuccess, totalTime, cutStart, cutEnd, srcFile, desFile);
            }
        });
    }

    @Override
    public void onTrimError(final int code) {
        // Errors skip file registration; they only dismiss the dialog and forward the code.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                callback.onTrimError(code);
            }
        });
    }
}
