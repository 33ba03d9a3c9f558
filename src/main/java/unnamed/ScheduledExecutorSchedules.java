/*
 * Forwards one-shot and repeating scheduling to a Guava ListeningScheduledExecutorService and
 * returns the future typed as ScheduledFuture.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ScheduledExecutorSchedules {
    
    public static ScheduledFuture scheduleRunnable(ListeningScheduledExecutorService $this, Runnable command, long delay, TimeUnit unit) {
        // The command's future yields null once the command has run.
        return ($this.schedule(command, delay, unit));
    }
    
    public static ScheduledFuture scheduleCallable(ListeningScheduledExecutorService $this, Callable callable, long delay, TimeUnit unit) {
        return ($this.schedule(callable, delay, unit));
    }
    
    public static ScheduledFuture scheduleAtFixedRate(ListeningScheduledExecutorService $this, Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Starts fall at initialDelay + n * period, so a delay of 1 and a period of 5 seconds give
        // starts at 1, 6 and 11; runs never overlap.
        return ($this.scheduleAtFixedRate(command, initialDelay, period, unit));
    }
    
    public static ScheduledFuture scheduleWithFixedDelay(ListeningScheduledExecutorService $this, Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // Here delay is measured from the end of one run to the start of the next.
        return ($this.scheduleWithFixedDelay(command, initialDelay, delay, unit));
    }
    
}
