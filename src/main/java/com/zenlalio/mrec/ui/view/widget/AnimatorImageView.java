/*
 * Ties a rotation animation to visibility: setting VISIBLE starts a full turn per second, repeated
 * forever at constant speed, and any other visibility cancels it. Attaching and detaching start
 * and stop it too, so a view left visible spins only while it is in a window.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An image that spins while it is shown, as the "checking" mark beside a field.
 */
public class AnimatorImageView extends ImageView {
    private ObjectAnimator animator;

    public AnimatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // The animator is created on the first show and reused afterwards.
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
                animator.setDuration(1000);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
            }
            animator.start();
        } else if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if the animator was set up before, the view is still visible, and it is
        // not already running.
        if (animator != null && getVisibility() == VISIBLE && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
