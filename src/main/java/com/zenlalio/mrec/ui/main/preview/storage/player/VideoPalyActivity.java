/*
 * Plays a list of stored media files handed over in the launching intent, using an ExoPlayer
 * obtained from VideoPlayPresenter and shown in a YLVideoPlayerView. onCreate must run onLoadData,
 * then initView, then onRegisterListener, because each step uses what the one before it set up.
 * The presenter owns playback, speed, position, frame capture and the important flag, and it
 * reports track changes back through onPlayIndexChanged. A two-press cut flow records a start and
 * an end position and hands them to VideoCutDialog, which reports back through the TrimCallback
 * methods. Touches drive a volume/brightness gesture listener, and a UserBean event on the
 * EventBus closes the screen.
 */
package com.zenlalio.mrec.ui.main.preview.storage.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEventPoster;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.VolumeBrightnessGestureListener;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.VideoTrimmer;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPalyActivity extends BaseActivity implements View.OnClickListener, View.OnGenericMotionListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, PlayerControlView.VisibilityListener, VideoPlayView, VideoTrimmer.TrimCallback {
    /**
     * Created in onCreate and attached with this activity as its view, then detached in onDestroy;
     * every playback query and action below goes through it.
     */
    VideoPlayPresenter<VideoPlayView> presenter;

    private YLVideoPlayerView playerView = null;
    private StorageFileInfo currentFile = null;
    private TextView titleText = null;
    private TextView backText = null;

    private CheckBox lockCheckBox = null;
    private RelativeLayout titleTool = null;
    private TextView speedText = null;
    private ImageView impView;
    private ImageView cutButton;

    /**
     * Filled from the "data" extra; the indices passed to presenter.playAt and received in
     * onPlayIndexChanged refer to positions in this list.
     */
    private ArrayList<StorageFileInfo> fileList = null;
    private LinearLayout cutLayout;
    private ImageView picCutView;
    private TextView cutStartText;
    private TextView cutEndText;
    /**
     * Cut state: while cutStartSet is false, the next cut press records cutStartMs; while it is
     * true, the next press records cutEndMs and tries to start a cut.
     */
    private int cutStartMs;
    private int cutEndMs;
    private boolean cutStartSet;
    private VolumeBrightnessGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private ImageView audioImage = null;

    /**
     * Taken from the "account" extra and passed on to frame capture and to VideoCutDialog.
     */
    private String account = null;

    /**
     * Returns a bare intent, so callers must add the "data", "type" and "account" extras
     * themselves, because onLoadData reads them.
     */
    public static Intent createIntent(Context activity) {
        return new Intent(activity, VideoPalyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_paly);
        // The registration check runs first so that a repeated onCreate does not register the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        presenter = new VideoPlayPresenter<>();
        presenter.attachView((VideoPlayView) this);
        // This order matters: initView reads currentFile and fileList, and onRegisterListener
        // attaches listeners to views that initView finds.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        // gestureListener is created in initView; restoreVolume is called here when the activity
        // is torn down.
        gestureListener.restoreVolume();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        account = getIntent().getStringExtra("account");
        fileList = new ArrayList<>();
        // "data" must hold an ArrayList of StorageFileInfo; if it is missing, addAll receives null
        // and throws.
        fileList.addAll((ArrayList<StorageFileInfo>) getIntent().getSerializableExtra("data"));
        // "type" is the index of the file to start with and defaults to 0; for example, a
        // three-item list with type 2 starts on the third file, while an index outside the list
        // throws.
        currentFile = fileList.get(getIntent().getIntExtra("type", 0));
    }

    @Override
    @SuppressLint("WrongConstant")
    public void initView(final View currentView) {
        super.initView(currentView);
        playerView = (YLVideoPlayerView) findViewById(R.id.video_play_container_exo);
        titleText = (TextView) findViewById(R.id.title_tv);
        lockCheckBox = (CheckBox) findViewById(R.id.lockscreen_cb);
        titleTool = (RelativeLayout) findViewById(R.id.title_tool);
        backText = (TextView) findViewById(R.id.back_tv);
        picCutView = (ImageView) findViewById(R.id.player_piccut_iv);
        audioImage = (ImageView) findViewById(R.id.audio_image);
        // The title, the player and playback are set up only when a current file exists.
        if (currentFile != null) {
            LogHelper.logDebug("path: " + currentFile.getFilePath());
            // The remark name is used as the title when it is non-empty; otherwise the file name
            // is shown.
            if (currentFile.getRemarkName() != null && currentFile.getRemarkName().length() != 0)
                titleText.setText(currentFile.getRemarkName());
            else
                titleText.setText(currentFile.getFileName());
            SimpleExoPlayer player = presenter.getPlayer((Context) this);
            // Every override here only calls super except onPlayerError, which is the one callback
            // that reacts.
            player.addListener(new Player.DefaultEventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    super.onTimelineChanged(timeline, manifest, reason);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    super.onTracksChanged(trackGroups, trackSelections);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    super.onLoadingChanged(isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    super.onPlayerError(error);
                    // The activity shows the toast and closes only when the error has a cause that
                    // itself has a cause, and that inner message is appended in brackets; any
                    // other error leaves the screen open.
                    if (error.getCause() != null && error.getCause().getCause() != null) {
                        ToastHelper.showToastBottom(VideoPalyActivity.this.getString(R.string.not_support_play_format) + "(" + error.getCause().getCause().getMessage() + ")");
                        VideoPalyActivity.this.finish();
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    super.onPositionDiscontinuity(reason);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onSeekProcessed() {
                    super.onSeekProcessed();
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                    super.onTimelineChanged(timeline, manifest);
                }
            });
            playerView.setPlayer(player);
            // Fast-forward and rewind each jump 10 * 1000 = 10000 ms.
            playerView.setFastForwardIncrementMs(10 * 1000);
            playerView.setRewindIncrementMs(10 * 1000);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            try {
                // currentFile was taken from fileList, so indexOf gives its position, and playback
                // starts there with the whole list available to the presenter.
                presenter.playAt(this, fileList.indexOf(currentFile), fileList);
            } catch (Exception e) {
                // If playAt throws any exception, the message depends on whether the file still
                // exists on disk, and the activity finishes either way.
                if (!new File(currentFile.getFilePath()).exists()) {
                    ToastHelper.showToastRes(R.string.file_isnot_exists);
                } else {
                    ToastHelper.showToastRes(R.string.player_error);
                }
                finish();
            }
            // Control events from the player's controller are forwarded to the presenter.
            playerView.getController().setControlEventCallback(presenter);
        }
        // The gesture listener draws its indicator icon and bar inside rl_center_bg, and the
        // GestureDetector is fed from onTouch.
        RelativeLayout rl_centrol = (RelativeLayout) findViewById(R.id.rl_center_bg);
        ImageView imageview_img_display = (ImageView) rl_centrol.findViewById(R.id.video_img_display);
        ImageView imageview_progress = (ImageView) rl_centrol.findViewById(R.id.video_img_front_progress);
        gestureListener = new VolumeBrightnessGestureListener(this);
        gestureListener.setIndicatorLayout(rl_centrol);
        gestureListener.setIndicatorIcon(imageview_img_display);
        gestureListener.setIndicatorBar(imageview_progress);
        gestureDetector = new GestureDetector(this, gestureListener);
        speedText = findViewById(R.id.exo_speed);
        cutButton = findViewById(R.id.exo_videocut);
        cutLayout = findViewById(R.id.ll_cut_show);
        cutEndText = findViewById(R.id.tv_cut_end);
        cutStartText = findViewById(R.id.tv_cut_start);
        impView = findViewById(R.id.imp_cb);
        // The mark icon shows the current isIMP state.
        impView.setImageResource(currentFile.isIMP() ? R.drawable.rec_mark : R.drawable.rec_unmark);

        // For file type 2, audio_image is shown and frame capture and cutting are hidden; only
        // onPlayIndexChanged switches them back for other types.
        if (currentFile.getFileType() == 2) {
            audioImage.setVisibility(View.VISIBLE);
            picCutView.setVisibility(View.GONE);
            cutButton.setVisibility(View.GONE);
        }
        // Any path that contains the assistant directory string anywhere (indexOf >= 0) hides the
        // mark button.
        if (currentFile.getFilePath().indexOf(Constants.getAssistantDir()) >= 0) {
            impView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (playerView != null) {
            playerView.setControllerVisibilityListener(this);
            playerView.setOnTouchListener(this);
        }
        // These views are used without null checks, so they must be found in the layout by
        // initView.
        picCutView.setOnClickListener(this);
        if (lockCheckBox != null)
            lockCheckBox.setOnCheckedChangeListener(this);
        if (speedText != null)
            speedText.setOnClickListener(this);
        if (backText != null)
            backText.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        impView.setOnClickListener(this);
        cutLayout.setOnClickListener(this);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        titleTool.setVisibility(visibility);
        titleText.setVisibility(visibility);
        speedText.setVisibility(visibility);
        if (currentFile.getFilePath().indexOf(Constants.getAssistantDir()) >= 0) {
            impView.setVisibility(View.GONE);
        } else {
            impView.setVisibility(visibility);
        }
        if (currentFile.getFileType() != 2) {
            picCutView.setVisibility(visibility);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Locking hides and disables the controller and hides the overlays, so touches no longer
        // bring them back. Unlocking restores them using the same assistant-path and type-2 rules
        // as onVisibilityChange.
        if (isChecked) {
            playerView.hideController();
            playerView.setControllerHideOnTouch(false);
            playerView.setUseController(false);
            titleTool.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            speedText.setVisibility(View.GONE);
            impView.setVisibility(View.GONE);
            picCutView.setVisibility(View.GONE);
        } else {
            playerView.setControllerHideOnTouch(true);
            playerView.setUseController(true);
            playerView.showController();
            titleTool.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            speedText.setVisibility(View.VISIBLE);
            if (currentFile.getFilePath().indexOf(Constants.getAssistantDir()) >= 0) {
                impView.setVisibility(View.GONE);
            } else {
                impView.setVisibility(View.VISIBLE);
            }
            if (currentFile.getFileType() != 2) {
                picCutView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exo_speed:
                // cycleSpeed returns the new speed, and the float is shown as-is, so 1.0f appears
                // as "1.0x".
                float speed = presenter.cycleSpeed();
                speedText.setText(speed + "x");
                break;
            case R.id.exo_videocut:
                // Both checks return before any cut state changes; because toLowerCase is applied
                // first, ".MP4" also passes.
                if (!SystemUtils.hasEnoughStorage()) {
                    ToastHelper.showToastRes(R.string.space_notenough);//空间不足
                    return;
                }
                if (!currentFile.getFileName().toLowerCase().endsWith(".mp4")) {
                    ToastHelper.showToastRes(R.string.player_video_cut_limit_format);//视频剪切只支持mp4格式视频文件剪切
                    return;
                }
                cutLayout.setVisibility(View.VISIBLE);
                // first press marks the start point, the second one the end point
                if (!cutStartSet) {
                    // First press: the current position becomes the start and playback is paused.
                    // The pause key is sent only while playing, because PLAY_PAUSE toggles and
                    // would otherwise resume playback.
                    cutStartMs = presenter.getCurrentPosition();
                    cutStartSet = true;
                    cutStartText.setText(getString(R.string.player_video_cut_start) + "(" + StringUtils.formatDuration(cutStartMs / 1000) + ")");
                    cutButton.setImageResource(R.drawable.player_video_cut2);
                    if (playerView.getPlayer().getPlayWhenReady())
                        playerView.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                    playerView.setCutMode(true);
                } else {
                    cutEndMs = presenter.getCurrentPosition();
                    // The span must be 3000 to 180000 ms. For example, a start of 10000 and an end
                    // of 12000 gives 2000 and is rejected, and the start stays set, so the next
                    // press picks a new end.
                    if (Math.abs(cutEndMs - cutStartMs) < 3000L
                            || Math.abs(cutEndMs - cutStartMs) > 180000L) {
                        ToastHelper.showToastRes(R.string.player_video_cut_limit);//剪切间隔保持在3-180秒之间
                    } else {
                        // An end before the start is swapped; for example, a start of 60000 and an
                        // end of 20000 become 20000 and 60000, a 40 s cut.
                        if (cutStartMs > cutEndMs) {
                            int tmp = cutEndMs;
                            cutEndMs = cutStartMs;
                            cutStartMs = tmp;
                        }
                        long duration = presenter.getPlayer((Context) this).getDuration();
                        // The early return here, like the storage one below, leaves cutStartSet
                        // true, so the next press again measures a new end against the same start.
                        if (cutStartMs > duration || cutEndMs > duration) {
                            ToastHelper.showToastRes(R.string.player_video_cut_hint);//当前剪切时间点超过了年视频总时长
                            return;
                        }
                        if (playerView.getPlayer().getPlayWhenReady())
                            playerView.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                        cutButton.setImageResource(R.drawable.player_video_cut1);
                        // Storage is checked against the cut span in milliseconds.
                        if (!SystemUtils.isStorageEnoughFor(cutEndMs - cutStartMs)) {
                            ToastHelper.showToastRes(R.string.video_cut_space_limit);
                            return;
                        }
                        cutStartText.setText(getString(R.string.player_video_cut_start) + "(" + StringUtils.formatDuration(cutStartMs / 1000) + ")");
                        cutEndText.setText(getString(R.string.player_video_cut_end) + "(" + StringUtils.formatDuration(cutEndMs / 1000) + ")");
                        // This activity is passed as the TrimCallback, so onTrimFinished or
                        // onTrimError later clears the labels and leaves cut mode.
                        VideoCutDialog dialog = new VideoCutDialog(this, currentFile, cutStartMs, cutEndMs, account, this);
                        dialog.show();
                        dialog.startCut();
                        // Clearing both points returns to the "no start point" state, so the next
                        // press starts a new cut.
                        cutStartMs = cutEndMs = 0;
                        cutStartSet = false;
                    }
                }
                break;
            case R.id.player_piccut_iv:
                // The presenter captures from the video surface, and its boolean result picks the
                // success or failure toast.
                if (presenter.captureFrame(playerView.getVideoSurfaceView(), account, currentFile.getFilePath())) {
                    ToastHelper.showToastRes(R.string.pic_cut_suc);//截图成功
                } else {
                    ToastHelper.showToastRes(R.string.pic_cut_fail);//截图失败
                }
                break;
            case R.id.imp_cb:
                LogHelper.logDebug("imp click");
                // Marking is allowed only when the percent is exactly -1; any other value blocks
                // it.
                if (currentFile.getPercent() != -1) { //文件在传输状态，不能标记
                    ToastHelper.showToastRes(R.string.file_mark_hint);
                    return;
                }
                if (presenter.toggleImportant()) {
                    // The toast and the icon both read isIMP again after the toggle, so they show
                    // the new state.
                    ToastHelper.showToastRes(currentFile.isIMP() ? R.string.file_mark : R.string.file_unmark);
                    impView.setImageResource(currentFile.isIMP() ? R.drawable.rec_mark : R.drawable.rec_unmark);
                } else {
                    ToastHelper.showToastRes(R.string.file_mark_err);
                }
                break;
            case R.id.ll_cut_show:
                // Tapping the cut panel cancels only while the end label is empty, that is, when
                // just a start point is pending.
                if (StringUtils.isEmpty(cutEndText.getText().toString())) {
                    resetCut();
                }
                break;
            case R.id.back_tv:
                finish();
                break;
        }
    }

    /**
     * Restores the non-cut state: it clears the labels and the icon, resumes playback with
     * KEYCODE_MEDIA_PLAY only if paused, clears the stored points and leaves cut mode.
     */
    private void resetCut() {
        cutLayout.setVisibility(View.GONE);
        cutStartText.setText("");
        cutEndText.setText("");
        cutButton.setImageResource(R.drawable.player_video_cut1);
        if (!playerView.getPlayer().getPlayWhenReady())
            playerView.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        cutStartMs = cutEndMs = 0;
        cutStartSet = false;
        playerView.setCutMode(false);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        LogHelper.logDebug("v: " + v + ",  " + event.getX() + ", " + event.getY());
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Messages whose data is some other object are logged and dropped; matching messages get
        // no further handling here.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logInfo("drop message: " + event.getMessage());
            return;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to the gesture detector. ACTION_MASK strips the pointer-index bits, so
        // any pointer's up event resets the listener, and returning false lets the player view
        // still handle the touch.
        gestureDetector.onTouchEvent(event);
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            gestureListener.reset();
        }
        return false;
    }

    @Override
    public void onTrimFinished(boolean isSuccess, int totalTime, int cutStart, int cutEnd, File srcFile, File desFile) {
        // The StorageEvent carries the output file path as its label and is posted whatever
        // isSuccess holds.
        cutStartText.setText("");
        cutEndText.setText("");
        cutLayout.setVisibility(View.GONE);
        StorageEvent storageEvent = new StorageEvent();
        storageEvent.setLabel(desFile.getAbsolutePath());
        StorageEventPoster.postEvent(storageEvent);
        playerView.setCutMode(false);
    }

    @Override
    public void onTrimError(int code) {
        cutStartText.setText("");
        cutEndText.setText("");
        cutLayout.setVisibility(View.GONE);
        playerView.setCutMode(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSOSEvent(UserBean eventPost) {
        finish();
    }

    @Override
    public void onPlayIndexChanged(int position) {
        // The presenter reports the new index into fileList. The per-file views, title and mark
        // icon are re-applied, and resetCut drops any pending cut and resumes playback.
        currentFile = fileList.get(position);
        // Reapplies the same 10000 ms seek steps used in initView.
        playerView.setFastForwardIncrementMs(10 * 1000);
        playerView.setRewindIncrementMs(10 * 1000);
        if (currentFile.getFileType() == 2) {
            audioImage.setVisibility(View.VISIBLE);
            picCutView.setVisibility(View.GONE);
            cutButton.setVisibility(View.GONE);
        } else {
            audioImage.setVisibility(View.GONE);
            picCutView.setVisibility(View.VISIBLE);
            cutButton.setVisibility(View.VISIBLE);
        }
        if (currentFile.getRemarkName() != null && currentFile.getRemarkName().length() != 0)
            titleText.setText(currentFile.getRemarkName());
        else
            titleText.setText(currentFile.getFileName());
        impView.setImageResource(currentFile.isIMP() ? R.drawable.rec_mark : R.drawable.rec_unmark);
        resetCut();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses playback, using the toggle key only while playing, so it never
        // resumes instead.
        if (playerView != null && playerView.getPlayer().getPlayWhenReady()) {
            playerView.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        }
    }
}
