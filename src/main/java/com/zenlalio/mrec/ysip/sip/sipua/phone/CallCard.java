/*
 * Builds the in-call screen for video or audio-only calls, in a linked-PC mode or a normal one.
 * The constructor inflates the layout, and setupViews then looks up the child views, picks the
 * layout for the mode and installs the click, unlock and texture listeners, so it has to run
 * before the other methods act on those views. Taps swap which video fills the screen and bring
 * back the controls, which a shared handler hides again four seconds later. startTimer starts the
 * call chronometer, and release stops the local renderer, pending hides and the timer.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.contacts.ContactNameResolver;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.sip.sipua.ui.CallActivity;
import com.zenlalio.mrec.ysip.sip.sipua.ui.DragableRelativeLayout;
import com.zenlalio.mrec.ysip.sip.sipua.ui.call.CurrentCall;

public class CallCard extends FrameLayout implements View.OnClickListener {
    private final String tag = "YL-CallCard";
    /**
     * Stays true only for a normal video call until the remote texture delivers its first frame;
     * it decides whether the spinner is shown.
     */
    private boolean loading = true;
    private TextureView remoteView;
    private MyGLSurfaceView localView;
    private TextView videoNameView;
    private Chronometer videoTimer, audioTimer;
    private TextView audioNameView;

    private RelativeLayout overlayLayout;
    private RelativeLayout moreLayout, funcLayout;
    private RelativeLayout videoLayout;
    private LinearLayout callInfoLayout, audioLayout;
    private ImageView shieldButton, muteButton;
    private Context context;
    /**
     * localFullscreen is true while remoteView fills the screen and localView is the 160 by 100 dp
     * inset.
     */
    private boolean muted, shielded, localFullscreen = true;
    private Surface surface;
    private ProgressBar loadingBar;
    private boolean released = false;
    private SipCommandSender sipService;
    /**
     * Created with the looper of the thread that builds the card; it carries the delayed
     * hideControlsTask.
     */
    public Handler handler = new Handler();
    private DragableRelativeLayout unlockLayout;
    private ImageView dropIcon;
    private TextView dropText;
    private boolean audioOnly = false;
    private boolean pcMode = true; //是否PC联动模式

    public CallCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Attaching the inflated layout to this card lets setupViews find its children with
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.ycall_card, this,
                true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_rl_more:
                moreLayout.setVisibility(View.GONE);
                funcLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.call_iv_shield:
                // Each tap on shield or mute flips its flag, swaps the icon and collapses the
                // function row back to the more button.
                funcLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);

                shielded = !shielded;
                shieldButton.setImageResource(shielded ? R.drawable.call_mute1
                        : R.drawable.call_mute);
                break;
            case R.id.call_iv_mute:
                funcLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                muted = !muted;
                muteButton
                        .setImageResource(muted ? R.drawable.ic_audiorecord
                                : R.drawable.call_audio_record);

                break;
            case R.id.myglsf:
                // Tapping the inset local view swaps roles: the remote view shrinks to the inset
                // and is raised so it draws above the now full-screen local view. Tapping it while
                // it already fills the screen only brings the controls back.
                if (localFullscreen) {
                    localFullscreen = false;
                    resizeView(remoteView, ScreenUtils.dpToPx(context, 160.0F), ScreenUtils.dpToPx(context, 100.0F));
                    if (view.getId() == R.id.myglsf) {//大
                        resizeView(localView, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                    }
                    remoteView.bringToFront();
                } else {
                    scheduleHide();
                }
                if(!audioOnly) {
                    // Raised last so the name and timer stay above whichever video moved to the
                    // front.
                    callInfoLayout.bringToFront();
                }
                break;

            case R.id.remote_sv:
                // Inverse swap: the remote view fills the screen, and the local view, when shown,
                // becomes the raised inset.
                if (!localFullscreen) {
                    localFullscreen = true;
                    resizeView(remoteView, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                    if (localView.getVisibility() == VISIBLE) {
                        resizeView(localView, ScreenUtils.dpToPx(context, 160.0F), ScreenUtils.dpToPx(context, 100.0F));
                    }
                    if (localView.getVisibility() == VISIBLE) {
                        localView.bringToFront();
                    }
                } else {
                    scheduleHide();
                }

                if (!audioOnly) {
                    callInfoLayout.bringToFront();
                }
                break;
            case R.id.call_rl_audio:
                // Audio calls have no views to swap, so a tap just shows the controls again.
                scheduleHide();
                break;
            default:
                break;
        }
    }

    /**
     * Collapses every control; INVISIBLE hides the overlay but keeps its space in the layout.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            funcLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);

            overlayLayout.setVisibility(View.INVISIBLE);
        }
    };

    private  void scheduleHide(){
        // Cancelling the pending task first makes each tap restart the four-second countdown
        // instead of stacking hides. In PC mode the more button and overlay are not revealed, and
        // only the function row collapses.
        handler.removeCallbacks(hideControlsTask);
        funcLayout.setVisibility(View.GONE);
        if (!pcMode) {
            moreLayout.setVisibility(View.VISIBLE);
        }
        if (!pcMode) {
            overlayLayout.setVisibility(VISIBLE);
        }
        handler.postDelayed(hideControlsTask, 4000);
    }

    public void release() {
        released = true;
        if (localView != null) {
            localView.release();
        }

        // Clears every pending callback, including hideControlsTask, before the views go away.
        handler.removeCallbacksAndMessages(null);

        // Timer changes are posted to the chronometer so they run on its UI thread, and only the
        // timer that matches the call type is stopped.
        if(!audioOnly && videoTimer != null){
            videoTimer.post(new Runnable() {
                @Override
                public void run() {
                    videoTimer.setVisibility(View.GONE);
                    videoTimer.stop();
                }
            });
        }

        if(audioOnly && audioTimer != null){
            audioTimer.post(new Runnable() {
                @Override
                public void run() {
                    audioTimer.setVisibility(View.GONE);
                    audioTimer.stop();
                }
            });
        }

    }

    public void startTimer() {
        // Flags a frame request on the local renderer before the timer starts.
        if (localView != null) {
            localView.requestFrame();
        }

        if (!audioOnly) {//屏显示通话计时
            if(videoTimer != null) {
                videoTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first controls hide is scheduled here, four seconds after the timer
                        // starts.
                        handler.postDelayed(hideControlsTask, 4000);
                        if (videoTimer != null) {
                            videoTimer.setVisibility(VISIBLE);
                            // Setting the base to now makes the clock start at zero. The prefix is
                            // worked out right after that, so the elapsed minutes are 0 and the
                            // format becomes "00:%s"; 65 seconds into the call it reads 00:01:05.
                            videoTimer.setBase(SystemClock.elapsedRealtime());
                            int hour = (int) ((SystemClock.elapsedRealtime() - videoTimer.getBase()) / 1000 / 60);
                            videoTimer.setFormat("0" + String.valueOf(hour) + ":%s");
                            videoTimer.start();
                        }

                    }
                });
            }
        } else {//语音显示通话计时
            if(audioTimer != null) {
                audioTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(hideControlsTask, 4000);
                        if (audioTimer != null) {
                            audioTimer.setVisibility(VISIBLE);
                            audioTimer.setBase(SystemClock.elapsedRealtime());
                            int hour = (int) ((SystemClock.elapsedRealtime() - audioTimer.getBase()) / 1000 / 60);
                            audioTimer.setFormat("0" + String.valueOf(hour) + ":%s");
                            audioTimer.start();
                        }
                    }
                });
            }
        }
    }

    public void setupViews(boolean isAudioOnly,boolean pcMode) {
        this.pcMode = pcMode;
        this.audioOnly = isAudioOnly;

        sipService = SipCommandSender.getInstance();

        videoLayout = (RelativeLayout) findViewById(R.id.call_rl_video);
        remoteView = (TextureView) findViewById(R.id.remote_sv);
        localView = (MyGLSurfaceView) findViewById(R.id.myglsf);
        // Hands the call type and mode to the local renderer's flags.
        localView.setCallType(audioOnly,this.pcMode);

        videoNameView = (TextView) findViewById(R.id.call_video_name);

        callInfoLayout = (LinearLayout) findViewById(R.id.ll_call_info);
        videoTimer = (Chronometer) findViewById(R.id.call_video_time);

        audioLayout = (LinearLayout) findViewById(R.id.call_rl_audio);
        audioNameView = (TextView) findViewById(R.id.call_audio_name);
        audioTimer = (Chronometer) findViewById(R.id.call_audio_time);

        overlayLayout = (RelativeLayout) findViewById(R.id.call_rative);

        unlockLayout = (DragableRelativeLayout) findViewById(R.id.call_drag_relative);
        dropIcon = (ImageView) findViewById(R.id.call_drop);
        // Captured before any drag so onReset can put the drop icon back to its starting layout.
        final ViewGroup.LayoutParams dropLayoutParams = dropIcon.getLayoutParams();
        dropText = (TextView) findViewById(R.id.tv_drop);
        unlockLayout.setOnUnLockListener(new DragableRelativeLayout.UnlockListener() {

            @Override
            public void onUnlock() {
                // A completed slide hides the overlay, cancels every pending callback and tells
                // the hosting CallActivity; context must be that activity for the cast to work.
                overlayLayout.setVisibility(INVISIBLE);
                handler.removeCallbacksAndMessages(null);
                ((CallActivity)context).onUnlocked();

            }

            @Override
            public void onReset() {
                dropIcon.setLayoutParams(dropLayoutParams);
            }
        });
        // drag range ends at three quarters of the hint text's left edge
        dropText.post(new Runnable() {
            @Override
            public void run() {
                // Posted so dropText has been laid out and getLeft returns its real position. A
                // left edge of 200 px gives a range of 0 to 150, and multiplying before dividing
                // keeps precision.
                unlockLayout.setMinMax(0, dropText.getLeft() * 3 / 4);
            }
        });

        videoLayout.setVisibility(View.VISIBLE);
        if (!audioOnly) {
            audioLayout.setVisibility(View.GONE);
            callInfoLayout.setVisibility(View.VISIBLE);
            localView.setVisibility(View.VISIBLE);
            // Only outside PC mode does tapping the local view swap it with the remote one.
            if(!pcMode){
                localView.setOnClickListener(this);
            }
            // PC mode shows the local view full screen with no remote view, overlay or spinner,
            // and labels the peer as PC.
            if(pcMode){
                resizeView(localView, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                remoteView.setVisibility(GONE);
                loading = false;
                overlayLayout.setVisibility(GONE);
                videoNameView.setText("PC");
            }else{
                LogHelper.logError("video talk");
                remoteView.setVisibility(VISIBLE);
                remoteView.setOnClickListener(this);
                overlayLayout.setVisibility(VISIBLE);

                // Normal video calls start with the remote view full screen and the local view as
                // the inset, matching localFullscreen's initial true.
                resizeView(localView, ScreenUtils.dpToPx(context, 160.0F), ScreenUtils.dpToPx(context, 100.0F));

                // The name comes from the current call's number through the contact resolver; with
                // no record or number the label keeps its layout text.
                CallRecord cr = CurrentCall.get();
                if (cr != null) {
                    if(cr.getNumber()!=null) {
                        videoNameView.setText(ContactNameResolver.getInstance().resolveName(cr.getNumber()));
                    }
                }
            }

            callInfoLayout.bringToFront();
        } else {

            callInfoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
            audioLayout.setOnClickListener(this);
            // 音频不需要创建图像，改成1x1
            localView.setVisibility(View.VISIBLE);
            resizeView(localView, 1, 1);

            // 音频设置loading消失
            loading = false;
            if(pcMode){
                overlayLayout.setVisibility(GONE);
                audioNameView.setText("PC");
            }else{
                overlayLayout.setVisibility(View.VISIBLE);

                CallRecord cr = CurrentCall.get();
                if (cr != null) {
                    if(cr.getNumber()!=null) {
                        audioNameView.setText(ContactNameResolver.getInstance().resolveName(cr.getNumber()));
                    }
                }
            }
            // audioTimer is shown now but only starts counting in startTimer.
            audioTimer.setVisibility(VISIBLE);

        }

        moreLayout = (RelativeLayout) findViewById(R.id.call_rl_more);
        // The more button is hidden in PC mode, though its click listener is still installed
        // below.
        if(this.pcMode){
            moreLayout.setVisibility(GONE);
        }
        funcLayout = (RelativeLayout) findViewById(R.id.call_rl_func);
        shieldButton = (ImageView) findViewById(R.id.call_iv_shield);
        muteButton = (ImageView) findViewById(R.id.call_iv_mute);
        moreLayout.setOnClickListener(this);
        shieldButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_pb);
        // Only a normal video call still has loading set here, so only it shows the spinner.
        if(loading) {
            loadingBar.setVisibility(VISIBLE);
        }
        remoteView
                .setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureUpdated(
                            SurfaceTexture surface) {
                        // The first delivered remote frame hides the spinner, once.
                        if (loading) {
                            loading = false;
                            loadingBar.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(
                            SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public void onSurfaceTextureAvailable(
                            SurfaceTexture surface, int width, int height) {
                        // Wraps the remote texture in a Surface when it becomes available, and
                        // drops it when the texture is destroyed.
                        CallCard.this.surface = new Surface(surface);
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(
                            SurfaceTexture surface) {
                        CallCard.this.surface = null;
                        // Returning false tells TextureView not to release the SurfaceTexture
                        // itself.
                        return false;
                    }
                });
    }

    private void resizeView(View view, int width, int hegiht) {
        LogHelper.logError("switch " + width + "   " + hegiht);
        // Edits the existing layout params and sets them back so the change triggers a new layout.
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        vlp.height = hegiht;
        vlp.width = width;
        view.setLayoutParams(vlp);
    }
}
