package unnamed;

import io.renbeza.client.ProcessingAction;

public abstract class ProcessingUpdatesDefaults {
    /**
     * Always false: an action reports no processing updates unless it says otherwise.
     */
    public static boolean getProcessingUpdates(ProcessingAction action) {
        return false;
    }
}
