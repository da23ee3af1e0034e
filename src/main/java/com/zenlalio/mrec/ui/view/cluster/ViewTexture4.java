/*
 * Lays out eight video tiles in two rows and routes clicks and outgoing calls among them. Only
 * tiles 1, 2, 5 and 6 (callWrappers) carry calls and have click and drop-call listeners.
 * changeDisplayMode switches between one full tile, a 2x2 grid and a 4x2 grid, and records the
 * mode and index that placeCall later reads to decide where a new call goes. placeCall picks a
 * tile, starts the call on it and reports text and results through a ResultCallback; getUserId
 * turns those into toasts and name labels posted to the UI thread.
 */
package com.zenlalio.mrec.ui.view.cluster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.callback.ResultCallback;
import com.zenlalio.mrec.ui.main.workench.clustermanager.callback.UserIdProvider;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewTexture4 extends RelativeLayout implements UserIdProvider , ViewTextureWrapper.DropCallListener {
    /**
     * Ordinals 0 to 7 match positions in wrappers, so index.ordinal() selects the tile directly:
     * V1 is wrapper1 and V8 is wrapper8.
     */
    public enum ViewIndex {V1,V2,V3,V4,V5,V6,V7,V8}

    private Context context;
    private ViewTextureWrapper wrapper1;
    private ViewTextureWrapper wrapper2;
    private ViewTextureWrapper wrapper3;
    private ViewTextureWrapper wrapper4;
    private ViewTextureWrapper wrapper5;
    private ViewTextureWrapper wrapper6;
    private ViewTextureWrapper wrapper7;
    private ViewTextureWrapper wrapper8;
    /**
     * The four call-capable tiles in slot order 1, 2, 5, 6. placeCall searches them in this order,
     * so wrapper1 fills first.
     */
    private List<ViewTextureWrapper> callWrappers = new ArrayList<>(4);
    private LinearLayout line1;
    private LinearLayout line2;
    private List<ViewTextureWrapper> wrappers = new ArrayList<>(8);
    /**
     * The gap taken from wrapper2's start margin in the inflated layout, reused whenever grid
     * spacing is rebuilt.
     */
    private int margin;
    private int displayMode = 4;
    /**
     * The tile last passed to changeDisplayMode; in single-tile mode placeCall tries this tile
     * first.
     */
    private ViewIndex currentIndex = ViewIndex.V1;
    private ViewClickListener viewClickListener;
    /**
     * muteOn and shieldOn flip only through setMute and setShield, and only while a call is
     * active.
     */
    private boolean muteOn = true;
    private boolean shieldOn = true;
    private ImageView muteView;
    private ImageView shieldView;

    public ViewTexture4(Context context) {
        super(context);
        initView(context);
    }

    public ViewTexture4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTexture4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    @SuppressLint("ResourceType")
    private void initView(Context context) {
        this.context = context;
        // Inflates into this layout itself, so the findViewById lookups below search the inflated
        // rows.
        inflate(getContext(), R.layout.view_texture4, this);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        wrapper1 = findViewById(R.id.view_texture4_wrapper1);
        wrapper2 = findViewById(R.id.view_texture4_wrapper2);
        wrapper3 = findViewById(R.id.view_texture4_wrapper3);
        wrapper4 = findViewById(R.id.view_texture4_wrapper4);
        wrapper5 = findViewById(R.id.view_texture4_wrapper5);
        wrapper6 = findViewById(R.id.view_texture4_wrapper6);
        wrapper7 = findViewById(R.id.view_texture4_wrapper7);
        wrapper8 = findViewById(R.id.view_texture4_wrapper8);

        wrappers.add(wrapper1);
        wrappers.add(wrapper2);
        wrappers.add(wrapper3);
        wrappers.add(wrapper4);
        wrappers.add(wrapper5);
        wrappers.add(wrapper6);
        wrappers.add(wrapper7);
        wrappers.add(wrapper8);

        callWrappers.add(wrapper1);
        callWrappers.add(wrapper2);
        callWrappers.add(wrapper5);
        callWrappers.add(wrapper6);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 29 and above, a tap on a call tile is not forwarded while any call tile
                // reports isConnected; a loading hint toast is shown instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    for (ViewTextureWrapper wrapper : callWrappers) {
                        if (wrapper.clusterView.isConnected()) {
                            ToastHelper.showToastRes(R.string.video_loading_hint);
                            return;
                        }
                    }
                }
                // Maps the tapped tile's view id to its ViewIndex and forwards it; without a
                // listener the tap does nothing.
                switch (view.getId()) {
                    case R.id.view_texture4_wrapper1:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V1);
                        }
                        break;
                    case R.id.view_texture4_wrapper2:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V2);
                        }
                        break;
                    case R.id.view_texture4_wrapper3:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V3);
                        }
                        break;
                    case R.id.view_texture4_wrapper4:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V4);
                        }
                        break;
                    case R.id.view_texture4_wrapper5:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V5);
                        }
                        break;
                    case R.id.view_texture4_wrapper6:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V6);
                        }
                        break;
                    case R.id.view_texture4_wrapper7:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V7);
                        }
                        break;
                    case R.id.view_texture4_wrapper8:
                        if (viewClickListener != null) {
                            viewClickListener.onViewClick(ViewIndex.V8);
                        }
                        break;
                }
            }
        };
        // The add and close buttons inside each call tile are routed through bindClickListener,
        // separately from the tap on the tile body set just below.
        bindClickListener(wrapper1, ViewIndex.V1);
        bindClickListener(wrapper2, ViewIndex.V2);
        bindClickListener(wrapper5, ViewIndex.V5);
        bindClickListener(wrapper6, ViewIndex.V6);
        wrapper1.setOnClickListener(onClickListener);
        wrapper2.setOnClickListener(onClickListener);
        wrapper5.setOnClickListener(onClickListener);
        wrapper6.setOnClickListener(onClickListener);
        // Read here, before changeDisplayMode rewrites any margins, so it captures the layout's
        // original value. The cast requires wrapper2 to sit in a LinearLayout.
        margin = ((LinearLayout.LayoutParams)wrapper2.getLayoutParams()).getMarginStart();
        LogHelper.logError("margin:" + margin);
        for(ViewTextureWrapper callW : callWrappers)
        {
            // This view becomes the drop-call listener of each call tile.
            callW.setOnDropCallListener(this);
        }

    }

    /**
     * Forwards the visibility flag to the tile matching viewIndex.
     */
    public void setTextureViewVisible(ViewIndex viewIndex, boolean isShow) {
        switch (viewIndex) {
            case V1:
                 wrapper1.setTextureViewVisible(isShow);
                 break;
            case V2:
                 wrapper2.setTextureViewVisible(isShow);
                 break;
            case V3:
                 wrapper3.setTextureViewVisible(isShow);
                 break;
            case V4:
                 wrapper4.setTextureViewVisible(isShow);
                 break;
            case V5:
                 wrapper5.setTextureViewVisible(isShow);
                 break;
            case V6:
                 wrapper6.setTextureViewVisible(isShow);
                 break;
            case V7:
                 wrapper7.setTextureViewVisible(isShow);
                 break;
            case V8:
                 wrapper8.setTextureViewVisible(isShow);
                 break;
        }
    }


    public void setFloatViewVisible(ViewIndex viewIndex, boolean isShow) {
        switch (viewIndex) {
            case V1:
                wrapper1.setFloatViewVisible(isShow);
                break;
            case V2:
                wrapper2.setFloatViewVisible(isShow);
                break;
            case V3:
                wrapper3.setFloatViewVisible(isShow);
                break;
            case V4:
                wrapper4.setFloatViewVisible(isShow);
                break;
            case V5:
                wrapper5.setFloatViewVisible(isShow);
                break;
            case V6:
                wrapper6.setFloatViewVisible(isShow);
                break;
            case V7:
                wrapper7.setFloatViewVisible(isShow);
                break;
            case V8:
                wrapper8.setFloatViewVisible(isShow);
                break;
        }
    }

    /**
     * The add button maps to onViewClick and the close button to onViewLongClick, each with this
     * tile's index, so a listener receives close requests under the long-click name.
     */
    private void bindClickListener(ViewTextureWrapper wrapper, final ViewIndex index) {
        wrapper.setOnViewClickListener(new ViewTextureWrapper.ViewClickListener() {
            @Override
            public void onAddClick() {
                if(viewClickListener != null) {
                    viewClickListener.onViewClick(index);
                }
            }

            @Override
            public void onCloseClick() {
                if(viewClickListener != null) {
                    viewClickListener.onViewLongClick(index);
                }
            }
        });
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Stores the mode and index first because placeCall reads them. Mode 1 shows only the chosen
     * tile, with zero margins, and hides the other row. Mode 4 shows tiles 1, 2, 5 and 6 as a 2x2
     * grid, and mode 8 shows all eight. Any other mode only stores the values and makes this view
     * visible.
     */
    public void changeDisplayMode(int displayMode, ViewIndex index) {
        this.displayMode = displayMode;
        currentIndex = index;
        Log.e("YL-VT4", "changeDisplayMode mode:" + displayMode + "   index:" + index);
        this.setVisibility(View.VISIBLE);
        switch (displayMode) {
            case 1:
                // Only the tiles in the chosen row have their visibility set. The hidden row keeps
                // its earlier state, and modes 4 and 8 reset every tile before that row shows
                // again.
                switch (index) {
                    case V1:
                        setWrapperMargins(wrapper1, 0, 0, 0, 0);
                        wrapper1.setVisibility(View.VISIBLE);
                        wrapper2.setVisibility(View.GONE);
                        wrapper3.setVisibility(View.GONE);
                        wrapper4.setVisibility(View.GONE);
                        line1.setVisibility(VISIBLE);
                        line2.setVisibility(GONE);
                        break;
                    case V2:
                        setWrapperMargins(wrapper2, 0, 0, 0, 0);
                        wrapper1.setVisibility(View.GONE);
                        wrapper2.setVisibility(View.VISIBLE);
                        wrapper3.setVisibility(View.GONE);
                        wrapper4.setVisibility(View.GONE);
                        line1.setVisibility(VISIBLE);
                        line2.setVisibility(GONE);
                        break;
                    case V3:
                        setWrapperMargins(wrapper3, 0, 0, 0, 0);
                        wrapper1.setVisibility(View.GONE);
                        wrapper2.setVisibility(View.GONE);
                        wrapper3.setVisibility(View.VISIBLE);
                        wrapper4.setVisibility(View.GONE);
                        line1.setVisibility(VISIBLE);
                        line2.setVisibility(GONE);
                        break;
                    case V4:
                        setWrapperMargins(wrapper4, 0, 0, 0, 0);
                        wrapper1.setVisibility(View.GONE);
                        wrapper2.setVisibility(View.GONE);
                        wrapper3.setVisibility(View.GONE);
                        wrapper4.setVisibility(View.VISIBLE);
                        line1.setVisibility(VISIBLE);
                        line2.setVisibility(GONE);
                        break;
                    case V5:
                        setWrapperMargins(wrapper5, 0, 0, 0, 0);
                        wrapper5.setVisibility(View.VISIBLE);
                        wrapper6.setVisibility(View.GONE);
                        wrapper7.setVisibility(View.GONE);
                        wrapper8.setVisibility(View.GONE);
                        line1.setVisibility(GONE);
                        line2.setVisibility(VISIBLE);
                        break;
                    case V6:
                        setWrapperMargins(wrapper6, 0, 0, 0, 0);
                        wrapper5.setVisibility(View.GONE);
                        wrapper6.setVisibility(View.VISIBLE);
                        wrapper7.setVisibility(View.GONE);
                        wrapper8.setVisibility(View.GONE);
                        line1.setVisibility(GONE);
                        line2.setVisibility(VISIBLE);
                        break;
                    case V7:
                        setWrapperMargins(wrapper7, 0, 0, 0, 0);
                        wrapper5.setVisibility(View.GONE);
                        wrapper6.setVisibility(View.GONE);
                        wrapper7.setVisibility(View.VISIBLE);
                        wrapper8.setVisibility(View.GONE);
                        line1.setVisibility(GONE);
                        line2.setVisibility(VISIBLE);
                        break;
                    case V8:
                        setWrapperMargins(wrapper8, 0, 0, 0, 0);
                        wrapper5.setVisibility(View.GONE);
                        wrapper6.setVisibility(View.GONE);
                        wrapper7.setVisibility(View.GONE);
                        wrapper8.setVisibility(View.VISIBLE);
                        line1.setVisibility(GONE);
                        line2.setVisibility(VISIBLE);
                        break;
                }
                // Sets the full-screen icon on the chosen tile only; tiles whose type is 5 also
                // get their icon rotated.
                wrappers.get(index.ordinal()).setFullScreenIcon(true);
                if(wrappers.get(index.ordinal()).getType() == 5)
                {
                    wrappers.get(index.ordinal()).setIconRotation(true);
                }
                break;
            case 4:
                // Each tile keeps margin on the sides facing its neighbours, so tiles end up 2 ×
                // margin apart. With margin 4, tiles 1 and 2 are 8 apart horizontally (4 right of
                // tile 1 plus 4 left of tile 2), and the two rows are 8 apart vertically.
                setWrapperMargins(wrapper1, 0, 0, margin, margin);
                setWrapperMargins(wrapper2, margin, 0, 0, margin);
                setWrapperMargins(wrapper5, 0, margin, margin, 0);
                setWrapperMargins(wrapper6, margin, margin, 0, 0);
                wrapper1.setVisibility(View.VISIBLE);
                wrapper2.setVisibility(View.VISIBLE);
                wrapper3.setVisibility(View.GONE);
                wrapper4.setVisibility(View.GONE);
                wrapper5.setVisibility(View.VISIBLE);
                wrapper6.setVisibility(View.VISIBLE);
                wrapper7.setVisibility(View.GONE);
                wrapper8.setVisibility(View.GONE);
                line1.setVisibility(VISIBLE);
                line2.setVisibility(VISIBLE);
                // Clears the full-screen icon and, for type 5, the rotation on the tile passed as
                // index.
                wrappers.get(index.ordinal()).setFullScreenIcon(false);
                if(wrappers.get(index.ordinal()).getType() == 5)
                {
                    wrappers.get(index.ordinal()).setIconRotation(false);
                }
                break;
            case 8:
                // Columns 2 to 4 take margin on the left and the top row takes margin below,
                // giving single-margin gaps. With margin 4, every neighbouring pair is 4 apart,
                // half the 2x2 spacing.
                setWrapperMargins(wrapper1, 0, 0, 0, margin);
                setWrapperMargins(wrapper2, margin, 0, 0, margin);
                setWrapperMargins(wrapper3, margin, 0, 0, margin);
                setWrapperMargins(wrapper4, margin, 0, 0, margin);
                setWrapperMargins(wrapper5, 0, 0, 0, 0);
                setWrapperMargins(wrapper6, margin, 0, 0, 0);
                setWrapperMargins(wrapper7, margin, 0, 0, 0);
                setWrapperMargins(wrapper8, margin, 0, 0, 0);
                wrapper1.setVisibility(View.VISIBLE);
                wrapper2.setVisibility(View.VISIBLE);
                wrapper3.setVisibility(View.VISIBLE);
                wrapper4.setVisibility(View.VISIBLE);
                wrapper5.setVisibility(View.VISIBLE);
                wrapper6.setVisibility(View.VISIBLE);
                wrapper7.setVisibility(View.VISIBLE);
                wrapper8.setVisibility(View.VISIBLE);
                line1.setVisibility(VISIBLE);
                line2.setVisibility(VISIBLE);
                // This mode resets only the rotation of a type 5 tile and leaves the full-screen
                // icon as it was.
                if(wrappers.get(index.ordinal()).getType() == 5)
                {
                    wrappers.get(index.ordinal()).setIconRotation(false);
                }

                break;
        }
    }

    /**
     * Reuses the tile's existing LinearLayout params, so each tile must sit directly in a
     * LinearLayout row; setLayoutParams makes the new margins take effect on the next layout.
     */
    private void setWrapperMargins(RelativeLayout wrapper, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        wrapper.setLayoutParams(lp);
    }

    /**
     * Calls on this instance run one at a time, so two requests never interleave their slot search
     * and call start. It returns -1 when the call is rejected, otherwise the value from startCall.
     */
    public synchronized long placeCall(UserBean userBean, ResultCallback resultCallback) {
        // A user whose sn already appears on any call tile is rejected before any slot search;
        // tiles with a null SN are skipped.
        for(int i=0; i<4; i++)
        {
            if(callWrappers.get(i).getSN() != null && callWrappers.get(i).getSN().equals(userBean.sn))
            {
                resultCallback.onMessage(context.getString(R.string.video_is_already_showing));
                return -1;
            }
        }
        int index = -1;
        // Finds the first call tile, in order 1, 2, 5, 6, whose call state is 0, and converts it
        // to its position among all eight. For example, the third slot (wrapper5) gives 4, which
        // is V5.
        for (int i = 0; i <4; i++) {
            if (callWrappers.get(i).clusterView.getCallState() == 0) {
                index = wrappers.indexOf(callWrappers.get(i));
                break;
            }
        }
        // When all four call tiles are busy, the caller gets a message and -1.
        if (index < 0) {
            resultCallback.onMessage(context.getString(R.string.video_display_num_is_max));
            return -1;
        }
        long ret;
        // In single-tile mode the call goes to the tile on screen if that tile is idle; otherwise
        // it goes to the first idle slot found above. A non-zero return from startCall triggers
        // onResult, while zero returns without it.
        if (displayMode == 1 && wrappers.get(currentIndex.ordinal()).clusterView.getCallState() == 0) {
            Log.e("YL-VT4", "docallout id:" + (currentIndex.ordinal()+1));
            ret = wrappers.get(currentIndex.ordinal()).startCall(userBean);
            if (ret != 0) {
                resultCallback.onResult(currentIndex.ordinal(), userBean.name);
                if(wrappers.get(currentIndex.ordinal()).getType() == 5)
                {
                    // The rotation is posted through line1 and re-checks the type when it runs. It
                    // reads currentIndex at run time, not at the moment of posting.
                    line1.post(new Runnable() {
                        @Override
                        public void run() {
                            if(wrappers.get(currentIndex.ordinal()).getType() == 5)
                            {
                                wrappers.get(currentIndex.ordinal()).setIconRotation(true);
                            }
                        }
                    });
                }
            }
        } else {
            Log.e("YL-VT4", "docallout 2:" + index +"name:" + userBean.name);
            ret = wrappers.get(index).startCall(userBean);
            if(ret!= 0) {
                resultCallback.onResult(index, userBean.name);
            }
        }
        return ret;
    }

    /**
     * Calls stopCall on each of the four call tiles regardless of their state.
     */
    public void stopAll() {
        for(ViewTextureWrapper wrapper: callWrappers)
        {
            wrapper.stopCall();
        }
    }

    @Override
    public long getUserId(UserBean userBean) {

        return placeCall(userBean, new ResultCallback() {
            @Override
            public void onMessage(String message) {
                line1.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToastBottom(message);
                    }
                });
            }

            @Override
            public void onResult(int index, String name) {
                line1.post(new Runnable() {
                    @Override
                    public void run() {
                        wrappers.get(index).nameText.setText(name);
                    }
                });
            }
        });
    }

    /**
     * True when any call tile reports a call state above 2; hangUpBySn uses the same threshold.
     */
    public boolean isAnyCallActive() {
        for(ViewTextureWrapper wrapper: callWrappers)
        {
            if(wrapper.clusterView.getCallState() > 2)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the view and flips shieldOn only while a call is active; with no active call the flag
     * is left unchanged.
     */
    public void setShield(ImageView shieldView) {
        this.shieldView = shieldView;
        if(isAnyCallActive()) {
            Log.e("mmm","setShield");
            shieldOn = !shieldOn;
        }

    }
    /**
     * Stores the view and flips muteOn under the same active-call condition as setShield.
     */
    public void setMute(ImageView muteView) {
        this.muteView = muteView;
        if(isAnyCallActive()) muteOn = !muteOn;
    }

    @Override
    public void onCallStarted() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onCallStopped() {

    }

    /**
     * Ends only the first active call tile whose SN equals sn. The state check runs first, so
     * getSN is read only on tiles in an active state.
     */
    public void hangUpBySn(final String sn) {
        for(ViewTextureWrapper wrapper: callWrappers)
        {
            if(wrapper.clusterView.getCallState() > 2 &&
                    wrapper.getSN().equals(sn)) {
                wrapper.stopCall();
                break;
            }
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        Log.e("YL-VT4","Aggregated:" + isVisible);
    }

    /**
     * Receives the ViewIndex of a tapped tile through onViewClick, or of a tile's close button
     * through onViewLongClick.
     */
    public interface ViewClickListener {
        void onViewClick(ViewIndex id);
        void onViewLongClick(ViewIndex id);
    }
}
