// Stand-in for the PinnedSectionListView widget (not served by a registry): a plain list and the
// adapter contract the app implements; pinning section rows is not rebuilt.
package com.hb.examples;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {
    /** An adapter telling which view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
