/*
 * Has one empty static method for each DefaultLifecycleObserver callback, each taking the observer
 * and its LifecycleOwner. Each returns at once without touching either argument, so calling any of
 * them, in any order, has no effect.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public abstract class LifecycleDispatch {
    public static void dispatchDestroy(DefaultLifecycleObserver receiver, LifecycleOwner owner) {
    }

    public static void dispatchPause(DefaultLifecycleObserver receiver, LifecycleOwner owner) {
    }

    public static void dispatchResume(DefaultLifecycleObserver receiver, LifecycleOwner owner) {
    }

    public static void dispatchStart(DefaultLifecycleObserver receiver, LifecycleOwner owner) {
    }

    public static void dispatchStop(DefaultLifecycleObserver receiver, LifecycleOwner owner) {
    }

    public static void dispatchCreate(DefaultLifecycleObserver receiver, LifecycleOwner owner) {
    }
}
