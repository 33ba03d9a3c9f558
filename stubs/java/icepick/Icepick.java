// Stand-in for Icepick (instance-state helper, served only outside Maven Central): saving and
// restoring works through generated helpers, and this tree has none, so both calls have no
// fields to handle and do nothing.
package icepick;

import android.os.Bundle;

public final class Icepick {
    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }
}
