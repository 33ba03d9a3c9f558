/*
 * Full-screen step-by-step dialog that walks a cart item through its ingredient groups one at a
 * time. setIngredients fixes the step order from the map's key set, and currentGroupIndex picks
 * the group whose adapter, header and restriction text are shown. validateIngredients makes Next
 * clickable only while the current group passes validation. Past the last group, Next recalculates
 * the cart item and hands it to the listener. Cancel steps back, and on the first group it
 * restores the ingredient list captured in onCreate when the cart item is invalid, then calls
 * onCancel. newInstance must set the listener, cart item and groups before onCreate and
 * onCreateView run.
 */
package org.velterix.galmelor.fragments.emenu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.AddMultipleIngredientsAdapter;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;

public class EmenuAddMultipleIngredientsDialogFragment extends AbstractEmenuDialogFragment implements AddMultipleIngredientsAdapter.OnAddIngredientsAdapterListener {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.title_label)
    TextView title;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.layout)
    View background;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.check_view)
    ImageView checkView;
    @BindView(R.id.group_name)
    TextView groupName;
    @BindView(R.id.ingredient_count)
    TextView ingredientCount;
    @BindView(R.id.restrictions_label)
    TextView restrictionsLabel;
    @BindView(R.id.separator)
    View separator;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.divider2)
    View divider2;
    /**
     * Receives onIngredientsAdded or onCancel. It is set only through newInstance and is not saved
     * with the fragment state.
     */
    public EmenuAddIngredientsListener listener;
    /**
     * Map passed in by the caller and kept by reference, so adapters edit the caller's ingredient
     * lists through it.
     */
    public HashMap ingredientsByGroup;
    public List originalIngredients;
    /**
     * Keys of ingredientsByGroup in HashMap iteration order, which sets the order of the steps.
     * The order is not sorted.
     */
    public List groups;
    public CartItem cartItem;

    /**
     * Index of the group on screen. Next leaves it at groups.size() when it finishes, just before
     * dismissing.
     */
    public int currentGroupIndex = 0;

    /**
     * Sets the listener, ingredients and cart item directly on the instance rather than through
     * arguments.
     */
    public static EmenuAddMultipleIngredientsDialogFragment newInstance(
            final EmenuAddIngredientsListener fragment, final CartItem cartItem,
            final HashMap<IngredientGroupsItem, List<Ingredient>> ingredients) {
        EmenuAddMultipleIngredientsDialogFragment dialog = new EmenuAddMultipleIngredientsDialogFragment();
        dialog.setFragment(fragment);
        dialog.setIngredients(ingredients);
        dialog.setCartItem(cartItem);
        return dialog;
    }

    @OnClick(R.id.cancel)
    public void close() {
        // On a later step, Cancel acts as Back: it moves one group earlier and rebuilds the
        // adapter for that group.
        if (currentGroupIndex > 0) {
            --currentGroupIndex;
            refreshGroupViews();
            recycler.setAdapter(new AddMultipleIngredientsAdapter(getBistroActivity(), this,
                    (IngredientGroupsItem) groups.get(currentGroupIndex),
                    (List<Ingredient>) ingredientsByGroup.get(groups.get(currentGroupIndex))));

            validateIngredients();
        } else {
            // Puts back the saved list only when the whole cart item fails validation. A valid
            // selection made before cancelling is kept.
            if (!PBLEmenuUtils.validateIngredientsForCartItem(cartItem)) {
                cartItem.setIngredients(originalIngredients);
            }
            listener.onCancel();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public CartItem getCartItem() {
        return cartItem;
    }

    @Override
    public List<IngredientGroupsItem> getGroups() {
        return groups;
    }

    @Override
    public HashMap<IngredientGroupsItem, List<Ingredient>> getIngredients() {
        return ingredientsByGroup;
    }

    /**
     * Restriction text, using the limits as they stand: min>0 with max 999999999 shows only the
     * minimum, min 0 with any other max shows only the maximum, and min>0 with any other max shows
     * both. Min 0 with max 999999999 hides the label.
     */
    public final void refreshGroupViews() {
        IngredientGroupsItem item = (IngredientGroupsItem) groups.get(currentGroupIndex);
        int ingrCount = PBLEmenuUtils.getNumberOfAddedIngredients(item, getCartItem());
        // Groups for which isIngroupedUnpushableGroup is true show no limits, check mark or count.
        // INVISIBLE keeps their space in the layout.
        if (item.isIngroupedUnpushableGroup()) {
            restrictionsLabel.setVisibility(View.GONE);
            checkView.setVisibility(View.INVISIBLE);
            ingredientCount.setVisibility(View.INVISIBLE);
        } else {
            restrictionsLabel.setVisibility(View.VISIBLE);
            if (item.getMinIngredientsCount() > 0 && item.getMaxIngredientsCount() == 999999999) {
                restrictionsLabel.setText(getString(R.string.emenu_ingredients_ammount_restrictions_min, Integer.toString(item.getMinIngredientsCount())));
            } else if (item.getMinIngredientsCount() == 0 && item.getMaxIngredientsCount() != 999999999) {
                restrictionsLabel.setText(getString(R.string.emenu_ingredients_ammount_restrictions_max, Integer.toString(item.getMaxIngredientsCount())));
            } else if (item.getMinIngredientsCount() > 0 && item.getMaxIngredientsCount() != 999999999) {
                restrictionsLabel.setText(getString(R.string.emenu_ingredients_ammount_restrictions, Integer.toString(item.getMinIngredientsCount()), Integer.toString(item.getMaxIngredientsCount())));
            } else {
                restrictionsLabel.setVisibility(View.GONE);
            }
            checkView.setVisibility(View.VISIBLE);
            ingredientCount.setVisibility(View.VISIBLE);
        }

        // Green when the group's current selection passes validation, red otherwise. The count
        // beside it is the number of ingredients added to the cart item from this group.
        if (PBLEmenuUtils.validateIngredientsForCartItemGroup(getCartItem(), item)) {
            ingredientCount.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.emenu_text_green));
            checkView.setImageResource(R.drawable.check_emenu_green);
        } else {
            ingredientCount.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.emenu_text_red));
            checkView.setImageResource(R.drawable.check_emenu_red);
        }

        ingredientCount.setText(String.valueOf(ingrCount));
        groupName.setText(item.getIngredientGroup().getName());
        groupName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label));
        groupName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label));
        ingredientCount.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        restrictionsLabel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.extra_text));
        restrictionsLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.extra_text));
        separator.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    }

    @OnClick(R.id.next)
    public void next() {
        // The pre-increment moves to the next group and tests it in one step. Passing the last
        // group ends the dialog.
        if (++currentGroupIndex < groups.size()) {
            refreshGroupViews();
            recycler.setAdapter(new AddMultipleIngredientsAdapter(getBistroActivity(), this,
                    (IngredientGroupsItem) groups.get(currentGroupIndex),
                    (List<Ingredient>) ingredientsByGroup.get(groups.get(currentGroupIndex))));
            validateIngredients();
        } else {
            // Totals are recalculated before the listener receives the cart item.
            PBLEmenuUtils.calculateCartItem(cartItem);
            listener.onIngredientsAdded(cartItem);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy below needs cartItem, so newInstance must have run before onCreate.
        setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
        // Takes a shallow copy of the list, so close() can put back the original selection;
        // cartItem is set by newInstance; a dialog recreated by the system has none.
        originalIngredients = cartItem != null ? new ArrayList(cartItem.getIngredients()) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_add_ingredients, container, false);
        ButterKnife.bind(this, view);
        // A dialog recreated by the system has lost its cart item and listener, so it closes.
        if (cartItem == null) {
            dismissAllowingStateLoss();
            return view;
        }

        Window window = getDialog().getWindow();
        // Without a window, the view is returned with none of the setup, adapter or styling
        // applied.
        if (window == null) {
            return view;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
        // Ingredient grid with 4 columns in landscape and 3 otherwise.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBistroActivity(),
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3));
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(new AddMultipleIngredientsAdapter(getBistroActivity(), this,
                (IngredientGroupsItem) groups.get(currentGroupIndex), (List) ingredientsByGroup.get(groups.get(currentGroupIndex))));

        // validateIngredients, called further down, runs refreshGroupViews again after setting the
        // Next button state.
        refreshGroupViews();
        title.setText(getString(R.string.emenu_select_ingredients) + " - " + cartItem.getItemName());
        title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        cancel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(cancel, getBistroActivity());

        next.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        next.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));

        // Hides the system status bar while the dialog is shown.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        validateIngredients();
        divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog from sending it
        // when it is torn down with the view.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setCartItem(final CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public void setFragment(final EmenuAddIngredientsListener listener) {
        this.listener = listener;
    }

    public void setIngredients(final HashMap<IngredientGroupsItem, List<Ingredient>> ingredients) {
        ingredientsByGroup = ingredients;
        // Rebuilt on each call from the map's keys, so the order follows the map as it is at that
        // moment.
        groups = new ArrayList();
        groups.clear();
        groups.addAll(ingredients.keySet());
    }

    @Override
    public void validateIngredients() {
        // Valid groups give Next the call-to-action background and make it clickable. Invalid ones
        // get the plain background and cannot be clicked. The header is then refreshed to match.
        if (PBLEmenuUtils.validateIngredientsForCartItemGroup(cartItem, (IngredientGroupsItem) groups.get(currentGroupIndex))) {
            PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
            next.setClickable(true);
        } else {
            PBLEmenuDisplayUtils.changeBackground(next, getBistroActivity());
            next.setClickable(false);
        }

        refreshGroupViews();
    }

}
