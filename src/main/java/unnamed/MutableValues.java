/*
 * Returns the value currently held by a commons-lang Mutable.
 */
package unnamed;

import org.apache.commons.lang3.mutable.Mutable;

public abstract class MutableValues {
    public static Object valueOf(Mutable mutable) {
        return mutable.getValue();
    }
}
