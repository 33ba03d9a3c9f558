package unnamed;

import com.google.android.material.slider.RangeSlider;

/**
 * Adapter that forwards slider change events to a typed listener.
 */
public abstract class RangeSliderChanges {
    public static void onValueChange(RangeSlider.OnChangeListener onChangeListener, Object obj, float f, boolean fromUser) {
        // obj must be a RangeSlider, otherwise the cast throws ClassCastException.
        onChangeListener.onValueChange((RangeSlider) obj, f, fromUser);
    }
}
