package unnamed;

import com.google.android.material.slider.RangeSlider;

/**
 * Adapter that forwards slider touch events to a typed listener.
 */
public abstract class RangeSliderTouches {
    /**
     * obj must be a RangeSlider, otherwise the cast throws ClassCastException.
     */
    public static void startTracking(RangeSlider.OnSliderTouchListener onSliderTouchListener, Object obj) {
        onSliderTouchListener.onStartTrackingTouch((RangeSlider) obj);
    }

    /**
     * Same cast rule as startTracking.
     */
    public static void stopTracking(RangeSlider.OnSliderTouchListener onSliderTouchListener, Object obj) {
        onSliderTouchListener.onStopTrackingTouch((RangeSlider) obj);
    }
}
