/*
 * Exposes a StampedLock's read mode as a plain Lock view backed by that same lock.
 */
package unnamed;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

public abstract class StampedLockReadViews {
    public static Lock readLockOf(StampedLock stampedLock) {
        return stampedLock.asReadLock();
    }
}
