/*
 * Forwards task submission to a Guava ListeningExecutorService and returns its future typed only
 * as Future.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ExecutorSubmits {
    
    public static Future submitRunnable(ListeningExecutorService $this, Runnable task) {
        // For a plain Runnable the future yields null on success.
        return ($this.submit(task));
    }
    
    public static Future submitRunnableWithResult(ListeningExecutorService $this, Runnable task, Object result) {
        // The future completes with the given result once the Runnable finishes normally.
        return ($this.submit(task, result));
    }
    
    public static Future submitCallable(ListeningExecutorService $this, Callable task) {
        return ($this.submit(task));
    }
    
}
