/*
 * Runs at most one checkout animation at a time over a shared view group. animate maps a step's
 * type string to a controller and starts it. stopAnimation cancels that controller, fades out the
 * added child views, restores the base reader view and then notifies the queued listeners. The
 * controller field doubles as the busy flag and is cleared only in notifyStopListeners, so a stop
 * must complete before the next animate call. Stop requests that arrive while a stop is running
 * only queue their listener.
 */
package com.fenvevo.merchant.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.serverdriven.model.Animation;
import com.fenvevo.merchant.util.CheckoutAnimUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CheckoutAnimationManager {
    public static final String TYPE_PIN_ENTRY = "pin_entry";
    public static final String TYPE_CARD_INSERTION = "card_insertion";
    public static final String TYPE_CARD_COLLISION = "card_collision";
    public static final String TYPE_DOUBLE_TAP = "double_tap";
    public static final String TYPE_PROCESSING = "processing";

    public static final String OPTION_TAP = "tap";
    public static final String OPTION_SWIPE = "swipe";
    public static final String OPTION_DIP = "dip";

    private final ViewGroup mViewGroup;
    private final View mBaseReaderView;
    private final Context mContext;
    private CheckoutAnimationController mCheckoutAnimationController;
    /**
     * Collects listeners from every stop call since the last completed stop; it is cleared after
     * notification.
     */
    private List<AnimationStopListener> mStopListeners = new ArrayList<>();
    /**
     * True from the start of a stop until notifyStopListeners runs; further stop calls in that
     * window only add listeners.
     */
    public boolean mIsStopping;

    public interface AnimationStopListener {
        void onStopComplete(boolean isCancelled);
    }

    public CheckoutAnimationManager(final Context context, final ViewGroup viewGroup, final View readerView) {
        mViewGroup = viewGroup;
        mBaseReaderView = readerView;
        mContext = context;
    }


    public boolean animate(final Animation animationStep) {
        Objects.toString(animationStep);

        // Throws instead of replacing a running controller, so callers must stop and wait for
        // onStopComplete first.
        if (mCheckoutAnimationController != null) {
            throw new IllegalStateException("Can not start animation, animation already in progress");
        }

        // start new animation
        switch (animationStep.getType()) {
            case TYPE_CARD_INSERTION:
                mCheckoutAnimationController = new InsertCardAnimationController(mContext, mViewGroup, mBaseReaderView);
                break;
            case TYPE_PIN_ENTRY:
                mCheckoutAnimationController = new PinEntryAnimationController(mContext, mViewGroup, mBaseReaderView);
                break;
            case TYPE_CARD_COLLISION:
                mCheckoutAnimationController = new CardCollisionAnimationController(mContext, mViewGroup, mBaseReaderView);
                break;
            case TYPE_DOUBLE_TAP:
                mCheckoutAnimationController = new DoubleTapAnimationController(mContext, mViewGroup, mBaseReaderView);
                break;
            case TYPE_PROCESSING:
                mCheckoutAnimationController = new ProcessingAnimationController(mContext, mViewGroup, mBaseReaderView);
                break;
            // For an unknown type the controller stays null, so false is returned and later
            // animate calls are not blocked.
            default:
                Log.e("Unknown animation " + animationStep.getType());
                return false;
        }

        mCheckoutAnimationController.startAnimation(animationStep.getOptions());
        return true;
    }

    public boolean isShowingAnimation() {
        return mCheckoutAnimationController != null;
    }

    public void notifyStopListeners() {
        // The controller is cleared before listeners run, which lets a listener start a new
        // animation from its callback.
        mCheckoutAnimationController = null;
        mIsStopping = false;
        mBaseReaderView.bringToFront();
        // Listeners are called newest first, and only the newest gets isCancelled false. Example:
        // stops with listeners a, b, c during one fade call c(false), then b(true), then a(true).
        // An empty list calls nothing.
        for (int i = mStopListeners.size() - 1; i >= 0; i--) {
            if (i == mStopListeners.size() - 1) {
                mStopListeners.get(i).onStopComplete(false);
            } else {
                mStopListeners.get(i).onStopComplete(true);
            }
        }

        mStopListeners.clear();

    }

    /**
     * Callers learn of completion through their listener, not on return. Notification happens here
     * only when nothing needs fading; otherwise it comes after the fade set ends.
     */
    public synchronized void stopAnimation(@Nullable AnimationStopListener animationStopListener) {
        // Add listener to list of listeners
        if (animationStopListener != null) {
            mStopListeners.add(animationStopListener);
        }

        // If we are already stopping, just return.
        // The stop in progress will notify the listeners.
        if (mIsStopping) {
            return;
        }

        mIsStopping = true;
        // If we are currently showing an animation, then stop it.
        if (mCheckoutAnimationController != null) {
            mCheckoutAnimationController.stopAnimation();
        }

        //  Fade out the added views and restore the base view.
        List<Animator> animations = new ArrayList<>();
        // Children are matched to the base view by id. The base view fades back to full alpha only
        // if it is not already at 1, and every other child fades to 0.
        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            View currentSubView = mViewGroup.getChildAt(i);

            // Do not remove base image view
            if (currentSubView.getId() == mBaseReaderView.getId()) {
                if (currentSubView.getAlpha() != 1) {
                    final Animator alphaAnim = ObjectAnimator.ofFloat(currentSubView, View.ALPHA, currentSubView.getAlpha(), 1);
                    alphaAnim.setInterpolator(new DecelerateInterpolator());
                    animations.add(alphaAnim);
                }
            } else {
                final Animator alphaAnim = ObjectAnimator.ofFloat(currentSubView, View.ALPHA, currentSubView.getAlpha(),  0);
                alphaAnim.setInterpolator(new DecelerateInterpolator());
                animations.add(alphaAnim);
                CheckoutAnimUtils.addRemoveViewListener(currentSubView, alphaAnim);
            }
        }

        // If we have nothing to stop, then return;
        if (animations.size() == 0) {
            notifyStopListeners();
            return;
        }

        // if we have animations, then create an animatorset
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animations);
        animatorSet.start();
        // Attaching the listener after start still catches the end, because the fades use the
        // default duration and finish on later frames. Only onAnimationEnd triggers notification.
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                notifyStopListeners();
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
        });
    }
}
