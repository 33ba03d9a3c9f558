/*
 * Plays a looping animation of a phone image that appears over the reader. The phone is hidden
 * behind white overlays while it tilts and enlarges, and then it scales back down in a tap motion.
 * All steps share one AnimatorSet played together and are ordered only by their start delays. The
 * end listener restarts the set after a 500 ms pause until stopAnimation removes the listener and
 * cancels.
 */
package com.fenvevo.merchant.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.CheckoutAnimUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DoubleTapAnimationController extends CheckoutAnimationController {
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    public DoubleTapAnimationController(Context context, ViewGroup viewGroup, View readerView) {
        super(context, viewGroup, readerView);
    }


    /**
     * Timeline in ms: the overlay helper is called with 0. At 1000 the phone is shown at scale 1
     * and rotation 0, and the base image is hidden. The overlay helpers are called with 1500 and
     * 3000. At 4000 the phone tilts to scale 1.2 and -30 degrees, the base image is shown, and the
     * fade-from-white helper is called again. The tap runs from 5000 to 5400.
     */
    private void animate() {
        // Init views
        int drawableResource;
        if(FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            drawableResource = R.drawable.sumup_phone_double_tap;
        } else {
            drawableResource = R.drawable.vector_phone_legacy;
        }
        View v = addImageView(drawableResource, 0.9f);
        v.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, 0.05f));

        // A negative translation moves the phone up when the flag is on; with the flag off the
        // phone moves down instead.
        if(FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            v.setTranslationY(-ViewUtils.getPercentOfHeight(mViewGroup, 0.2f));
        } else {
            v.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, 0.05f));
        }

        v.setAlpha(0);
        List<Animator> animatorList = new ArrayList<>();
        addFadeToWhiteView();
        addFadeToWhiteAnim(animatorList, 0);

        // Fade phone in
        Animator fadeInAnim = CheckoutAnimUtils.fadeIn(v).setDuration(1);
        fadeInAnim.setStartDelay(1000);
        animatorList.add(fadeInAnim);

        // Reset phone scale and rotation
        AnimatorSet fadeInAnimSet = new AnimatorSet();
        // Resetting scale and rotation at 1000 ms undoes the -30 degree tilt left from the
        // previous cycle, which the tap does not revert. Each loop therefore starts with an
        // upright phone.
        fadeInAnimSet.playTogether(
                ObjectAnimator.ofFloat(v, View.SCALE_X, 1),
                ObjectAnimator.ofFloat(v, View.SCALE_Y, 1),
                ObjectAnimator.ofFloat(v, View.ROTATION, 0)
        );
        fadeInAnimSet.setDuration(1);
        fadeInAnimSet.setStartDelay(1000);
        animatorList.add(fadeInAnimSet);

        // Fade out base image
        Animator fadeOutAnim = CheckoutAnimUtils.fadeOut(mBaseImageView).setDuration(1);
        // The base image is hidden while the phone shows and is brought back at 4000 ms alongside
        // the tilt.
        fadeOutAnim.setStartDelay(1000);
        animatorList.add(fadeOutAnim);

        //  Fade from white
        addFadeFromWhiteAnim(animatorList, 1500);

        addFadeToWhiteAnim(animatorList, 3000);

        //  Tilt phone
        AnimatorSet tiltAnimSet = new AnimatorSet();
        tiltAnimSet.playTogether(
                ObjectAnimator.ofFloat(v, View.SCALE_X, 1.2F),
                ObjectAnimator.ofFloat(v, View.SCALE_Y, 1.2F),
                ObjectAnimator.ofFloat(v, View.ROTATION, -30)
        );
        // The tilt jumps in 1 ms at the same 4000 offset that is passed to the fade-from-white
        // helper.
        tiltAnimSet.setDuration(1);
        tiltAnimSet.setStartDelay(4000);
        animatorList.add(tiltAnimSet);

        // Fade in base image
        fadeInAnim = CheckoutAnimUtils.fadeIn(mBaseImageView).setDuration(1);
        fadeInAnim.setStartDelay(4000);
        animatorList.add(fadeInAnim);

        //  Fade from white
        addFadeFromWhiteAnim(animatorList, 4000);

        // Tap: scale phone back down
        AnimatorSet tapAnimSet = new AnimatorSet();
        // Adding the set before configuring it works because nothing is read until mAnimatorSet
        // starts at the end of animate(). Explicit 1.2 start values make the tap begin from the
        // tilted size.
        animatorList.add(tapAnimSet);
        tapAnimSet.setDuration(400);
        tapAnimSet.setStartDelay(5000);
        tapAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        tapAnimSet.playTogether(
                ObjectAnimator.ofFloat(v, View.SCALE_X, 1.2F, 1.0F),
                ObjectAnimator.ofFloat(v, View.SCALE_Y, 1.2F, 1.0F)
        );

        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {}

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The first cycle starts without delay. Setting 500 here makes every later cycle
                // wait 500 ms after the previous one ends.
                mAnimatorSet.setStartDelay(500);
                mAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {}

            @Override
            public void onAnimationRepeat(final Animator animation) {}
        });
        mAnimatorSet.start();
    }

    @Override
    public void startAnimation(List<String> options) {
        animate();
    }

    @Override
    public void stopAnimation() {
        // Listeners are removed first because cancel also dispatches onAnimationEnd, which would
        // otherwise restart the loop.
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.cancel();
    }
}
