/*
 * Shows the current pizza order item as a list of its active ingredients, with name and price
 * labels, and lets the user remove or restore ingredients or remove the whole pizza. The host
 * activity sets the item with setPizzaOrderItem, and reload or reloadToIngredient then rebuilds
 * the shared ingredients list from the item's active ingredients, refreshes the adapter, scrolls
 * and updates the labels. Edits made through the adapter callbacks change the ingredient beans
 * directly and are then reported to the host through OnPizzaSummaryFragmentListener. The host must
 * implement that interface, and the removal and add-ingredients paths also cast it to
 * PizzaActivity.
 */
package org.velterix.galmelor.fragments.terminal.pizza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.adapters.pizza.PizzaSummaryIngredientsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnPizzaSummaryFragmentListener;
import org.velterix.galmelor.interfaces.OnPizzaSummaryIngredientsAdapterListener;

public class PizzaSummaryFragment extends BistroFragment implements OnPizzaSummaryIngredientsAdapterListener {
    public PizzaSummaryIngredientsAdapter ingredientsAdapter;
    public List ingredients;
    public OrderItem pizzaOrderItem;
    public int tab;

    @BindView(R.id.ingredients_list)
    ListView ingredientsList;

    @BindView(R.id.pizza_name_label)
    TextView pizzaNameLabel;

    @BindView(R.id.pizza_price_label)
    TextView pizzaPriceLabel;

    @BindView(R.id.remove_pizza_button)
    Button removePizzaButton;

    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are created once per fragment instance, so they already exist
        // before onCreateView attaches the adapter to the ListView.
        ingredients = new ArrayList();
        ingredientsAdapter = new PizzaSummaryIngredientsAdapter(getBistroActivity(), this, ingredients);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tm flag picks the layout, and only in that case is the add_ingredients button looked
        // up and wired further down.
        boolean tm = getBistroActivity().isTm();
        View view;
        if (tm) {
            view = inflater.inflate(R.layout.fragment_tm_pizza_summary, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_pizza_summary, container, false);
        }

        ButterKnife.bind(this, view);
        initializeProgressLayout(view);

        // INVISIBLE rather than GONE keeps the button's space in the layout when the pizza is not
        // mixed.
        if (getSummaryListener().isMixedPizza()) {
            removePizzaButton.setVisibility(View.VISIBLE);
        } else {
            removePizzaButton.setVisibility(View.INVISIBLE);
        }
        ingredientsList.setAdapter(ingredientsAdapter);

        if (tm) {
            view.findViewById(R.id.add_ingredients)
                    .setOnClickListener((v) -> onAddIngredientsClicked(v));
        }

        return view;
    }

    private void onAddIngredientsClicked(View v) {
        ((PizzaActivity) getBistroActivity()).showIngredients();
    }

    public final OnPizzaSummaryFragmentListener getSummaryListener() {
        // Throws ClassCastException if the host activity does not implement the listener
        // interface.
        return (OnPizzaSummaryFragmentListener) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If no pizza item has been set yet, updateLabels shows the progress overlay and reload
        // does nothing, so the overlay stays until a later reload.
        updateLabels();
        reload();
    }

    @Override
    public void onIngredientRemoved(OrderItemIngredient ingredient) {
        // Included ingredients are only flagged as returned and stay in the list so they can be
        // restored. Any other ingredient is dropped from the list and deactivated, so the next
        // reload also skips it.
        if (ingredient.isIncluded()) {
            ingredient.setReturned(true);
        } else {
            ingredients.remove(ingredient);
            ingredient.setActive(false);
        }

        ((PizzaActivity) getActivity()).getCurrentPizzaOrderItem().refreshFreeIngredients();
        // The host is notified only after the current pizza's free ingredients have been
        // recomputed.
        getSummaryListener().onIngredientRemovedFromSummary(ingredient);
        ingredientsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIngredientRestored(OrderItemIngredient ingredient) {
        ingredient.setReturned(false);
        getSummaryListener().onIngredientRestoredFromSummary(ingredient);
        ingredientsAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.remove_pizza_button)
    public void onRemovePizzaClicked() {
        getSummaryListener().onPizzaRemovedFromSummary(pizzaOrderItem);
    }

    public void reload() {
        if (pizzaOrderItem != null) {
            // The list is refilled in place rather than reassigned, because the adapter was built
            // with this same instance.
            ingredients.clear();

            for (OrderItemIngredient oii : pizzaOrderItem.getOrderItemIngredients()) {
                if (oii.isActive())
                    ingredients.add(oii);
            }

            hideProgressLayout();
            ingredientsAdapter.notifyDataSetChanged();
            // Scrolls to the last row. With an empty list this passes -1.
            ingredientsList.smoothScrollToPosition(ingredientsAdapter.getCount() - 1);
            updateLabels();
        }
    }

    public void reloadToIngredient(OrderItemIngredient ingredient) {
        // Unlike reload, this has no null check, so pizzaOrderItem must already be set.
        ingredients.clear();

        for (OrderItemIngredient oii : pizzaOrderItem.getOrderItemIngredients()) {
            if (oii.isActive()) {
                ingredients.add(oii);
            }
        }

        hideProgressLayout();
        ingredientsAdapter.notifyDataSetChanged();
        // If the ingredient is not among the active ones, indexOf gives -1 and the scroll falls
        // back to the last row.
        int position = ingredients.indexOf(ingredient);
        if (position > -1) {
            ingredientsList.smoothScrollToPosition(position);
        } else {
            ingredientsList.smoothScrollToPosition(ingredientsAdapter.getCount() - 1);
        }
        updateLabels();
    }

    public void removeAllIngredients() {
        // Only deactivates the beans and does not touch the displayed list or adapter. A reload is
        // needed before the screen reflects it.
        for (OrderItemIngredient oii : pizzaOrderItem.getOrderItemIngredients()) {
            oii.setActive(false);
        }
    }

    public int getTab() {
        return tab;
    }

    public OrderItem getPizzaOrderItem() {
        return pizzaOrderItem;
    }

    public void setPizzaOrderItem(OrderItem pizzaOrderItem) {
        this.pizzaOrderItem = pizzaOrderItem;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    @Override
    public void showProgressLayout(String message, View... layouts) {
        // The given layouts are ignored, and the overlay always covers contentLayout.
        super.showProgressLayout(message, contentLayout);
    }

    public void hideProgressLayout() {
        super.hideProgressLayout(contentLayout);
    }

    public void updateLabels() {
        // Labels are set only while attached and with an item. Without an item, a progress overlay
        // with a null message is shown. If detached but an item is set, nothing happens.
        if (getActivity() != null && pizzaOrderItem != null) {
            pizzaPriceLabel.setText(PBLStringUtils.getMoneyString(pizzaOrderItem.getGrossPriceSingle(), getApp()));
            pizzaNameLabel.setText(pizzaOrderItem.getItemName());
        } else {
            if (pizzaOrderItem == null) {
                showProgressLayout(null);
            }
        }
    }
}
