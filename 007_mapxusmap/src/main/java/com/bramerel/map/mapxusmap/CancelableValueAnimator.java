package com.bramerel.map.mapxusmap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

/**
 * An animator that reports its end or cancel to an optional map CancelableCallback.
 */
public abstract class CancelableValueAnimator extends AnimatedValueBase<BaseAnimator.ValueUpdateListener> {

    @Nullable
    private final MapboxMap.CancelableCallback cancelableCallback;

    public static MapboxMap.CancelableCallback getCallback(CancelableValueAnimator animator) {
        return animator.cancelableCallback;
    }

    public CancelableValueAnimator(Float start, Float end, List<BaseAnimator.ValueUpdateListener> listeners, @Nullable MapboxMap.CancelableCallback callback) {
        super(start, end, listeners);
        this.cancelableCallback = callback;
        // The listener is added in the constructor, so every run reports to the callback.
        this.addListener(new CallbackAnimatorListener(this));

    }

    public final class CallbackAnimatorListener extends AnimatorListenerAdapter {

        private final CancelableValueAnimator owner;

        private boolean cancelled;

        private CallbackAnimatorListener(CancelableValueAnimator owner) {
            this.owner = owner;
        }

        /**
         * Invoked when animation was cancelled, call callback onCancel
         *
         * @param animation the current animator
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            // With no callback, nothing is reported.
            if (CancelableValueAnimator.getCallback(owner) != null) {
                CancelableValueAnimator.getCallback(owner).onCancel();
            }
        }

        /**
         * Invoked when animation ended, call callback onFinish
         *
         * @param animation the current animator
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            // This hook is separate from onAnimationCancel; an end reported after a
            // cancel is not passed on as onFinish.
            if (cancelled) {
                cancelled = false;
                return;
            }
            if (CancelableValueAnimator.getCallback(owner) != null) {
                CancelableValueAnimator.getCallback(owner).onFinish();
            }
        }
    }


}
