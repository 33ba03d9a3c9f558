/*
 * Shows e-menu categories in a RecyclerView, one grid cell per row of a Cursor supplied by the
 * fragment. onCreateViewHolder inflates a cell, binds its views through CategoriesHolder and
 * attaches a RecyclerOnClickListener. onBindViewHolder moves the cursor to the row and fills in
 * the name, image and styling. The cursor is shared mutable state: setCursor replaces it, and both
 * the item count and binding read whichever cursor is current. A null cursor means an empty list.
 */
package org.velterix.galmelor.adapters.emenu;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.emenu.EmenuCategoriesFragment;
import org.velterix.galmelor.views.ShadowLayout;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesHolder> {

    public final EmenuCategoriesFragment fragment;
    public Cursor cursor;

    public CategoriesAdapter(EmenuCategoriesFragment fragment, Cursor cursor) {
        this.fragment = fragment;
        this.cursor = cursor;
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

    @SuppressLint("Range")
    @Override
    public void onBindViewHolder(@NonNull CategoriesHolder holder, int position) {
        if (cursor != null) {
            // The single cursor is shared by all rows, so it must be repositioned on every bind.
            // Without this, the columns would be read from whatever row an earlier call left it
            // on.
            cursor.moveToPosition(position);
            // Columns are looked up by name on each bind, so the query behind the cursor must
            // include image_medium_path and name. A missing column gives index -1, which getString
            // rejects.
            String imagePath = cursor.getString(cursor.getColumnIndex("image_medium_path"));
            String categoryName = cursor.getString(cursor.getColumnIndex("name"));

            holder.textCategoryName.setText(categoryName);
            holder.textCategoryName.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.category));
            holder.textCategoryName.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.category));

            PBLDisplayUtils.displayImage(imagePath, holder.imageCategory, ImageType.EMENU_CATEGORY, fragment.getApp());
            fragment.getBistroActivity().createMenuStates(holder.menuLayout.getBackground());

            // When the display settings turn shadows off, the shadow is not removed but painted in
            // the translucent color.
            if (!PBLEmenuDisplayUtils.isShadow()) {
                holder.shadowLayout.setShadowColor(ContextCompat.getColor(fragment.getBistroActivity(), R.color.translucent));
            }
        }

    }

    @NonNull
    @Override
    public CategoriesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the cell layout params for the
        // RecyclerView and leaves attaching it to the RecyclerView.
        View categoryView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.grid_emenu_menu_category, parent, false);
        CategoriesHolder holder = new CategoriesHolder(categoryView);
        // One listener is attached per inflated view, not per bind. It is given the fragment and
        // the holder rather than a fixed row position.
        categoryView.setOnClickListener(new RecyclerOnClickListener(fragment, holder));
        return holder;
    }

    public static class CategoriesHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.category_image)
        ImageView imageCategory;
        @BindView(R.id.category_name)
        TextView textCategoryName;
        @BindView(R.id.menu_layout)
        RelativeLayout menuLayout;
        @BindView(R.id.shadow_layout)
        ShadowLayout shadowLayout;

        public CategoriesHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields from itemView. They are package-private so the
            // binding class can write them.
            ButterKnife.bind(this, itemView);
        }
    }

}
