/*
 * Lists category names as text rows on the items screen and lets a tap switch the fragment's
 * current category. The cursor starts out null until setCursor is called, so the list is empty at
 * first. Binding compares each row's id column with the fragment's current category to choose the
 * active or the normal font and color. A click maps the holder's position back to an id through
 * getCategory, updates the fragment, reloads it and rebinds every row.
 */
package org.velterix.galmelor.adapters.emenu;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.emenu.EmenuItemsFragment;

public class CategoriesInItemsAdapter extends RecyclerView.Adapter<CategoriesInItemsAdapter.CategoriesInItemHolder> {

    public EmenuItemsFragment fragment;
    public Cursor cursor;

    public CategoriesInItemsAdapter(EmenuItemsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null when there is no cursor or the position is outside the rows, for example the
     * NO_POSITION value of -1.
     */
    public String getCategory(int position) {
        // Bounds are checked before moveToPosition, so a bad position never moves the shared
        // cursor. For example, with 3 rows, positions 0 to 2 pass and 3 returns null.
        if (getCursor() != null && position >= 0 && getCursor().getCount() > position) {
            getCursor().moveToPosition(position);
            return getCursor().getString(getCursor().getColumnIndex("id"));
        } else return null;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() { // Returns the number of items to display.
        return this.cursor != null ? this.cursor.getCount() : 0;
    }

    @Override
    public void onBindViewHolder(CategoriesInItemHolder holder, int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            String categoryName = cursor.getString(cursor.getColumnIndex("name"));

            holder.textCategoryName.setText(categoryName);
            // The current category's id is turned into text and matched against the id column as a
            // string. A current category must be set on the fragment before rows are bound, since
            // its id is read here.
            if (fragment.getCurrentCategory().getId().toString().equals(cursor.getString(cursor.getColumnIndex("id")))) {
                holder.textCategoryName.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.category_active));
                holder.textCategoryName.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.category_active));
            } else {
                holder.textCategoryName.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.category));
                holder.textCategoryName.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.category));
            }
        }

    }

    @Override
    public CategoriesInItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View categoryView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.row_emenu_categories_in_items, parent, false);
        final CategoriesInItemHolder holder = new CategoriesInItemHolder(categoryView);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at creation,
                // because this holder is later rebound to other rows.
                final String category = getCategory(holder.getAdapterPosition());
                if (category == null) return;
                // The category is set first, so that reload and the rebinding below both see the
                // new choice. That is how the active style moves from the old row to the tapped
                // one.
                fragment.setCurrentCategory(fragment.getCategoryById(category));
                fragment.reload();
                notifyDataSetChanged();
                fragment.setLocalizationNameLabel();
            }
        });
        return holder;
    }

    public static class CategoriesInItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView textCategoryName;

        public CategoriesInItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
