/*
 * Forwards touch start and stop events to a range slider touch listener, casting the slider
 * argument to RangeSlider.
 */
package unnamed;

import com.google.android.material.slider.RangeSlider;

public abstract class RangeSliderTouches {
    /**
     * slider must be a RangeSlider, otherwise the cast throws ClassCastException.
     */
    public static void startTracking(RangeSlider.OnSliderTouchListener onSliderTouchListener, Object slider) {
        onSliderTouchListener.onStartTrackingTouch((RangeSlider) slider);
    }

    public static void stopTracking(RangeSlider.OnSliderTouchListener onSliderTouchListener, Object slider) {
        // The same RangeSlider cast applies here as in startTracking.
        onSliderTouchListener.onStopTrackingTouch((RangeSlider) slider);
    }
}
