/*
 * Feeds a RecyclerView grid of e-menu entries from a list of ItemWithSizeObject.
 * onCreateViewHolder inflates each row once, binds its views and attaches one click listener to
 * both the row and its add button. onBindViewHolder then fills in the name, lowest price, image
 * and styling on every bind, taking them from the host fragment's activity. Whether ordering is
 * allowed is fixed when the adapter is built, and that decides whether the add button shows on
 * every row.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.emenu.AbstractEmenuFragment;
import org.velterix.galmelor.views.ShadowLayout;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemsHolder> {

    public final AbstractEmenuFragment fragment;
    /**
     * setItems replaces the whole list, and getItemCount and onBindViewHolder read whichever list
     * is current. A caller that swaps lists must also notify the adapter for the rows to refresh.
     */
    public List<ItemWithSizeObject> items = new ArrayList<>();
    public final boolean canOrder;

    public ItemsAdapter(AbstractEmenuFragment fragment) {
        this.fragment = fragment;
        // Computed once: true when the order option is enabled or the activity runs with simple
        // access. A later change to either is not seen by this adapter.
        canOrder = PBLEmenuUtils.checkEmenuOption(EmenuOption.order) || fragment.getBistroActivity().isSimpleAccess();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<ItemWithSizeObject> getItems() {
        return items;
    }

    public void setItems(List<ItemWithSizeObject> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsHolder holder, int position) {
        ItemWithSizeObject itemObject = items.get(position);
        holder.textItemName.setText(itemObject.getName());
        holder.textItemName.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.item_name));
        holder.textItemName.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.item_name));

        holder.textPrice.setTypeface(PBLEmenuDisplayUtils.getFont(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.price));
        holder.textPrice.setTextColor(PBLEmenuDisplayUtils.getTextColor(fragment.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.price));

        // Rows whose underlying object is a plain Item show getSmallestPrice; anything else uses
        // the set variant of the lowest price.
        double smallestPrice = itemObject.getItem() instanceof Item ? itemObject.getSmallestPrice() : itemObject.getSmallestPriceForSet();
        // Formats with two decimals in the default locale before the small-caps conversion. For
        // example, 12.5 with currency USD gives "12.50 USD" under an English locale and "12,50
        // USD" under German.
        holder.textPrice.setText(PBLStringUtils.getSmallCapsStringForPrice(String.format(Locale.getDefault(),
                "%.2f %s", smallestPrice, fragment.getBistroActivity().getApp().getLocationCurrency())));


        if (!canOrder) {
            holder.buttonAdd.setVisibility(View.GONE);
        } else {
            // mutate() gives this row its own drawable state, so the colour filter does not spill
            // onto other views that share the same drawable. No VISIBLE reset is needed because
            // canOrder is the same for every row.
            holder.buttonAdd.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(fragment.getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
            holder.buttonAdd.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(fragment.getBistroActivity()));
        }

        // Clearing first keeps a recycled row from showing the previous item's picture while the
        // new image loads.
        holder.imageItem.setImageDrawable(null);
        PBLDisplayUtils.displayImage(itemObject.getImagePath(), holder.imageItem, ImageType.EMENU_ITEM, fragment.getApp());

        holder.progressBar.setVisibility(View.GONE);
        fragment.getBistroActivity().createMenuStates(holder.frontLayout.getBackground());
        if (!PBLEmenuDisplayUtils.isShadow()) {
            holder.shadowLayout.setShadowColor(ContextCompat.getColor(fragment.getBistroActivity(), R.color.translucent));
        }
    }

    @NonNull
    @Override
    public ItemsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.grid_emenu_item_item, parent, false);
        ItemsHolder holder = new ItemsHolder(view);
        // One listener instance per holder serves both the add button and the whole row, so both
        // taps reach the same handler with the same holder.
        RecyclerOnClickListener listener = new RecyclerOnClickListener(fragment, holder);
        holder.buttonAdd.setOnClickListener(listener);
        view.setOnClickListener(listener);
        return holder;
    }

    public static class ItemsHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_image)
        ImageView imageItem;
        @BindView(R.id.item_name)
        TextView textItemName;
        @BindView(R.id.item_price)
        TextView textPrice;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.add)
        ImageView buttonAdd;
        @BindView(R.id.front)
        RelativeLayout frontLayout;
        @BindView(R.id.shadow_layout)
        ShadowLayout shadowLayout;

        public ItemsHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView. The fields are package-private so the
            // binding class can assign them.
            ButterKnife.bind(this, itemView);
        }
    }
}
