/*
 * Two-state switch built from an inflated layout: off and on backgrounds stacked behind a sliding
 * circle and a label. A tap on the inner layout calls toggle, which slides the circle with an
 * ObjectAnimator and cross-fades the two backgrounds through animateSwitch. The new state is
 * stored, and stateChangeListener is told, only when the fade-out ends. setState places the circle
 * directly and runs the same cross-fade over 1 ms. The animating flag and the running animators
 * block a second toggle until the first completes.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.StyleableAttrs;

public class ToggleButton extends RelativeLayout implements View.OnClickListener {

    private View offBackground, onBackground;
    /**
     * Updated only in the fade-out end callback, so during an animation it still holds the old
     * state.
     */
    private boolean on = false;
    private Context context;
    private TextView label;
    private View toggleCircle;
    private FrameLayout layout;

    private ObjectAnimator toOnAnimator, toOffAnimator;
    /**
     * Set when a cross-fade starts and cleared when it ends. toggle checks it to ignore taps
     * mid-animation.
     */
    private Boolean animating = false;
    /**
     * Pixel width from R.dimen.toggle_width. The circle travels between a 5 px margin and about
     * half this width.
     */
    private int toggleWidth;
    /**
     * When false, taps are ignored and stateChangeListener is skipped. setState still changes the
     * state, and viewStateListener still fires.
     */
    private boolean enabled = true;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toggle_button, this, true);

        // Indices 0 and 1 are read as drawable resource names, 3 as the label text and 4 as a
        // colour string.
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ClusterTViewStyleable.ToggleButton);

        String offSrc = array.getString(0);
        String onSrc = array.getString(1);
        String labelText = array.getString(3);
        String textColor = array.getString(4);

        array.recycle();

        offBackground = findViewById(R.id.background_oval_off);
        onBackground = findViewById(R.id.background_oval_on);
        toggleCircle = findViewById(R.id.toggleCircle);
        label = (TextView) findViewById(R.id.text);
        layout = (FrameLayout) findViewById(R.id.layout);

        if (offSrc != null) {
            // The attribute is a drawable name resolved at runtime. The name must exist, since
            // getIdentifier returns 0 for an unknown name and getDrawable(0) throws
            // Resources.NotFoundException.
            int offDrawableId = getResources().getIdentifier(offSrc, "drawable", context.getPackageName());
            Drawable offDrawable = getResources().getDrawable(offDrawableId);
            offBackground.setBackground(offDrawable);
        }

        if (onSrc != null) {
            int onDrawableId = getResources().getIdentifier(onSrc, "drawable", context.getPackageName());
            Drawable onDrawable = getResources().getDrawable(onDrawableId);
            onBackground.setBackground(onDrawable);
        }

        label.setText(labelText);
        if (textColor != null) {
            // The value must be a format Color.parseColor accepts, such as #RRGGBB; anything else
            // throws IllegalArgumentException.
            label.setTextColor(Color.parseColor(textColor));
        }

        layout.setOnClickListener(this);

        final int margin = 5;
        this.toggleWidth = getResources().getDimensionPixelSize(R.dimen.toggle_width);
        // Example: with toggle_width 100 px, the off slide moves x from 45 to 5 and the on slide
        // from 5 to 50, each over 250 ms.
        this.toOffAnimator = ObjectAnimator.ofFloat(toggleCircle, "x", toggleWidth/2 - margin, margin).setDuration(250);
        this.toOnAnimator = ObjectAnimator.ofFloat(toggleCircle, "x", margin, toggleWidth/2).setDuration(250);

    }

    public void setState(final boolean nState) {
        // In the layout editor there is nothing to animate, so the call does nothing.
        if (isInEditMode())
            return;
        // A call with the current state is ignored, so listeners do not fire for a no-op.
        if(on == nState)
            return;
        final int margin = 5;
        if (nState) {
            // The circle jumps instead of sliding. The 1 ms cross-fade still goes through
            // animateSwitch, so on and the listeners update in its end callback.
            toggleCircle.setX(toggleWidth / 2 - margin);
            animateSwitch(offBackground, onBackground, 1, true);
        } else {
            toggleCircle.setX(margin);
            animateSwitch(onBackground, offBackground, 1, false);
        }
    }

    /**
     * Both views fade over the same duration in ms. shownView's listener is cleared because each
     * view alternates between the shown and hidden roles, and a listener left from an earlier
     * fade-out would otherwise fire again.
     */
    private void animateSwitch(final View hiddenView, final View shownView, int duration, final boolean checked) {
        animating = true;
        shownView.setAlpha(0);
        shownView.setVisibility(VISIBLE);
        shownView.animate()
                .alpha(1)
                .setDuration(duration)
                .setListener(null);

        hiddenView.animate()
                .alpha(0)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hiddenView.setVisibility(GONE);
                        animating = false;
                        on = checked;
                        if (stateChangeListener != null && enabled) {
                            stateChangeListener.onStateChanged(checked);
                            stateChangeListener.onToggleFinished(ToggleButton.this, checked);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (viewStateListener != null) {
                            // Fires at fade start, before on changes. getId lets one listener tell
                            // several toggles apart.
                            viewStateListener.onToggleStarted(getId(), checked);
                        }
                    }
                });

    }

    public void onClick(View v) {
        if(!enabled)
            return;
        toggle();
    }

    private void toggle() {

        // Any slide or fade still in flight turns the tap into a no-op, which keeps the circle and
        // backgrounds in step under rapid taps.
        if (toOffAnimator.isRunning() || toOnAnimator.isRunning() || animating) {
            return;
        }
        else if (on == true) {
            toOffAnimator.start();
            // Switching off fades over 110 ms and switching on over 400 ms, while the circle
            // slides over 250 ms in both directions.
            animateSwitch(onBackground, offBackground, 110, false);
        } else {
            toOnAnimator.start();
            animateSwitch(offBackground, onBackground, 400, true);
        }
    }

    public boolean getState() {
        return on;
    }

    /**
     * Distinct from View.setEnabled: only this class's flag changes, and the view's own enabled
     * state is untouched.
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }


    public interface StateChangeListener {
        void onStateChanged(boolean nState);

        /**
         * Default no-op, so implementers need only onStateChanged. When called, it receives this
         * ToggleButton as view.
         */
        default void onToggleFinished(View view, boolean nState) {

        }
    }

    public interface ViewStateListener {
        void onToggleStarted(int viewId, boolean nState);

    }

    StateChangeListener stateChangeListener;
    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    ViewStateListener viewStateListener;
    public void setStateChangeListenerWithViewId(ViewStateListener listener) {
        viewStateListener = listener;
    }
}
