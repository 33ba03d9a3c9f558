/*
 * Both methods ignore their b0 argument and always return null.
 */
package unnamed;

import io.renbeza.client.meta.logging2.b0;

public abstract class NullableIntegers {

    public static Integer primaryOrNull(b0 value) {
        return null;
    }

    public static Integer secondaryOrNull(b0 value) {
        return null;
    }

}
