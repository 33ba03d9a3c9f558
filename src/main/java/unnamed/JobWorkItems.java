/*
 * Creates an Android JobWorkItem that carries the given Intent.
 */
package unnamed;

import android.app.job.JobWorkItem;
import android.content.Intent;

public abstract class JobWorkItems {
    public static JobWorkItem workItemOf(Intent intent) {
        return new JobWorkItem(intent);
    }
}
