// Stand-in for AndroidX percentlayout (not served here): the percent sizes a PercentFrameLayout
// gives its children. Only the members the app uses.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {
    /** A child's size as a fraction of its parent's (0 or less: not set). */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
    }
}
