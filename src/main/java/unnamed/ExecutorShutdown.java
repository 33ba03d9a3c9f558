package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Shuts down an {@link ExecutorService} and waits for its termination.
 */
public abstract class ExecutorShutdown {

    public static void shutdownAndAwait(ExecutorService service) {
        // the common pool is left alone above API level 23
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M && service == ForkJoinPool.commonPool())
            return;

        // shutdown if not terminated
        if (service.isTerminated())
            return;
        service.shutdown();

        // await termination; an interruption forces shutdownNow() and is tracked but not propagated just yet
        boolean interrupted = false;
        // Loops until terminated; an interrupt does not end the wait.
        for (boolean terminated = false; !terminated; /* void */) {
            try {
                terminated = service.awaitTermination(1, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                // shutdownNow is sent only on the first interrupt; later ones just keep waiting.
                if (!interrupted) {
                    service.shutdownNow();
                    interrupted = true;
                }
            }
        }

        // re-establish interruption status
        if (interrupted)
            Thread.currentThread().interrupt();
    }
}
