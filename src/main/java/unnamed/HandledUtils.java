/*
 * Every Handled is reported as handled, and getHandler always returns null.
 */
package unnamed;

import android.os.Handler;

import io.renbeza.client.Handled;

public abstract class HandledUtils {

    public static boolean isHandled(Handled handled) {
        return true;
    }

    public static Handler getHandler(Handled handled) {
        return null;
    }


}
