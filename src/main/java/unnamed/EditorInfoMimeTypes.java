/*
 * Stores the given array reference in EditorInfo.contentMimeTypes; null is stored as given.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoMimeTypes {
    public static void setContentMimeTypes(EditorInfo receiver, String[] contentMimeTypes) {
        receiver.contentMimeTypes = contentMimeTypes;
    }
}
