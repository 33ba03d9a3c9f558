package unnamed;

import com.google.android.material.slider.RangeSlider;

/**
 * Adapter that forwards slider change events to a typed listener.
 */
public abstract class RangeSliderChanges {
    public static void onValueChange(RangeSlider.OnChangeListener onChangeListener, Object slider, float value, boolean fromUser) {
        // slider must be a RangeSlider, otherwise the cast throws ClassCastException.
        onChangeListener.onValueChange((RangeSlider) slider, value, fromUser);
    }
}
