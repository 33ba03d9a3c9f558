/*
 * Index-based list operations on an osmdroid OverlayManager that take Object-typed values. add and
 * set cast the value to Overlay, so a non-Overlay argument fails with ClassCastException before it
 * reaches the manager.
 */
package unnamed;

import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

public abstract class OverlayManagerOps {

    public static void add(OverlayManager manager, int index, Object object) {
        manager.add(index, (Overlay)object);
    }

    public static Object get(OverlayManager manager, int index) {
        return manager.get(index);
    }

    public static Object remove(OverlayManager manager, int index) {
        return manager.remove(index);
    }

    public static Object set(OverlayManager manager, int index, Object object) {
        return manager.set(index, (Overlay)object);
    }
}
