/*
 * Renders the ingredients of an ordered pizza as rows in three styles: included and kept, included
 * but returned, and added. Each row's remove and restore buttons carry the row's
 * OrderItemIngredient as their tag. Two shared click listeners read that tag and forward the
 * ingredient to the listener's onIngredientRemoved or onIngredientRestored, without changing the
 * ingredient here. A price is shown only when the listener and its app exist and the ingredient
 * changes the price. The name gets a quantity prefix only when the quantity is above one.
 */
package org.velterix.galmelor.adapters.pizza;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnPizzaSummaryIngredientsAdapterListener;

public class PizzaSummaryIngredientsAdapter extends ArrayAdapter<OrderItemIngredient> implements Constants {
    /**
     * Receives remove and restore events and supplies the app object used to format money strings.
     */
    public final OnPizzaSummaryIngredientsAdapterListener listener;
    public final boolean tmMode;

    public PizzaSummaryIngredientsAdapter(BistroActivity activity, OnPizzaSummaryIngredientsAdapterListener listener, List<OrderItemIngredient> ingredients) {
        // getView inflates rows itself, so the layout id given to super is not what decides the
        // row layout; tmMode does.
        super(activity, R.layout.cell_pizza_summary_ingredient, ingredients);
        this.listener = listener;

        this.tmMode = activity.isTm();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        OrderItemIngredient orderItemIngredient = getItem(position);
        ViewHolder viewHolder;

        if ( convertView == null ) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (this.tmMode) {
                convertView = inflater.inflate(R.layout.cell_pizza_tm_summary_ingredient, null, true);
            } else {
                convertView = inflater.inflate(R.layout.cell_pizza_summary_ingredient, null, true);
            }

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item skips all binding, so a recycled row keeps the content it showed before.
        if (orderItemIngredient != null) {
            // Tags are reset on every bind so a recycled row's buttons report the ingredient shown
            // now, not the one the row was created for.
            viewHolder.removeButton.setTag(orderItemIngredient);
            viewHolder.restoreButton.setTag(orderItemIngredient);

            viewHolder.removeButton.setOnClickListener(removeClickListener);
            viewHolder.restoreButton.setOnClickListener(restoreClickListener);

            // Included ingredient: a tinted background. A returned one shows "-", a greyed name
            // and the restore button; a kept one hides the sign and shows the remove button.
            if (orderItemIngredient.isIncluded()) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.pizza_predefined_ingredient));

                if (orderItemIngredient.isReturned()) {
                    viewHolder.pricePlusMinusLabel.setVisibility(View.VISIBLE);
                    viewHolder.pricePlusMinusLabel.setText("-");
                    viewHolder.nameLabel.setTextColor(getContext().getResources().getColor(R.color.textview_greyed_out_color));
                    viewHolder.restoreButton.setVisibility(View.VISIBLE);
                    viewHolder.removeButton.setVisibility(View.GONE);
                } else {
                    viewHolder.pricePlusMinusLabel.setVisibility(View.GONE);
                    viewHolder.pricePlusMinusLabel.setText("");
                    viewHolder.nameLabel.setTextColor(getContext().getResources().getColor(R.color.textview_color));
                    viewHolder.restoreButton.setVisibility(View.GONE);
                    viewHolder.removeButton.setVisibility(View.VISIBLE);
                }

                // INVISIBLE keeps the plus label's space in the layout, unlike GONE.
                viewHolder.plusLabel.setVisibility(View.INVISIBLE);
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                viewHolder.pricePlusMinusLabel.setVisibility(View.VISIBLE);
                viewHolder.pricePlusMinusLabel.setText("+");
                viewHolder.nameLabel.setTextColor(getContext().getResources().getColor(R.color.textview_color));
                viewHolder.restoreButton.setVisibility(View.GONE);
                viewHolder.removeButton.setVisibility(View.VISIBLE);

                viewHolder.plusLabel.setVisibility(View.VISIBLE);
            }

            // Uses the 0.## pattern, so a quantity of 3 renders as "3x" before the name, a
            // fractional quantity keeps at most two decimals, and 1 or less shows only the name.
            if (orderItemIngredient.getIngredientQuantity() > 1) {
                DecimalFormat precision = new DecimalFormat("0.##");
                viewHolder.nameLabel.setText(String.format(Locale.getDefault(),
                        "%sx %s", precision.format(orderItemIngredient.getIngredientQuantity()), orderItemIngredient.getIngredientName()));
            } else {
                viewHolder.nameLabel.setText(orderItemIngredient.getIngredientName());
            }

            // This block runs after the state branch and overrides the sign visibility set there,
            // hiding it whenever the ingredient does not change the price. Without a listener or
            // app, both labels keep the visibility left from earlier binds.
            if (listener != null && listener.getApp() != null) {
                if (orderItemIngredient.isChangesPrice()) {
                    viewHolder.pricePlusMinusLabel.setVisibility(View.VISIBLE);
                    viewHolder.priceLabel.setVisibility(View.VISIBLE);
                    viewHolder.priceLabel.setText(PBLStringUtils.getMoneyString(orderItemIngredient.getGrossPrice(), listener.getApp()));
                } else {
                    viewHolder.pricePlusMinusLabel.setVisibility(View.GONE);
                    viewHolder.priceLabel.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * One instance is shared by all rows and depends on the tag set in getView to know which
     * ingredient was clicked.
     */
    public final View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderItemIngredient orderItemIngredient = (OrderItemIngredient)v.getTag();
            listener.onIngredientRemoved(orderItemIngredient);
        }
    };

    public final View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderItemIngredient orderItemIngredient = (OrderItemIngredient)v.getTag();
            listener.onIngredientRestored(orderItemIngredient);
        }
    };

    /**
     * Fields have package visibility so the ViewBinding class can assign and clear them.
     */
    public class ViewHolder {
        @BindView(R.id.plus_label) TextView plusLabel;
        @BindView(R.id.name_label) TextView nameLabel;
        @BindView(R.id.price_plus_minus_label) TextView pricePlusMinusLabel;
        @BindView(R.id.price_label) TextView priceLabel;
        @BindView(R.id.remove_button) Button removeButton;
        @BindView(R.id.restore_button) Button restoreButton;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
