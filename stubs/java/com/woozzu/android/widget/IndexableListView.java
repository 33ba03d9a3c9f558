// Stand-in for the IndexableListView widget (not served by a registry): a plain list with fast
// scrolling; the alphabet index overlay is not rebuilt.
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {
    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
