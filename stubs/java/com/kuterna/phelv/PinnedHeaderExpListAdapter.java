// Stand-in for the PinnedHeaderExpListView widget (not served by a registry): an expandable list
// that draws the header view of the group at the top of the list over the rows, configured by
// the adapter for the first visible row. Only the members the app calls.
package com.kuterna.phelv;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

public abstract class PinnedHeaderExpListAdapter extends BaseExpandableListAdapter {
    /** Fills the pinned header with the given group's title. */
    public abstract void configurePinnedHeader(View header, int groupPosition, int alpha);
}
