/*
 * Shows a processing indicator: four LEDs in a row that fade in and then pulse in sequence until
 * stopped. The option picks the LED drawable: tinted colorPrimary for "tap" and a disabled dark
 * color for "dip" or "swipe", or legacy blue or grey circles when the feature flag is off.
 * mAnimatorSet plays the one-time fade-in alongside mLoopSet, which restarts itself each time it
 * ends, so the fade-in runs once while the bumps repeat. stopAnimation cancels the loop before the
 * outer set, removing listeners first so the end callback that cancel triggers cannot restart it.
 */
package com.fenvevo.merchant.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.CheckoutAnimUtils;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ViewUtils;

import java.util.List;

/**
 * Controller responsible for animations that are displayed when the transaction is being processed.
 */
public class ProcessingAnimationController extends CheckoutAnimationController {

    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * Holds the four bump animations and is started again on every repeat by its own end listener.
     */
    private final AnimatorSet mLoopSet = new AnimatorSet();

    public ProcessingAnimationController(final Context context,
                                         final ViewGroup container,
                                         final View baseImageView) {

        super(context, container, baseImageView);
    }

    @Override
    public void startAnimation(final List<String> options) {

        // Only the first option is used; an empty list throws IndexOutOfBoundsException.
        animate(options.get(0));
    }

    @Override
    public void stopAnimation() {

        mLoopSet.removeAllListeners();
        mLoopSet.cancel();

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.cancel();
    }

    /**
     * Adds an LED view showing the given drawable at fractions x, y of the container, with size
     * factor 0.025.
     */
    private ImageView addLed(final Drawable drawable, final float x, final float y) {

        final AppCompatImageView imageView = new AppCompatImageView(mContext);
        mViewGroup.addView(imageView);
        imageView.setImageDrawable(drawable);
        ViewUtils.resizeImageView(imageView, 0.025f);
        imageView.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, x));
        imageView.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, y));

        return imageView;
    }

    private void animate(final String currentOption) {

        Drawable baseLed;
        switch (currentOption) {
            case "tap": {
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    baseLed = DrawableUtils.getColoredVectorDrawable(
                            mContext,
                            R.drawable.generic_vector_led,
                            R.attr.colorPrimary);
                } else {
                    baseLed = VectorDrawableCompat.create(mContext.getResources(), R.drawable.vector_circle_blue_legacy, null);
                }
                break;
            }

            case "dip":
            case "swipe": {
                if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    baseLed = DrawableUtils.getColoredVectorDrawable(
                            mContext,
                            R.drawable.generic_vector_led,
                            R.attr.sumupColorDisabledDark);
                } else {
                    baseLed = VectorDrawableCompat.create(mContext.getResources(), R.drawable.vector_circle_grey_legacy, null);
                }
                break;
            }

            default:
                // A null option already fails in the switch with NullPointerException; any other
                // unrecognised string ends up here.
                throw new IllegalStateException("Unknown option" + currentOption);
        }

        // LED i (counting from 0) sits at mLedBasePositionX + i × mLedDistance, the same row the
        // tap variant of the card controller uses.
        final ImageView imageView1 = addLed(baseLed, mLedBasePositionX, mLedPositionY);
        final ImageView imageView2 = addLed(baseLed, mLedBasePositionX + mLedDistance, mLedPositionY);
        final ImageView imageView3 = addLed(baseLed, mLedBasePositionX + mLedDistance * 2, mLedPositionY);
        final ImageView imageView4 = addLed(baseLed, mLedBasePositionX + mLedDistance * 3, mLedPositionY);

        // Fade in the LEDs
        final AnimatorSet fadeInAnim = new AnimatorSet();
        fadeInAnim.playTogether(CheckoutAnimUtils.fadeIn(imageView1).setDuration(400),
                CheckoutAnimUtils.fadeIn(imageView2).setDuration(400),
                CheckoutAnimUtils.fadeIn(imageView3).setDuration(400),
                CheckoutAnimUtils.fadeIn(imageView4).setDuration(400));

        // Delays of 0, 100, 200 and 300 ms stagger the bumps from the first LED to the fourth. The
        // fourth ends last, at 300 + 400 = 700 ms, which sets the loop period.
        mLoopSet.playTogether(bump(imageView1, 0),
                bump(imageView2, 100),
                bump(imageView3, 200),
                bump(imageView4, 300));
        mLoopSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                // Restarting here repeats only the bumps; the fade-in held in mAnimatorSet does
                // not run again.
                mLoopSet.start();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        mAnimatorSet.playTogether(fadeInAnim, mLoopSet);

        mAnimatorSet.start();
    }

    /**
     * Builds one LED pulse: scale goes 1→1.4 over 200 ms after the delay, then back to 1 over 200
     * ms starting at delay + 200. With a delay of 100, for example, the LED peaks at 300 ms and is
     * back to normal size at 500 ms.
     */
    private AnimatorSet bump(final View view, final int delay) {

        final AnimatorSet loopingSet = new AnimatorSet();

        // Bump UP
        final AnimatorSet upAnimatorSet = new AnimatorSet();
        upAnimatorSet.setDuration(200);
        upAnimatorSet.setStartDelay(delay);
        upAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        upAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 1.4f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 1.4f));

        // Bump DOWN
        final AnimatorSet downAnimatorSet = new AnimatorSet();
        downAnimatorSet.setDuration(200);
        downAnimatorSet.setStartDelay(delay + 200);
        downAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        downAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1.4f, 1.0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.4f, 1.0f));

        loopingSet.playTogether(upAnimatorSet, downAnimatorSet);
        return loopingSet;
    }
}
