/*
 * Starts a WindowInsets.Builder that is pre-filled from existing insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilderCopy {

    public static WindowInsets.Builder builderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

}
