/*
 * Converts milliseconds to a Duration, so 1500 gives 1.5 seconds.
 */
package unnamed;

import java.time.Duration;

public abstract class DurationMillis {

    public static Duration ofMillis(long milliseconds) {
        return Duration.ofMillis(milliseconds);
    }

}
