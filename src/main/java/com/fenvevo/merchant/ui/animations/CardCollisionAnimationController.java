/*
 * Plays a looping checkout animation in which two red card images appear, snap into a collision
 * position, and then fly upward off screen one after the other. Every step goes into one list that
 * a single AnimatorSet plays together, so the order comes only from each animator's start delay.
 * The set restarts itself from its end listener until stopAnimation removes that listener and
 * cancels it.
 */
package com.fenvevo.merchant.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.CheckoutAnimUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CardCollisionAnimationController extends CheckoutAnimationController {
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    public CardCollisionAnimationController(Context context, ViewGroup viewGroup, View readerView) {
        super(context, viewGroup, readerView);
    }

    /**
     * Timeline in ms: the fade-to-white helper is called with 0. At 1000 the cards are shown and
     * card two is placed, and card one is placed at 1200. The fade-from-white helper is called
     * with 1500. Card two flies out from 2500 to 3500 and card one from 3000 to 4000.
     */
    private void animate() {
        // Init views
        int drawableResource;
        // The feature flag only picks the card drawable; positions and timing do not change.
        if(FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            drawableResource = R.drawable.sumup_card_red;
        } else {
            drawableResource = R.drawable.vector_card_nfc_red_legacy;
        }
        // Both cards start invisible at -25 degrees. v2 is added and brought to front after v1, so
        // v2 draws on top.
        View v1 = addImageView(drawableResource, mCardSize);
        v1.bringToFront();
        v1.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, 0.23F));
        v1.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, 0.35F));
        v1.setAlpha(0);
        v1.setRotation(-25);

        if(FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            drawableResource = R.drawable.sumup_card_red;
        } else {
            drawableResource = R.drawable.vector_card_nfc_red_legacy;
        }
        View v2 = addImageView(drawableResource, mCardSize);
        v2.bringToFront();
        v2.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, 0.25F));
        v2.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, 0.24F));
        v2.setAlpha(0);
        v2.setRotation(-25);

        List<Animator> animatorList = new ArrayList<>();
        addFadeToWhiteView();
        addFadeToWhiteAnim(animatorList, 0);

        // Fade in cards
        Animator fadeInAnim = CheckoutAnimUtils.fadeIn(v1).setDuration(1);
        // A 1 ms duration turns the fade-in into a near instant switch at the 1000 ms mark.
        fadeInAnim.setStartDelay(1000);
        animatorList.add(fadeInAnim);
        fadeInAnim = CheckoutAnimUtils.fadeIn(v2).setDuration(1);
        fadeInAnim.setStartDelay(1000);
        animatorList.add(fadeInAnim);

        // Move card one into place
        AnimatorSet cardOnePositionedAnimSet = new AnimatorSet();
        // Single-value ofFloat animates from the property's current value to the target, so with 1
        // ms the card snaps to the inherited collision position. The -25 rotation target equals
        // the starting angle and only pins it.
        cardOnePositionedAnimSet.playTogether(
                ObjectAnimator.ofFloat(v1, View.TRANSLATION_X, ViewUtils.getPercentOfWidth(mViewGroup, mCardCollisionCardOnePositionX)),
                ObjectAnimator.ofFloat(v1, View.TRANSLATION_Y, ViewUtils.getPercentOfWidth(mViewGroup, mCardCollisionCardOnePositionY)),
                ObjectAnimator.ofFloat(v1, View.ROTATION, -25)
        );
        cardOnePositionedAnimSet.setDuration(1);
        // Card one snaps into place 200 ms after card two.
        cardOnePositionedAnimSet.setStartDelay(1200);
        animatorList.add(cardOnePositionedAnimSet);

        // Move card two into place
        AnimatorSet cardTwoPositionedAnimSet = new AnimatorSet();
        cardTwoPositionedAnimSet.playTogether(
                ObjectAnimator.ofFloat(v2, View.TRANSLATION_X, ViewUtils.getPercentOfWidth(mViewGroup, mCardCollisionCardTwoPositionX)),
                ObjectAnimator.ofFloat(v2, View.TRANSLATION_Y, ViewUtils.getPercentOfWidth(mViewGroup, mCardCollisionCardTwoPositionY)),
                ObjectAnimator.ofFloat(v2, View.ROTATION,-25)
        );
        cardTwoPositionedAnimSet.setDuration(1);
        cardTwoPositionedAnimSet.setStartDelay(1000);
        animatorList.add(cardTwoPositionedAnimSet);

        //  Fade from white
        addFadeFromWhiteAnim(animatorList, 1500);

        // Fly card two out
        AnimatorSet cardTwoFlyAwayAnimSet = new AnimatorSet();
        cardTwoFlyAwayAnimSet.playTogether(
                ObjectAnimator.ofFloat(v2, View.TRANSLATION_X, ViewUtils.getPercentOfWidth(mViewGroup, 0.8F)),
                ObjectAnimator.ofFloat(v2, View.TRANSLATION_Y, ViewUtils.getPercentOfWidth(mViewGroup, -1.2F)),
                ObjectAnimator.ofFloat(v2, View.ROTATION, 45)
        );
        cardTwoFlyAwayAnimSet.setDuration(1000);
        cardTwoFlyAwayAnimSet.setStartDelay(2500);
        cardTwoFlyAwayAnimSet.setInterpolator(new AccelerateInterpolator());
        animatorList.add(cardTwoFlyAwayAnimSet);

        // Fly card one out
        AnimatorSet cardOneFlyAwayAnimSet = new AnimatorSet();
        cardOneFlyAwayAnimSet.playTogether(
                ObjectAnimator.ofFloat(v1, View.TRANSLATION_X, ViewUtils.getPercentOfWidth(mViewGroup, -0.8F)),
                ObjectAnimator.ofFloat(v1, View.TRANSLATION_Y, ViewUtils.getPercentOfWidth(mViewGroup, -1.2F)),
                ObjectAnimator.ofFloat(v1, View.ROTATION, -90)
        );
        cardOneFlyAwayAnimSet.setDuration(1000);
        // Card one leaves 500 ms after card two. AccelerateInterpolator makes each card start
        // slowly and leave the frame at full speed.
        cardOneFlyAwayAnimSet.setStartDelay(3000);
        cardOneFlyAwayAnimSet.setInterpolator(new AccelerateInterpolator());
        animatorList.add(cardOneFlyAwayAnimSet);

        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {}

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Restarting on end loops the sequence with no pause between cycles.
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
        // Listeners are removed first because AnimatorSet.cancel also dispatches onAnimationEnd,
        // which would otherwise restart the loop.
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.cancel();
    }
}
