/*
 * Full-screen pager that previews a list of StorageFileInfo entries, showing each entry's remark
 * name or file name as the title plus a toggle for its important mark. showPictures is called
 * before show, as the manager does, because it sets the content view and wires every listener.
 * Paging onto an entry whose type is not 0 asks PicturePreviewManager to dismiss, and the dismiss
 * listener then hands the same list and position back to the manager's show. AutoPlayHandler can
 * advance one page every autoPlayDelay milliseconds, and a drag on the pager cancels its pending
 * advances.
 */
package com.zenlalio.mrec.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEventPoster;
import com.zenlalio.mrec.ui.view.adapter.PhotoPagerAdapter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class PicturePreviewDialog extends VolumeKeyDialog implements View.OnClickListener {
    private Context context;
    private List<StorageFileInfo> files;

    private RelativeLayout titleToolBar = null;
    private TextView titleText = null;
    private TextView backText = null;
    private ImageView markImage;
    /**
     * Index into files of the page on screen; it drives the title, the mark icon and the position
     * used when reopening.
     */
    private int currentPosition;

    private PicturePreviewManager manager;
    private FileChangeListener listener;
    /**
     * Set when the user pages onto a non-picture entry, so the dismiss listener reopens through
     * the manager instead of reporting a close.
     */
    private boolean needsRefresh = false;

    //自动播放间隔时间3秒
    private static long autoPlayDelay = 3000;
    /**
     * Created on each showPictures call with the page count at that moment; kept here so the
     * dismiss listener and switchAutoPlay can clear its pending messages.
     */
    private AutoPlayHandler autoPlayHandler;
    /**
     * True from the start of a user drag until the pager comes to rest; the idle branch acts only
     * when it is set.
     */
    private boolean pausedByUser = false;

    /**
     * Fetches the manager singleton up front so page changes can ask it to dismiss or reopen.
     */
    public PicturePreviewDialog(Context context, int themeResId, FileChangeListener listener) {
        super(context, themeResId);
        this.context = context;
        manager = PicturePreviewManager.getInstance();
        this.listener = listener;
    }

    public PicturePreviewDialog(Context context, FileChangeListener listener) {
        this(context, R.style.Transparent, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * clickedPosition must be a valid index into files, since the list is read at that index while
     * the view is set up.
     */
    public void showPictures(int clickedPosition, List<StorageFileInfo> files) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_player_picture, null);
        setContentView(view);
        HackyViewPager pager = (HackyViewPager) view.findViewById(R.id.v_pager_photo);
        autoPlayHandler = new AutoPlayHandler(new WeakReference<>(this), pager, files.size());
        currentPosition = clickedPosition;
        this.files = files;
        final PhotoPagerAdapter adapter = new PhotoPagerAdapter(context, files, this);
        pager.setAdapter(adapter);
        // The page listener is added after this, so jumping to the first position does not run
        // onPageSelected before markImage and titleText are looked up.
        pager.setCurrentItem(clickedPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                markImage.setImageResource(files.get(currentPosition).isIMP() ? R.drawable.rec_mark : R.drawable.rec_unmark);
                // Type 0 is the only type the manager shows as a picture; any other type closes
                // this dialog through the manager with needsRefresh set.
                if (files.get(position).getFileType() != 0) {
                    needsRefresh = true;
                    manager.dismiss();
                    return;
                } else {
                    if (files.get(currentPosition).getRemarkName() != null && files.get(currentPosition).getRemarkName().length() != 0) {
                        titleText.setText(files.get(currentPosition).getRemarkName());
                    } else {
                        titleText.setText(files.get(currentPosition).getFileName());
                    }
                    final String filePath = files.get(position).getFilePath();
                    if (listener != null) {
                        // Type 0 is reported because only picture entries reach this branch.
                        listener.onFileChanged(filePath, 0);
                    }
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager state 0 is idle and 1 is dragging: a drag drops pending advances, and
                // the following idle clears them again before any restart, so the delay counts
                // from when the pager settles.
                if (state == 0 && pausedByUser) {
                    LogHelper.logError("continue pic");
                    pausedByUser = false;
                    autoPlayHandler.removeCallbacksAndMessages(null);
                    if (canAutoPlay(context)) {
                        autoPlayHandler.sendEmptyMessageDelayed(1, autoPlayDelay);
                        adapter.setShowControls(true);
                    }
                } else if (state == 1) {
                    LogHelper.logError("stop pic");
                    pausedByUser = true;
                    autoPlayHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        // Installed after files and currentPosition are set, because the listener reads them when
        // it reopens.
        initDismissListener();
        if (canAutoPlay(context)) {
            autoPlayHandler.sendEmptyMessageDelayed(1, autoPlayDelay);
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        titleText = (TextView) findViewById(R.id.title_tv);
        titleToolBar = (RelativeLayout) findViewById(R.id.title_tool);
        backText = (TextView) findViewById(R.id.back_tv);
        // The remark name wins when it is non-empty; null or empty falls back to the file name.
        if (files.get(currentPosition).getRemarkName() != null && files.get(currentPosition).getRemarkName().length() != 0) {
            titleText.setText(files.get(currentPosition).getRemarkName());
        } else {
            titleText.setText(files.get(currentPosition).getFileName());
        }

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        markImage = (ImageView) findViewById(R.id.imp_cb);
        markImage.setOnClickListener(this);
        markImage.setImageResource(files.get(currentPosition).isIMP() ? R.drawable.rec_mark : R.drawable.rec_unmark);
        // Entries whose path contains the assistant directory get no mark toggle.
        if (files.get(currentPosition).getFilePath().indexOf(Constants.getAssistantDir())>=0){
            markImage.setVisibility(View.GONE);
        }
    }

    /**
     * On every dismiss, pending auto-play messages are dropped; then either the manager reopens at
     * currentPosition after a non-picture page, or the listener receives a null path with type -1.
     */
    private void initDismissListener() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoPlayHandler != null) {
                    autoPlayHandler.removeCallbacksAndMessages(null);
                }
                if (needsRefresh) {
                    needsRefresh = false;
                    // The manager's show finds the same non-zero type at this position, so it
                    // shows a toast instead of the pager and passes the path and type to its own
                    // listener.
                    manager.show(context, currentPosition, files, true);
                } else {
                    if (listener != null) {
                        listener.onFileChanged(null, -1);
                    }
                }
            }
        });
    }

    /**
     * Restarts or stops the advance timer, and flips the title toolbar between visible and gone on
     * every call, whatever the value of on.
     */
    public void switchAutoPlay(boolean on) {
        if (on) {
            autoPlayHandler.removeCallbacksAndMessages(null);
            if (canAutoPlay(context)) {
                autoPlayHandler.sendEmptyMessageDelayed(1, autoPlayDelay);
            }
        } else {
            autoPlayHandler.removeCallbacksAndMessages(null);
        }
        titleToolBar.setVisibility(titleToolBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // toggleImport receives the inverted flag; the toast and icon read isIMP again afterwards,
        // so they follow whatever state the entry ends up in.
        if (Constants.toggleImport(!files.get(currentPosition).isIMP(), files.get(currentPosition))) {
            ToastHelper.showToastRes(files.get(currentPosition).isIMP() ? R.string.file_mark : R.string.file_unmark);
            markImage.setImageResource(files.get(currentPosition).isIMP() ? R.drawable.rec_mark : R.drawable.rec_unmark);
            StorageEventPoster.postDefaultEvent();
            if (files.get(currentPosition).getRemarkName() != null && files.get(currentPosition).getRemarkName().length() != 0) {
                titleText.setText(files.get(currentPosition).getRemarkName());
            } else {
                titleText.setText(files.get(currentPosition).getFileName());
            }
        } else {
            ToastHelper.showToastRes(R.string.file_mark_err);
        }
    }

    private boolean canAutoPlay(Context context) {
        return false;
    }

    /**
     * Static nested class that holds the dialog only through a weak reference, so queued messages
     * do not keep a dismissed dialog alive.
     */
    public static class AutoPlayHandler extends Handler {
        private WeakReference<PicturePreviewDialog> dialogRef;
        private HackyViewPager pager;
        /**
         * Size of files when the handler was built; later changes to the list do not update it.
         */
        private int pageCount;

        protected AutoPlayHandler(WeakReference<PicturePreviewDialog> dialogRef, HackyViewPager viewPager, int count) {
            this.dialogRef = dialogRef;
            this.pager = viewPager;
            this.pageCount = count;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PicturePreviewDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            // Message 1 advances one page and queues the next advance; at the last page it stops.
            // With pageCount 5 while on page 4, curPos is 5 > 4, so nothing more is sent.
            if (msg.what == 1) {
                int curPos = pager.getCurrentItem() + 1;
                if (curPos > pageCount - 1) {
                    return;
                }
                pager.setCurrentItem(curPos);
                sendEmptyMessageDelayed(1, PicturePreviewDialog.autoPlayDelay);
            }
        }
    }
}
