/*
 * Wraps a ClusterTView video surface with a loading bar, a name label and four icon buttons, and
 * ties them to one media session run through YAVClient. startCall opens media through the client
 * singleton and keeps the returned handle together with the user's sn, subtype and bean. stopCall
 * closes talk and media, resets every icon and field, and posts a state event for a user still
 * flagged as calling. One shared click listener forwards add and close taps to the registered
 * ViewClickListener, and toggles two-way talk and local mute once the call state reaches 3. The
 * view registers with EventBus while being built and unregisters when detached.
 */
package com.zenlalio.mrec.ui.view.cluster;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.StyleableAttrs;
import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.comm.service.cluster.YAVClient;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.events.ClusterEventBus;
import com.zenlalio.mrec.ui.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewTextureWrapper extends RelativeLayout {

    private Context context;
    private ViewClickListener viewClickListener;
    public TextView nameText;
    private ImageView addImage;
    private ImageView closeImage;
    private ImageView soundImage;
    private ImageView shieldImage;
    private ProgressBar loadingBar;
    /**
     * Mute is only meaningful while talking; closing talk or stopping the call resets it to false.
     */
    private boolean muted = false;
    private String logTag = "YL-VW";

    public ClusterTView clusterView;
    /**
     * True between a successful openTalk and the matching closetalk; the sound icon ignores taps
     * while this is false.
     */
    private boolean talking=false;

    private DropCallListener dropListener=null;

    /**
     * Handle returned by openMedia and passed to every later client call; startCall returns 0 when
     * opening fails.
     */
    private long mediaHandle=0;
    private String sn=null;
    private int type=0;
    private UserBean user;

    /**
     * Fetched lazily from YAVClient.getInstance() on the first startCall, so it is null before
     * then; stopCall checks it for null.
     */
    private YAVClient client;

    public ViewTextureWrapper(Context context) {
        this(context,null);
    }

    public ViewTextureWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the first ClusterTView styleable attribute as an integer, defaulting to 1, and passes
     * it to init as the inner view's id. The TypedArray is recycled only after it has been read.
     */
    public ViewTextureWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray tarray = context.obtainStyledAttributes(attrs, StyleableAttrs.ClusterTViewStyleable.ClusterTView);
        int attri=tarray.getInteger(0, 1);
        tarray.recycle();
        init(context, attri);
    }

    private void init(Context context ,int attri)
    {
        this.context=context;

        // Inflating into this layout must come first so the findViewById calls below can find the
        // children.
        inflate(getContext(), R.layout.view_texture_wrapper, this);


        clusterView = (ClusterTView) findViewById(R.id.view_texture_wrapper_tv);
        clusterView.setMyId(this,attri);
        // For example, attri 2 gives the tag "YL-VW-2".
        logTag=logTag+"-"+attri;
        Log.e(logTag, "init()");
        addImage = (ImageView) findViewById(R.id.view_texture_wrapper_imgadd);
        closeImage = (ImageView) findViewById(R.id.view_texture_wrapper_imgclose);
        shieldImage = (ImageView) findViewById(R.id.view_texture_wrapper_shield);
        loadingBar= (ProgressBar) findViewById(R.id.loading_pb);
        clusterView.setLoadProgress(loadingBar);
        nameText = (TextView) findViewById(R.id.name);
        nameText.setText(null);
        soundImage = (ImageView) findViewById(R.id.view_texture_wrapper_sound);

        // greenrobot EventBus throws if the same subscriber is registered twice, so registration
        // is skipped when it already exists.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // One listener serves all four icons and picks its branch by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.view_texture_wrapper_imgadd: {
                        if (viewClickListener != null)
                            viewClickListener.onAddClick();
                        break;
                    }
                    case R.id.view_texture_wrapper_imgclose: {
                        if (viewClickListener != null)
                            viewClickListener.onCloseClick();

                        // stopCall returns early below state 3, so in states 1 and 2 a close tap
                        // only notifies the listener.
                        if (clusterView.getCallState() > 0)
                            stopCall();
                        break;
                    }
                    case R.id.view_texture_wrapper_shield: {
                        if(clusterView.getCallState()<3) return;
                        if (!talking) {
                            Log.e("mmm","open talk");
                            // A return value of 0 counts as success. Any other value leaves
                            // talking false and shows a toast.
                            if (client.openTalk(mediaHandle, client.new YAudioInfo(3, 16, 1, 8000)) == 0) {
                                shieldImage.setImageResource(R.drawable.bcl_external_sound_pressed);
                                talking = true;
                            } else {
                                ToastHelper.showToastBottom(getContext().getString(R.string.open_talk_fail));
                                Log.e(logTag, "open talk err!");
                            }
                        } else {
                            // Closing talk also clears mute and its icon, because mute only
                            // applies while talking.
                            Log.e("mmm","close talk");
                            client.closetalk(mediaHandle);
                            talking = false;
                            shieldImage.setImageResource(R.drawable.bcl_external_sound_normal);
                            muted = false;
                            soundImage.setImageResource(R.drawable.bcl_local_sound_normal);
                        }
                        break;
                    }
                    case R.id.view_texture_wrapper_sound: {
                        if (!talking||clusterView.getCallState()<3) return;
                        // The flag and icon flip only when setMute reports success, so a failed
                        // call leaves the UI unchanged.
                        if(client.setMute(mediaHandle,!muted)) {
                            muted = !muted;
                            soundImage.setImageResource(muted ? R.drawable.bcl_local_sound_pressed : R.drawable.bcl_local_sound_normal);

                        }
                        break;
                    }
                }
            }
        };
        addImage.setOnClickListener(onClickListener);
        closeImage.setOnClickListener(onClickListener);
        soundImage.setOnClickListener(onClickListener);
        shieldImage.setOnClickListener(onClickListener);
    }

    public void setFullScreenIcon(boolean enabled )
    {
        addImage.setImageResource(enabled?R.drawable.screen_full1:R.drawable.screen_full0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e(logTag,"onSizeChanged:"+w+"X"+h+"--->"+oldw+"X"+oldh+"-->"+clusterView.getWidth()+"X"+clusterView.getHeight());
        // The video size is pushed only when this view grows wider than the inner view and is at
        // least as tall. For example, 1080x600 against 540x300 calls setVideoSize(1080,600);
        // shrinking back does not.
        if(w>clusterView.getWidth()&&h>=clusterView.getHeight()) {
            clusterView.setVideoSize(w,h);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCallAccept(NullPointerException pio){

    }

    /**
     * Does nothing below call state 3. Talk is closed before media, then the inner view is
     * stopped, the UI and fields are reset, and the listener is told. Afterwards sn is null and
     * type is 0.
     */
    public void stopCall()
    {
        if(clusterView.getCallState()<3)
            return;
        if (client != null) {
            if (talking)
                client.closetalk(mediaHandle);
            client.closeMedia(mediaHandle,clusterView);
        }
        clusterView.stop();
        talking=false;
        muted=false;
        soundImage.setImageResource(R.drawable.bcl_local_sound_normal);
        nameText.setText(null);
        loadingBar.setVisibility(GONE);
        addImage.setVisibility(VISIBLE);
        shieldImage.setImageResource(R.drawable.bcl_external_sound_normal);
        if(dropListener!=null)
            dropListener.onCallStopped();
        sn=null;
        type=0;
        setIconRotation(false);
        // The flag is cleared before posting, so a later stop with the same bean posts no second
        // BS_CALLING event.
        if(user!=null&&user.call)
        {
            user.call=false;
            ClusterEventBus.postEvent(new UserStateEvent(UserTree.TYPE.BS_CALLING,user,0));
        }
    }

    public void setTextureViewVisible(boolean show)
    {
        if(show)
            clusterView.setVisibility(VISIBLE);
        else {
            clusterView.setVisibility(GONE);
        }
    }

    public void setFloatViewVisible(boolean show)
    {
        if (show) {
            addImage.setVisibility(VISIBLE);
        }else{
            addImage.setVisibility(GONE);

        }
    }

    public void setOnViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void onConnectFailed()
    {
        // The work is posted to the view's queue so it runs on the UI thread. performClick goes
        // through the close branch, which notifies the listener and stops an active call.
        closeImage.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToastRes(R.string.connect_fail);
                closeImage.performClick();
            }
        });
    }

    /**
     * This is the subtype of the user from the last successful startCall, and 0 before any call or
     * after stopCall.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Turns the sound and shield icons to 270 degrees, or back to 0.
     */
    public void setIconRotation(boolean isRotation)
    {
        Log.e("TEST","rotation:"+isRotation);
        if(isRotation) {
            this.soundImage.setRotation(270);
            this.shieldImage.setRotation(270);
        }else {
            this.soundImage.setRotation(0);
            this.shieldImage.setRotation(0);
        }
    }

    public void setOnDropCallListener(DropCallListener listener)
    {
        dropListener=listener;
    }

    /**
     * Returns 0 and changes nothing when openMedia returns 0. sid, devid and devpoint are parsed
     * with Integer.valueOf, which throws NumberFormatException for non-numeric text. On success
     * the call's state is kept, the icon changes are posted to the UI thread, the drop listener is
     * told, and the handle is returned.
     */
    public long startCall(UserBean user)
    {
        if(client==null)
            client=YAVClient.getInstance();
        YAVClient.YClientInfo clientInfo=client.new YClientInfo(user.mediaIp, user.port, Integer.valueOf(user.sid), Integer.valueOf(user.devid), Integer.valueOf(user.devpoint), clusterView.getId(), null, null);

        if((mediaHandle= client.openMedia(clientInfo,clusterView))==0)   return 0;
        clusterView.startCall(user);
        sn=user.sn;
        type=user.subtype;
        this.user=user;
        soundImage.post(new Runnable() {
            @Override
            public void run() {
                soundImage.setImageResource(R.drawable.bcl_local_sound_normal);
                addImage.setVisibility(View.GONE);
            }
        });
        if(dropListener!=null)
            dropListener.onCallStarted();
        return mediaHandle;
    }

    /**
     * Returns null when no call is active.
     */
    public String getSN()
    {
        return sn;
    }

    /**
     * Notified once a call has started and again after stopCall has reset the view.
     */
    public interface DropCallListener
    {
        void onCallStopped();
        void onCallStarted();
    }

    /**
     * Receives taps on the add and close icons; a close tap is forwarded before any call is
     * stopped.
     */
    public interface ViewClickListener {
        void onAddClick();
        void onCloseClick();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init so a detached view stops receiving events.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

}
