/*
 * Runs a looping card-presentation animation inside the container, cycling through the given
 * options, where each of "swipe", "dip" and "tap" builds its own card and LED views.
 * startAnimation plays the first option. A shared listener then, each time a set ends, calls
 * removeViews and animate with the next option, wrapping back to the start of the list. Every
 * animate call replaces mAnimatorSet with a fresh AnimatorSet, so stopAnimation acts on the
 * variant now playing. Each variant builder fills a list of animators that play together, with
 * each child timed by its own start delay from the moment the set starts.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.CheckoutAnimUtils;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller responsible for checkout animations that involve presenting a card. Three
 * variants are supported
 *
 * - Mag stripe / magnetic swipe
 * - DIP
 * - Tap
 */
public class InsertCardAnimationController extends CheckoutAnimationController {

    /**
     * Rebuilt on every animate call and null until startAnimation has run, so stopAnimation must
     * come after startAnimation.
     */
    private AnimatorSet mAnimatorSet;

    public InsertCardAnimationController(final Context context,
                                         final ViewGroup container,
                                         final View baseImageView) {

        super(context, container, baseImageView);
    }

    @Override
    public void startAnimation(final List<String> options) {

        final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

            // Index of the option now playing; kept in the listener so it carries over from one
            // cycle to the next.
            int index = 0;

            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The modulo wraps around: for options ["swipe", "tap"] the index goes 0→1→0,
                // playing swipe, tap, swipe and so on, and a one-item list replays the same
                // option.
                index = (index + 1) % options.size();
                final String currentOption = options.get(index);

                // removeViews runs before the next variant builds its views.
                removeViews();
                // Passing this reuses the same listener, and with it the same index, for the next
                // set.
                animate(options.get(index), this);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        };
        // An empty options list throws IndexOutOfBoundsException here.
        animate(options.get(0), animatorListener);
    }

    @Override
    public void stopAnimation() {

        // Listeners are removed first because cancel on an Android Animator also reports
        // onAnimationEnd, which would otherwise start the next option.
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.cancel();
    }

    /**
     * Adds one hidden LED view at fractions x, y of the container with size factor 0.03. It
     * appends a 200 ms fade-in delayed by startOffset and a 200 ms fade-out delayed by a fixed
     * 1800 ms, so every LED goes out at the same moment whatever its offset.
     */
    private void addLed(final ArrayList<Animator> animations,
                        final float x,
                        final float y,
                        final int startOffset) {

        final AppCompatImageView imageView = new AppCompatImageView(mContext);
        mViewGroup.addView(imageView);

        // With the feature flag on, the LED is a vector tinted with the theme's colorPrimary;
        // otherwise a legacy blue circle is used.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            final Drawable tapDisabled = DrawableUtils.getColoredVectorDrawable(
                    mContext,
                    R.drawable.generic_vector_led,
                    R.attr.colorPrimary);
            imageView.setImageDrawable(tapDisabled);
        } else {
            imageView.setImageResource(R.drawable.vector_circle_blue_legacy);
        }
        ViewUtils.resizeImageView(imageView, 0.03f);
        // Starts transparent so the LED stays invisible until its fade-in runs.
        imageView.setAlpha(0f);
        imageView.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, x));
        imageView.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, y));

        final Animator inAnimation = CheckoutAnimUtils.fadeIn(imageView)
                .setDuration(200);
        inAnimation.setStartDelay(startOffset);
        animations.add(inAnimation);

        final Animator outAnimator = CheckoutAnimUtils.fadeOut(imageView)
                .setDuration(200);
        outAnimator.setStartDelay(1800);
        animations.add(outAnimator);
    }

    /**
     * Swipe timeline: the card fades in over 0–400 ms, slides from 5% to 40% of the container
     * width during 250–750 ms and fades out during 1000–1400 ms, after which the set ends and the
     * listener moves on.
     */
    private void animateSwipe() {

        final ArrayList<Animator> list = new ArrayList<>();

        // Aux view
        int arc = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")
                ? R.drawable.sumup_card_blue_back
                : R.drawable.vector_card_mag_legacy;
        final ImageView auxView = getCardView(arc);
        // Raises the base image above its siblings, so the card just added is drawn beneath it.
        mBaseImageView.bringToFront();
        auxView.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, 0.05f));
        auxView.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, mSwipeCardPositionY));

        // Fade in
        final Animator fadeInAnimator = CheckoutAnimUtils.fadeIn(auxView)
                .setDuration(400);
        list.add(fadeInAnimator);

        // Translation animation
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(auxView, View.TRANSLATION_X, ViewUtils.getPercentOfWidth(mViewGroup, 0.4f))
                .setDuration(500);
        list.add(objectAnimator);
        // A factor of 2 slows the slide more sharply toward its end than the default factor of 1.
        objectAnimator.setInterpolator(new DecelerateInterpolator(2));
        objectAnimator.setStartDelay(250);

        // Fade out
        final Animator objectAnimator1 = CheckoutAnimUtils.fadeOut(auxView)
                .setDuration(400);
        list.add(objectAnimator1);
        objectAnimator1.setStartDelay(1000);

        mAnimatorSet.playTogether(list);
        mAnimatorSet.start();
    }

    /**
     * Creates icon view of a card inside the container.
     *
     * @return the image view containing the card.
     */
    private ImageView getCardView(int resourceId) {

        return addImageView(resourceId, mCardSize);
    }

    /**
     * Dip timeline: the card, rotated by mDipCardRotation and placed with setX and setY, moves
     * along its Y translation for 1200 ms, then fades out during 1700–2100 ms.
     */
    private void animateAirDip() {

        final ArrayList<Animator> list = new ArrayList<>();

        // Aux view
        final int arc = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")
                ? R.drawable.sumup_card_blue_front
                : R.drawable.vector_card_nfc_legacy;
        final ImageView auxView = getCardView(arc);
        mBaseImageView.bringToFront();
        auxView.setRotation(mDipCardRotation);
        auxView.setX(ViewUtils.getPercentOfWidth(mViewGroup, mDipCardPositionX));
        auxView.setY(ViewUtils.getPercentOfHeight(mViewGroup, mDipCardPositionY));

        // Translation animation
        final float translationHeight = ViewUtils.getPercentOfHeight(mViewGroup,
                mDipCardTranslationY);
        // With a single value, ObjectAnimator animates from the translation that setY left in
        // place to translationHeight.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(auxView, View.TRANSLATION_Y, translationHeight)
                .setDuration(1200);
        list.add(objectAnimator);
        objectAnimator.setInterpolator(new DecelerateInterpolator(2));

        // Fade out
        final Animator objectAnimator1 = CheckoutAnimUtils.fadeOut(auxView)
                .setDuration(400);
        list.add(objectAnimator1);
        objectAnimator1.setStartDelay(1700);

        mAnimatorSet.playTogether(list);
        mAnimatorSet.start();
    }

    /**
     * Public so the start listener can pass itself back in. A null option makes the switch throw
     * NullPointerException and any other unknown string throws IllegalStateException; for a later
     * list entry this only happens once the cycle reaches it.
     */
    public void animate(final String currentOption,
                        final Animator.AnimatorListener animatorListener) {

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(animatorListener);

        switch (currentOption) {

            case "swipe": {
                animateSwipe();
                break;
            }

            case "dip": {
                animateAirDip();
                break;
            }

            case "tap": {
                animateTap();
                break;
            }

            default:
                throw new IllegalStateException("Option not implemented " + currentOption);
        }
    }

    /**
     * Tap timeline: the enlarged card (mCardSize + 0.10), tilted by -25 degrees, fades in over 700
     * ms and shrinks to 0.8 scale during 400–800 ms. Four LEDs light at 700, 850, 1000 and 1150 ms
     * and all go out at 1800–2000 ms, and the card fades out at 2000–2400 ms.
     */
    public void animateTap() {

        final ArrayList<Animator> list = new ArrayList<>();

        // Aux view
        final int arc = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")
                ? R.drawable.sumup_card_blue_front
                : R.drawable.vector_card_nfc_legacy;
        final ImageView auxView = addImageView(arc, mCardSize + 0.10f);
        // Unlike swipe and dip, here the card is raised rather than the base image.
        auxView.bringToFront();
        auxView.setTranslationX(ViewUtils.getPercentOfWidth(mViewGroup, 0.28f));
        auxView.setTranslationY(ViewUtils.getPercentOfHeight(mViewGroup, mTapCardPositionY));
        auxView.setRotation(-25);

        // Fade in animation
        final Animator fadeInAnimator = CheckoutAnimUtils.fadeIn(auxView)
                .setDuration(700);
        list.add(fadeInAnimator);

        // Card scale animation
        final AnimatorSet backgroundReactionAnimator = new AnimatorSet();
        list.add(backgroundReactionAnimator);

        backgroundReactionAnimator.setDuration(400);
        backgroundReactionAnimator.setStartDelay(400);
        backgroundReactionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        final ObjectAnimator backgroundScaleXAnimator = ObjectAnimator.ofFloat(auxView, View.SCALE_X, 1f, 0.8f);
        final ObjectAnimator backgroundScaleYAnimator = ObjectAnimator.ofFloat(auxView, View.SCALE_Y, 1f, 0.8f);
        backgroundReactionAnimator.playTogether(backgroundScaleXAnimator, backgroundScaleYAnimator);

        // LED animation
        for (int i = 0; i < 4; i++) {
            // For example, i = 2 places the LED at mLedBasePositionX + 2 × mLedDistance with a
            // 1000 ms fade-in delay. Each LED is added to the container after the card, which is
            // why the card is raised again after this loop.
            addLed(list,
                    mLedBasePositionX + mLedDistance * i,
                    mLedPositionY,
                    700 + 150 * i);
        }

        // Bring card to front
        auxView.bringToFront();

        // Fade out
        final Animator objectAnimator1 = CheckoutAnimUtils.fadeOut(auxView);
        list.add(objectAnimator1);
        objectAnimator1.setDuration(400);
        objectAnimator1.setStartDelay(2000);

        mAnimatorSet.playTogether(list);
        mAnimatorSet.start();
    }
}
