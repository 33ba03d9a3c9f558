/*
 * Handles taps on menu recycler rows and paging between item detail screens. On a categories
 * fragment a tap opens the items list for that category. On other fragments it looks up the tapped
 * item and either adds a single-size item straight to the cart or opens its detail fragment. The
 * detail fragments get this object as their change listener together with their list position,
 * which showNext and showPrev use to step one item through the same items adapter.
 */
package org.velterix.galmelor.adapters.emenu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.emenu.AbstractEmenuFragment;
import org.velterix.galmelor.fragments.emenu.EmenuCategoriesFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemDetailsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemSetDetailsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSearchFragment;
import org.velterix.galmelor.interfaces.EmenuItemsListener;
import org.velterix.galmelor.interfaces.emenu.OnItemChangeListener;

class RecyclerOnClickListener implements View.OnClickListener, OnItemChangeListener {

    /**
     * The row is picked by this holder's adapter position, read at click time rather than stored.
     */
    public RecyclerView.ViewHolder viewHolder;
    public AbstractEmenuFragment fragment;

    public RecyclerOnClickListener(AbstractEmenuFragment abstractEmenuFragment, RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        this.fragment = abstractEmenuFragment;
    }

    /**
     * Plain items open the item details fragment and anything else opens the item set details
     * fragment; both get the object under the same bundle key. With animate the fragment is
     * injected as a new screen; otherwise it goes to refreshEmenuItemDetailsFragment with left,
     * which is true only from showPrev.
     */
    public final void showItemDetails(ItemWithSizeObject object, int position, boolean animate, boolean left) {
        if (object.isItem()) {
            final EmenuItemDetailsFragment detailsFragment = new EmenuItemDetailsFragment();
            Bundle args = new Bundle();
            args.putSerializable("bundle_main_activity_item", object);
            detailsFragment.setArguments(args);
            detailsFragment.setChangeListener(this);
            detailsFragment.setPosition(position);

            if (animate)
                fragment.getBistroActivity().injectEmenuFragment(detailsFragment, false);
            else
                fragment.getBistroActivity().refreshEmenuItemDetailsFragment(detailsFragment, left);
        } else {
            final EmenuItemSetDetailsFragment itemSetFragment = new EmenuItemSetDetailsFragment();
            Bundle args = new Bundle();
            args.putSerializable("bundle_main_activity_item", object);
            itemSetFragment.setArguments(args);
            itemSetFragment.setChangeListener(this);
            itemSetFragment.setPosition(position);

            if (animate)
                fragment.getBistroActivity().injectEmenuFragment(itemSetFragment, false);
            else
                fragment.getBistroActivity().refreshEmenuItemDetailsFragment(itemSetFragment, left);
        }
    }

    @Override
    public EmenuItemsListener getFragment() {
        // Returns null when the host fragment does not implement EmenuItemsListener.
        if (fragment instanceof EmenuItemsListener) return (EmenuItemsListener) fragment;
        return null;
    }

    @Override
    public void onClick(View v) {
        if (fragment instanceof EmenuCategoriesFragment) {
            // The local fragment declared below shadows the field, so this.fragment is the one
            // that refers to the categories fragment.
            String category = ((EmenuCategoriesFragment) fragment).getCategory(viewHolder.getAdapterPosition());

            final Fragment fragment = new EmenuItemsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_current_selected_category", category);
            bundle.putSerializable("bundle_current_menu_fragment", ((EmenuCategoriesFragment) this.fragment).getMenu());
            fragment.setArguments(bundle);
            this.fragment.getBistroActivity().injectEmenuFragment(fragment, false);
        } else {
            // Every host that is not a categories fragment is cast to EmenuItemsListener, so it
            // must implement that interface.
            ItemWithSizeObject object = ((EmenuItemsListener) fragment).getItemsAdapter().getItems().get(viewHolder.getAdapterPosition());
            // A quick add is tried only for a tap on the image button of a plain Item; other views
            // and item sets open the details.
            if (v instanceof ImageView) {
                if (object.getItem() instanceof Item) {
                    ((Item) object.getItem()).refresh();

                    // The item, then its category and tax, are refreshed first; the category and
                    // tax only when present.
                    final Category category = ((Item) object.getItem()).getCategory();
                    if (category != null) category.refresh();

                    final Tax tax = ((Item) object.getItem()).getTax();
                    if (tax != null) tax.refresh();

                    // Several sizes need a choice, so the details open. Exactly one size is added
                    // directly with quantity 1.0 when its ingredients validate, and otherwise the
                    // details open so they can be chosen. With no sizes the tap does nothing.
                    if (object.getSizes().size() > 1) {
                        showItemDetails(object, viewHolder.getAdapterPosition(), true, false);
                    } else if (object.getSizes().size() == 1) {
                        MealSize mealSize = object.getSizes().iterator().next();
                        mealSize.refresh();
                        CartItem cartItem = PBLEmenuUtils.createItem((Item) object.getItem(), mealSize, 1.0);

                        if (PBLEmenuUtils.validateIngredientsForCartItem(cartItem)) {
                            PBLEmenuUtils.addCartItem(fragment.getBistroActivity().getCart(), cartItem);
                            fragment.getBistroActivity().refreshCart();
                            fragment.showToast(R.string.recommendations_item_added, Toast.LENGTH_SHORT);
                        } else {
                            showItemDetails(object, viewHolder.getAdapterPosition(), true, false);
                        }
                    }
                } else {
                    showItemDetails(object, viewHolder.getAdapterPosition(), true, false);
                }
            } else {
                showItemDetails(object, viewHolder.getAdapterPosition(), true, false);
            }
        }
    }

    @Override
    public void showNext(int actualPosition) {
        // Paging works only from the items and search fragments.
        if (fragment instanceof EmenuItemsFragment || fragment instanceof EmenuSearchFragment) {
            // Checks that the next index is in range. With 5 items, position 3 opens index 4;
            // position 4 gives 5, which is not below 5, so nothing happens.
            if (actualPosition + 1 > -1
                    && actualPosition + 1 < ((EmenuItemsListener) fragment).getItemsAdapter().getItemCount()) {
                showItemDetails(((EmenuItemsListener) fragment).getItemsAdapter().getItems().get(
                        actualPosition + 1), actualPosition + 1, false, false);
            }
        }
    }

    @Override
    public void showPrev(int actualPosition) {
        if (fragment instanceof EmenuItemsFragment || fragment instanceof EmenuSearchFragment) {
            // Position 0 gives -1, which fails the first test, so the first item has no previous
            // one.
            if (actualPosition - 1 > -1
                    && actualPosition - 1 < ((EmenuItemsListener) fragment).getItemsAdapter().getItemCount()) {
                showItemDetails(((EmenuItemsListener) fragment).getItemsAdapter().getItems().get(
                        actualPosition - 1), actualPosition - 1, false, true);
            }
        }
    }
}
