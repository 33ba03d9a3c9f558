/*
 * Formats a level's name through LevelNames and checks a value against a level.
 */
package unnamed;

import io.renbeza.client.meta.logging2.i;

public abstract class MetaFormatters {

    public static String formatMessage(i level) {
        return LevelNames.name$default(level.k(), level.c(), false, 2, null);
    }

    public static boolean isAllowed(i level, int value) {
        return level.a(value);
    }
}
