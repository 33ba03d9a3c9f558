/*
 * Wraps the Android ContentInfo.Builder copy constructor, starting a builder from an existing
 * ContentInfo.
 */
package unnamed;

import android.view.ContentInfo;

public abstract class ContentInfoBuilders {
    public static ContentInfo.Builder builderOf(ContentInfo info) {
        return new ContentInfo.Builder(info);
    }
}
