/*
 * Adds a fixed gap to the left, right and bottom of every item in a RecyclerView. The top offset
 * stays at zero, so rows are separated only by the bottom gap.
 */
package org.velterix.galmelor.adapters.clientdisplay;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items each get spacing on their facing sides, so the gap between columns is
        // twice spacing. For example, spacing 8 gives 16 between tiles and 8 at the outer edges.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
