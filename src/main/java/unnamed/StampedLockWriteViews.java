/*
 * Exposes a StampedLock's write mode as a Lock; relocking from the holding thread blocks.
 */
package unnamed;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

public abstract class StampedLockWriteViews {
    public static Lock writeLockOf(StampedLock stampedLock) {
        return stampedLock.asWriteLock();
    }
}
