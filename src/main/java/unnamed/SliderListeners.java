/*
 * Forwards a value change to a Material Slider listener, first casting the Object source to
 * Slider.
 */
package unnamed;

import com.google.android.material.slider.Slider;

public abstract class SliderListeners {

    public static void notifyValueChange(Slider.OnChangeListener listener, Object slider, float value, boolean fromUser) {
        listener.onValueChange((Slider)slider, value, fromUser);
    }
}
