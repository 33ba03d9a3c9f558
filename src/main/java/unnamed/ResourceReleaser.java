package unnamed;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

/**
 * Helper class to release various android resources.
 */
public abstract class ResourceReleaser {

    /**
     * Release a resource.
     * @param o the resource
     * @exception IllegalArgumentException when the resource is unknown
     */
    public static void release(final Object o) {
        // AutoCloseable is checked first, so a resource that is both closeable and one of the
        // types below is closed rather than released or recycled.
        if (o instanceof AutoCloseable)
            try {
                ((AutoCloseable) o).close();
            } catch (Exception e) {
                // Checked exceptions from close() leave this method unwrapped, even though release
                // declares none.
                throw sneakyThrow(e);
            }
        else if (o instanceof ExecutorService)
            ExecutorShutdown.shutdownAndAwait((ExecutorService) o);
        else if (o instanceof TypedArray)
            ((TypedArray) o).recycle();
        else if (o instanceof MediaMetadataRetriever)
            ((MediaMetadataRetriever) o).release();
        else if (o instanceof MediaDrm)
            ((MediaDrm) o).release();
        else if (o instanceof DrmManagerClient)
            ((DrmManagerClient) o).release();
        else if (o instanceof ContentProviderClient)
            ((ContentProviderClient) o).release();
        else
            IllegalArgumentThrower.throwIllegal(o);
    }

    // Rethrows the given exception unchanged, without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the return
        // type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
