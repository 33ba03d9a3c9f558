/*
 * Lists pizza choices for a single selection, using the list and selection state kept by an
 * OnPizzasAdapterListener. getView binds name, description and image. It styles each row as
 * selected or unselected by comparing it with the listener's current pizza. Tapping a row hands
 * its pizza back to the listener through selectPizza and refreshes the list, so the highlight
 * moves to the new choice. The listener owns the selection; the adapter stores none of its own.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class PizzaAdapter extends ArrayAdapter<Item> {

    public static final String LOG_TAG = "PizzaAdapter";

    public final EmenuActivity activity;
    public final LayoutInflater inflater;
    public final OnPizzasAdapterListener listener;

    public PizzaAdapter(EmenuActivity activityContext, OnPizzasAdapterListener listener) {
        // The adapter is backed by the list the listener returns at construction, and getItem
        // reads positions from that list.
        super(activityContext, 0, listener.getPizzas());
        activity = activityContext;
        inflater = LayoutInflater.from(activityContext);
        this.listener = listener;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // All rows share one view type; getView rebinds the highlight state on every bind.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay below getViewTypeCount(); every row uses the single type.
        return 0;
    }

    /**
     * Implemented by the host. getPizzas supplies the rows, and getCurrentPizza and
     * setCurrentPizza hold the selection. getApp and getCartItem are not called in this adapter.
     */
    public interface OnPizzasAdapterListener {
        List<Item> getPizzas();

        Item getCurrentPizza();

        void setCurrentPizza(Item newPizza);

        GalmelorApplication getApp();

        CartItem getCartItem();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final Item pizza = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_emenu_pizza, parent, false);
            holder = new ViewHolder(convertView, pizza);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row gets its holder's pizza updated, so a later click on it selects the
            // item now shown rather than the one shown before.
            holder.pizza = pizza;
        }

        // A null item leaves the view unbound and without a newly set click listener.
        if (pizza == null) {
            return convertView;
        }

        holder.name.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name_detail), Typeface.NORMAL);
        holder.name.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name_detail));
        holder.name.setText(pizza.getName());

        holder.description.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description), Typeface.NORMAL);
        holder.description.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

        PBLDisplayUtils.displayImage(pizza.getImageMediumPath(), holder.image, ImageType.EMENU_ITEM, activity.getApp());

        holder.description.setText(pizza.getDescription());

        // The comparison uses Item.equals. Both branches set the background and the icon fully, so
        // a recycled row never keeps the other state's look.
        if (pizza.equals(listener.getCurrentPizza())) {
            convertView.setBackgroundColor(PBLEmenuDisplayUtils.getActiveMainColor(activity));
            holder.checkView.setImageResource(R.drawable.emenu_selected);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_IN);
        } else {
            // A fresh selector drawable is loaded for each unselected row before the activity
            // recolours its states.
            convertView.setBackground(ContextCompat.getDrawable(activity, R.drawable.selector_emenu_item));
            activity.createColorsMenuStates(convertView.getBackground());

            holder.checkView.setImageResource(R.drawable.emenu_plus);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(activity), PorterDuff.Mode.SRC_IN);
        }

        // Row clicks go through selectPizza, which reads the holder back from the view tag.
        convertView.setOnClickListener(this::selectPizza);
        return convertView;
    }

    public final void selectPizza(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        listener.setCurrentPizza(holder.pizza);
        // Rebinding every visible row is what removes the highlight from the previously chosen
        // pizza.
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        @BindView(R.id.pizza_name)
        TextView name;
        @BindView(R.id.pizza_description)
        TextView description;
        @BindView(R.id.check_view)
        ImageView checkView;
        @BindView(R.id.image)
        ImageView image;
        /**
         * Public and mutable because getView reassigns it when the view is recycled.
         */
        public Item pizza;

        public ViewHolder(View itemView, Item pizza) {
            ButterKnife.bind(this, itemView);
            this.pizza = pizza;
        }
    }

}
