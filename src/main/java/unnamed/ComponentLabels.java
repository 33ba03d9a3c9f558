/*
 * Fixed settings and text labels for requests. Every request gets a 5000 ms timeout and zero
 * retries, whatever it holds. A component is labelled by its package, and an intent's label is
 * read through request.a.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import io.renbeza.client.meta.connection.e;

public abstract class ComponentLabels {

    public static long getTimeoutMillis(e request) {
        return 5000L;
    }

    public static int getRetryCount(e request) {
        return 0;
    }

    /**
     * request is unused here, and the label is only the package part, not the class name.
     */
    public static String getPackageLabel(e request, ComponentName componentName) {
        return componentName.getPackageName();
    }

    // Falls back to the whole intent when the component has no label
    public static String getIntentLabel(e request, Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String read = request.a(componentName);
            if (read != null) return read;
        }
        return intent.toString();
    }

}
