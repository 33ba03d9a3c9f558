/*
 * Each call returns a new ResourcesLoader that starts with no providers.
 */
package unnamed;

import android.content.res.loader.ResourcesLoader;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ResourcesLoaderFactory {
    
    public static ResourcesLoader create() {
        return (new ResourcesLoader());
    }
    
}
