/*
 * Shows a full-screen dialog where the user picks ingredients for one cart item, grouped under
 * ingredient groups. The fragment holds the cart item, a map from group to ingredients and a list
 * of those groups, and passes itself to an AddIngredientsAdapter as its listener. onCreate takes a
 * snapshot of the item's ingredient list. onCreateView binds and styles the views, expands groups
 * and sets the state of the next button. Next recalculates the item and reports it to the
 * listener, while cancel puts the snapshot back when the current choice fails validation.
 */
package org.velterix.galmelor.fragments.terminal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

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
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.emenu.AddIngredientsAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;

public class UpmenuAddIngredientsDialogFragment extends BistroDialogFragment implements AddIngredientsAdapter.OnAddIngredientsAdapterListener {
    @BindView(R.id.listView)
    ExpandableListView listView;
    @BindView(R.id.title_label)
    TextView title;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.divider2)
    View divider2;

    @BindView(R.id.layout)
    View background;

    public EmenuAddIngredientsListener ingredientsListener;
    /**
     * Maps each ingredient group to its ingredients; groups holds the same keys as a list so a
     * group can be reached by position.
     */
    public HashMap ingredientsMap;
    public List groups;

    public CartItem cartItem;

    /**
     * A new list with the same ingredient objects the cart item held in onCreate, before any
     * choice in this dialog; close() may put it back.
     */
    public List originalIngredients;

    /**
     * The fragment keeps its arguments in plain fields and puts the cart item and ingredients into
     * its arguments too, so a fragment recreated by the system reads them back in onCreate and
     * takes its activity as the listener.
     */
    public static UpmenuAddIngredientsDialogFragment newInstance(EmenuAddIngredientsListener ingredientsListener, CartItem cartItem, HashMap<IngredientGroupsItem, List<Ingredient>> ingredients) {
        UpmenuAddIngredientsDialogFragment fragment = new UpmenuAddIngredientsDialogFragment();
        fragment.setFragment(ingredientsListener);
        fragment.setIngredients(ingredients);
        fragment.setCartItem(cartItem);
        Bundle args = new Bundle();
        args.putSerializable("bundle_cart_item", cartItem);
        args.putSerializable("bundle_ingredients", ingredients);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
        if (savedInstanceState != null) {
            // On recreation the host activity must implement EmenuAddIngredientsListener,
            // otherwise this cast throws ClassCastException.
            setFragment((EmenuAddIngredientsListener) getActivity());
            setIngredients((HashMap) getArguments().getSerializable("bundle_ingredients"));
            setCartItem((CartItem) getArguments().getSerializable("bundle_cart_item"));
        }
        // Runs on every creation, recreation included, so the snapshot is whatever ingredients the
        // cart item holds at that point.
        originalIngredients = new ArrayList(cartItem.getIngredients());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upmenu_add_ingredients, container, false);
        ButterKnife.bind(this, view);

        // All setup, the adapter included, sits inside this check, so without a window the view
        // comes back unstyled with an empty list.
        if (getDialog().getWindow() != null) {
            // A transparent window at MATCH_PARENT size leaves the layout's own background, set
            // just below, as the visible backdrop.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));

            // The adapter gets this fragment as its listener and the activity cast to
            // BaseOrderActivity; a host of another type throws here.
            listView.setAdapter(new AddIngredientsAdapter((BaseOrderActivity) getBistroActivity(), this));
            listView.setGroupIndicator(null);
            // For an item named Burger the title is the select-ingredients text, a spaced dash,
            // then Burger.
            title.setText(getString(R.string.emenu_select_ingredients) + " - " + cartItem.getItemName());
            title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
            title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

            cancel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
            cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
            PBLEmenuDisplayUtils.changeBackground(cancel, getBistroActivity());
            next.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            next.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));

            // Must follow setAdapter, since expandGroup and collapseGroup act on the adapter's
            // groups.
            expandGroups();
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Runs after ButterKnife.bind, whose click listener makes next clickable, so the
            // clickable state set here is the one that stays.
            validateIngredients();

            Drawable dividerDrawable = listView.getDivider();

            if (dividerDrawable != null) {
                // mutate() lets the recolouring leave other users of the same drawable untouched;
                // the cast requires the list divider to be a ColorDrawable.
                ColorDrawable colorDrawable = (ColorDrawable) dividerDrawable.mutate();
                colorDrawable.setColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
                listView.setChildDivider(colorDrawable);
            }

            divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        }

        return view;
    }

    private void expandGroups() {
        // Position i in groups is passed as group position i, so this relies on the adapter
        // ordering its groups the same way.
        for (int i = 0; i < groups.size(); i++) {
            // A group whose id string equals this fixed id is always expanded; every other group
            // follows its own isExpanded flag.
            if (!"12345678-1234-5678-1234-567812345678".equals(((IngredientGroupsItem) groups.get(i)).getId().toString())) {
                if (((IngredientGroupsItem) groups.get(i)).isExpanded()) {
                    listView.expandGroup(i);
                } else {
                    listView.collapseGroup(i);
                }
            } else
                listView.expandGroup(i);
        }
    }

    @Override
    public CartItem getCartItem() {
        return cartItem;
    }

    public void setIngredients(HashMap<IngredientGroupsItem, List<Ingredient>> ingredients) {
        ingredientsMap = ingredients;
        // A null map throws here. HashMap defines no key order, so the order of groups need not
        // match the order the map was filled in.
        groups = new ArrayList<>();
        groups.clear();
        groups.addAll(ingredients.keySet());
    }

    public void setFragment(EmenuAddIngredientsListener addedListener) {
        ingredientsListener = addedListener;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    @Override
    public HashMap<IngredientGroupsItem, List<Ingredient>> getIngredients() {
        return ingredientsMap;
    }

    @Override
    public List<IngredientGroupsItem> getGroups() {
        return groups;
    }

    @OnClick(R.id.next)
    public void next() {
        // The cart item is recalculated from the chosen ingredients before the listener receives
        // it; dismissAllowingStateLoss closes the dialog even after the host's state is saved.
        PBLEmenuUtils.calculateCartItem(cartItem);
        ingredientsListener.onIngredientsAdded(cartItem);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.cancel)
    public void close() {
        // A choice that still passes validation stays on the cart item even on cancel; only an
        // invalid one is replaced by the snapshot from onCreate.
        if (!PBLEmenuUtils.validateIngredientsForCartItem(cartItem))
            cartItem.setIngredients(originalIngredients);
        dismissAllowingStateLoss();
    }

    @Override
    public void validateIngredients() {
        // If valid, next gets the call-to-action background and accepts clicks. If invalid, it
        // gets the plain background and ignores clicks, so next() can't run.
        if (PBLEmenuUtils.validateIngredientsForCartItem(cartItem)) {
            PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
            next.setClickable(true);
        } else {
            PBLEmenuDisplayUtils.changeBackground(next, getBistroActivity());
            next.setClickable(false);
        }
    }
}
