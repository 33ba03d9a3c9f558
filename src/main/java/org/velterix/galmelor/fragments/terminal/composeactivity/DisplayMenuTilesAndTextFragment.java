package org.velterix.galmelor.fragments.terminal.composeactivity;

import android.widget.CursorAdapter;

import org.velterix.galmelor.adapters.itemmenu.TilesAndTextAdapter;

/**
 * Image tiles of the whole menu with each item's name under its image.
 */
public class DisplayMenuTilesAndTextFragment extends DisplayMenuTilesFragment {

    @Override
    protected CursorAdapter createItemsAdapter() {
        return new TilesAndTextAdapter(getApp(), null, 1);
    }
}
