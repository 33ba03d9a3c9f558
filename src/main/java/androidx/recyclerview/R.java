package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static final int fastScrollEnabled = org.velterix.galmelor.R.attr.fastScrollEnabled;
        public static final int fastScrollHorizontalThumbDrawable = org.velterix.galmelor.R.attr.fastScrollHorizontalThumbDrawable;
        public static final int fastScrollHorizontalTrackDrawable = org.velterix.galmelor.R.attr.fastScrollHorizontalTrackDrawable;
        public static final int fastScrollVerticalThumbDrawable = org.velterix.galmelor.R.attr.fastScrollVerticalThumbDrawable;
        public static final int fastScrollVerticalTrackDrawable = org.velterix.galmelor.R.attr.fastScrollVerticalTrackDrawable;
        public static final int layoutManager = org.velterix.galmelor.R.attr.layoutManager;
        public static final int recyclerViewStyle;
        public static final int reverseLayout = org.velterix.galmelor.R.attr.reverseLayout;
        public static final int spanCount = org.velterix.galmelor.R.attr.spanCount;
        public static final int stackFromEnd = org.velterix.galmelor.R.attr.stackFromEnd;

        static {
            recyclerViewStyle = org.velterix.galmelor.R.attr.recyclerViewStyle;
        }

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity;

        static {
            fastscroll_default_thickness = org.velterix.galmelor.R.dimen.fastscroll_default_thickness;
            fastscroll_margin = org.velterix.galmelor.R.dimen.fastscroll_margin;
            fastscroll_minimum_range = org.velterix.galmelor.R.dimen.fastscroll_minimum_range;
            item_touch_helper_max_drag_scroll_per_frame = org.velterix.galmelor.R.dimen.item_touch_helper_max_drag_scroll_per_frame;
            item_touch_helper_swipe_escape_max_velocity = org.velterix.galmelor.R.dimen.item_touch_helper_swipe_escape_max_velocity;
            item_touch_helper_swipe_escape_velocity = org.velterix.galmelor.R.dimen.item_touch_helper_swipe_escape_velocity;
        }

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation;

        static {
            item_touch_helper_previous_elevation = org.velterix.galmelor.R.id.item_touch_helper_previous_elevation;
        }

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;

        static {
            RecyclerView = org.velterix.galmelor.R.styleable.RecyclerView;
            RecyclerView_android_clipToPadding = org.velterix.galmelor.R.styleable.RecyclerView_android_clipToPadding;
            RecyclerView_android_descendantFocusability = org.velterix.galmelor.R.styleable.RecyclerView_android_descendantFocusability;
            RecyclerView_android_orientation = org.velterix.galmelor.R.styleable.RecyclerView_android_orientation;
            RecyclerView_fastScrollEnabled = org.velterix.galmelor.R.styleable.RecyclerView_fastScrollEnabled;
            RecyclerView_fastScrollHorizontalThumbDrawable = org.velterix.galmelor.R.styleable.RecyclerView_fastScrollHorizontalThumbDrawable;
            RecyclerView_fastScrollHorizontalTrackDrawable = org.velterix.galmelor.R.styleable.RecyclerView_fastScrollHorizontalTrackDrawable;
            RecyclerView_fastScrollVerticalThumbDrawable = org.velterix.galmelor.R.styleable.RecyclerView_fastScrollVerticalThumbDrawable;
            RecyclerView_fastScrollVerticalTrackDrawable = org.velterix.galmelor.R.styleable.RecyclerView_fastScrollVerticalTrackDrawable;
            RecyclerView_layoutManager = org.velterix.galmelor.R.styleable.RecyclerView_layoutManager;
            RecyclerView_reverseLayout = org.velterix.galmelor.R.styleable.RecyclerView_reverseLayout;
            RecyclerView_spanCount = org.velterix.galmelor.R.styleable.RecyclerView_spanCount;
            RecyclerView_stackFromEnd = org.velterix.galmelor.R.styleable.RecyclerView_stackFromEnd;
        }

        private styleable() {
        }
    }
}
