/*
 * Plays a looping PIN-entry animation: five touch points pulse in turn unless the 3G preference is
 * set, while four stars appear one by one along a row. animate collects every animator in one list
 * and plays them together, with start delays setting the order, and a listener restarts the same
 * set each time it ends. Both the touch track and the star track finish at 2800 ms, so one cycle
 * lasts that long. stopAnimation removes the listener before cancelling, because cancel would
 * otherwise trigger the restart. The options passed to startAnimation are ignored.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller responsible for animations that involve pin entry.
 */
public class PinEntryAnimationController extends CheckoutAnimationController {

    /**
     * Final and created once, so stopAnimation can be called at any time and the same set is
     * restarted on every cycle.
     */
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    public PinEntryAnimationController(final Context context,
                                       final ViewGroup container,
                                       final View baseImageView) {

        super(context, container, baseImageView);
    }

    @Override
    public void startAnimation(final List<String> options) {

        animate();
    }

    @Override
    public void stopAnimation() {

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.cancel();
    }

    /**
     * Adds a hidden star view at fractions x, y of the container with size factor 0.08;
     * addStarAnim later makes it visible.
     */
    private ImageView addStar(final float x, final float y) {

        final AppCompatImageView imageView = new AppCompatImageView(mContext);
        mViewGroup.addView(imageView);

        int baseStar = FeatureUtils.isFeatureEnabled(
                "sumup_feature_sumup_2_0") ? R.drawable.vector_star : R.drawable.vector_star_legacy;

        imageView.setImageResource(baseStar);
        ViewUtils.resizeImageView(imageView, 0.08f);
        imageView.setAlpha(0f);
        imageView.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, x));
        imageView.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, y));
        imageView.setAlpha(0f);

        return imageView;
    }

    /**
     * Fades the star from 0 to 1 over 200 ms after startOffset. From a fixed 2400 ms it then runs
     * alpha 0.5→0 over 400 ms, so each star drops to half opacity and all stars clear together by
     * 2800 ms.
     */
    private void addStarAnim(final ArrayList<Animator> list, final ImageView imageView, final int startOffset) {

        final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f, 1f)
                .setDuration(200);
        inAnimator.setInterpolator(new AccelerateInterpolator());
        inAnimator.setStartDelay(startOffset);
        list.add(inAnimator);

        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.5f, 0.0f);
        outAnimator.setInterpolator(new DecelerateInterpolator());
        outAnimator.setDuration(400);
        outAnimator.setStartDelay(2400);
        list.add(outAnimator);
    }

    /**
     * Counted from startOffset, the point fades 0→0.5 over 400 ms while its scale grows 0.2→1 over
     * 800 ms. It then fades 0.5→0 from startOffset + 400, taking over as the fade-in ends, so the
     * point is gone just as the growth stops at startOffset + 800.
     */
    private void addTouchAnim(final ArrayList<Animator> list, final ImageView imageView, final int startOffset) {

        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0, 0.5f)
                .setDuration(400);
        outAnimator.setInterpolator(new AccelerateInterpolator());
        outAnimator.setStartDelay(startOffset);
        list.add(outAnimator);

        final AnimatorSet touchAnimation = new AnimatorSet();
        list.add(touchAnimation);
        touchAnimation.setDuration(800);
        touchAnimation.setStartDelay(startOffset);
        touchAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        touchAnimation.playTogether(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.2f, 1f));

        final ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.5f, 0.0f);
        fadeOutAnim.setInterpolator(new DecelerateInterpolator());
        fadeOutAnim.setDuration(400);
        fadeOutAnim.setStartDelay(startOffset + 400);
        list.add(fadeOutAnim);
    }

    /**
     * Works like addStar but uses size factor 0.1 and the LED drawable: tinted with the theme's
     * colorPrimary when the feature flag is on, otherwise the legacy blue circle.
     */
    private ImageView addTouchPoint(final float x, final float y) {

        final AppCompatImageView imageView = new AppCompatImageView(mContext);
        mViewGroup.addView(imageView);

        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            final Drawable tapDisabled = DrawableUtils.getColoredVectorDrawable(
                    mContext,
                    R.drawable.generic_vector_led,
                    R.attr.colorPrimary);
            imageView.setImageDrawable(tapDisabled);
        } else {
            imageView.setImageResource(R.drawable.vector_circle_blue_legacy);
        }
        ViewUtils.resizeImageView(imageView, 0.1f);
        imageView.setAlpha(0f);
        imageView.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, x));
        imageView.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, y));
        imageView.setAlpha(0f);

        return imageView;
    }

    private void animate() {

        final ArrayList<Animator> list = new ArrayList<>();

        // Touch points are only animated when the 3G preference is off
        if (!CoreState.Instance().getUserPreferences().isThreeG()) {
            // Touch animation
            addTouchAnim(list, addTouchPoint(0.305f, 0.525f), 0);
            // Offsets step by 500 ms; the last point, starting at 2000 ms, finishes at 2800 ms,
            // matching the stars.
            addTouchAnim(list, addTouchPoint(0.495f, 0.530f), 500);
            addTouchAnim(list, addTouchPoint(0.400f, 0.590f), 1000);
            addTouchAnim(list, addTouchPoint(0.400f, 0.730f), 1500);
            addTouchAnim(list, addTouchPoint(0.595f, 0.660f), 2000);
        }

        // Stars
        final float spacing = (mPinEntryRightStarPositionX - mPinEntryLeftStarPositionX)/3;
        for (int i = 0; i < 4; i++) {
            addStarAnim(list,
                    addStar(mPinEntryLeftStarPositionX + i * spacing, mPinEntryStarPositionY),
                    300 + i * 500);
        }

        mAnimatorSet.playTogether(list);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                // Restarting on end loops the animation until stopAnimation removes this listener.
                mAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        mAnimatorSet.start();
    }
}
