/*
 * Adapts a LifecycleRegistryOwner for callers that need only a Lifecycle, returning whatever the
 * owner's getter gives.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

public abstract class LifecycleOwners {
    /**
     * Exposes the owner's lifecycle through getLifecycle.
     */
    public static Lifecycle lifecycleOf(LifecycleRegistryOwner owner) {
        return owner.getLifecycle();
    }
}
