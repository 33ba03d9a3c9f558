/*
 * Guides the user through an item set one group at a time, in the order of the groups loaded in
 * onCreate, and builds one cart member per group. Picking an item and pressing next starts an
 * ingredient lookup. onGroupsLoaded then either records the member or opens an ingredients dialog,
 * which reports back through onIngredientsAdded; both paths end in advanceSelection.
 * lastSelectedGroup is the shared cursor: the next group shown is the one after it. When no group
 * follows, the members are attached to cartItem, the cart is recalculated and a summary dialog
 * opens. Its onItemAdded callback notifies the listener and closes this dialog.
 */
package org.velterix.galmelor.fragments.emenu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.ItemSetAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;

public class EmenuSetDialogFragment extends AbstractEmenuDialogFragment implements ItemSetAdapter.OnItemSetAdapterListener,
    EmenuSummaryDialogFragment.EmenuAddCartListener, CustomizeOrderItemIngredientsTask.OnGetCartItemIngredientsTaskListener,
    EmenuAddIngredientsListener {

    @BindView(R.id.layout)
    View background;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.title_label)
    TextView title;
    @BindView(R.id.close_button)
    ImageView closeButton;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.divider2)
    View divider2;
    /**
     * Must be set before onCreate runs, because onCreate loads the groups from it.
     */
    public ItemSet itemSet;
    public CartItem cartItem;
    public EmenuSetListener listener;
    /**
     * Raw list of ItemSetGroup; its index order fixes the order of the steps and of the members
     * attached to the set.
     */
    public List itemSetGroups;
    public ItemSetAdapter adapter;
    /**
     * Last child dialog shown, kept so the same kind of dialog is not opened twice while it is
     * still added.
     */
    public BistroDialogFragment dialog;
    /**
     * Null means the first group comes next. Otherwise getItemSetGroupItems shows the group after
     * this one, and next() accepts only a selection from this group.
     */
    public ItemSetGroup lastSelectedGroup;
    /**
     * Member being built for the current selection; it is handed to the ingredients dialog.
     */
    public CartItem currentMember;
    /**
     * One member per group, so choosing again in a group replaces that group's member. The set is
     * complete only when its size equals the number of groups.
     */
    public HashMap<ItemSetGroup, CartItem> itemSetMembers = new HashMap<>();


    public interface EmenuSetListener {
        void onSetCompleted(CartItem cartItem);
    }

    /**
     * State is placed in fields rather than an arguments bundle, so it does not survive the
     * fragment being recreated.
     */
    public static EmenuSetDialogFragment newInstance(EmenuSetListener listener, CartItem item, ItemSet set) {
        EmenuSetDialogFragment fragment = new EmenuSetDialogFragment();
        fragment.setItemSet(set);
        fragment.setCartItem(item);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BistroDialogFragment.STYLE_NO_TITLE, R.style.EmenuDialogStyle);
        itemSetGroups = PBLDbUtils.getItemSetGroups(itemSet);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_set, container, false);
        ButterKnife.bind(this, view);
        // A dialog recreated by the system has lost its set and listener, so it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return view;
        }

        // Without a window, styling and adapter creation are skipped and the bare view is
        // returned.
        if (getDialog().getWindow() == null) {
            return view;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
        // getItemSetGroupItems also sets the title; on first show lastSelectedGroup is null, so
        // the first group is listed. With no groups it passes null.
        adapter = new ItemSetAdapter(getBistroActivity(), getItemSetGroupItems(), this);
        listView.setAdapter(adapter);
        title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        next.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        next.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
        cancel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(cancel, getBistroActivity());

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same image.
        closeButton.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getMainColor(getBistroActivity()), PorterDuff.Mode.SRC_ATOP);

        Drawable divider = listView.getDivider();
        if (divider != null) {
            // The cast only works when the list divider is a ColorDrawable; mutating first keeps
            // the colour change local to this list.
            ColorDrawable background = (ColorDrawable)divider.mutate();
            background.setColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        }

        this.divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        this.divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        return view;
    }

    @OnClick(R.id.next)
    public void next() {

        // A selection whose group differs from lastSelectedGroup gets the same toast as no
        // selection at all.
        if (adapter.getSelectedItemSetGroupItem() == null || !lastSelectedGroup.equals(adapter.getSelectedItemSetGroupItem().getItemSetGroup())) {
            showToast(R.string.sets_select_one_product_from_group, 0);
            return;
        }
        // Starts the asynchronous ingredient lookup; the flow continues in onGroupsLoaded.
        customizeItem(adapter.getSelectedItemSetGroupItem().getItem(), adapter.getSelectedItemSetGroupItem().getMealSize());
    }

    // Goes back to the previous group; closes the dialog when there is none or it has no items.
    @OnClick(R.id.cancel)
    public void back() {
        // isFirst also holds for a group missing from the list, because indexOf gives -1.
        if (lastSelectedGroup == null || isFirst(lastSelectedGroup)) {
            dismissAllowingStateLoss();
            return;
        }
        ItemSetGroup group = getPrevious(lastSelectedGroup);
        List<ItemSetGroupItem> items = PBLDbUtils.getItemsInItemSetGroup(group);
        adapter.clear();
        title.setText(group.getName());
        // If the previous group has no items, the dialog closes instead of showing an empty list.
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
            return;
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.close_button)
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void setLastSelectedGroup(ItemSetGroup group) {
        this.lastSelectedGroup = group;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the view's teardown from
        // dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // Steps the cursor back one group so a rebuilt view shows the same group again. For groups
        // [A, B, C] with B last, the cursor becomes A and the rebuild lists B; from A it becomes
        // null, which also lists A.
        if (lastSelectedGroup != null) {
            if (isFirst(lastSelectedGroup)) {
                lastSelectedGroup = null;
            } else {
                lastSelectedGroup = getPrevious(lastSelectedGroup);
            }
        }
        super.onDestroyView();
    }

    private boolean isFirst(ItemSetGroup group) {
        // A null group is never treated as first.
        return group != null && itemSetGroups.indexOf(group) <= 0;
    }

    /**
     * Returns null for null, for the first group and for a group not in the list.
     */
    private ItemSetGroup getPrevious(ItemSetGroup group) {
        if (group != null) {
            int index = itemSetGroups.indexOf(group);
            if (index > 0) {
                return (ItemSetGroup)itemSetGroups.get(index - 1);
            }
        }
        return null;
    }

    /**
     * Null means there is no further group, or the cursor is unknown. With three groups and the
     * cursor at index 2, the check 2 < 2 fails and null is returned, which advanceSelection treats
     * as the end of the set. The title changes only when a list is returned.
     */
    public List<ItemSetGroupItem> getItemSetGroupItems() {
        if (itemSetGroups.isEmpty()) {
            return null;
        }
        if (lastSelectedGroup == null) {
            title.setText(((ItemSetGroup)itemSetGroups.get(0)).getName());
            return PBLDbUtils.getItemsInItemSetGroup((ItemSetGroup)itemSetGroups.get(0));
        }
        int index = itemSetGroups.indexOf(lastSelectedGroup);
        if (index >= 0 && index < itemSetGroups.size() - 1) {
            ItemSetGroup item = (ItemSetGroup)itemSetGroups.get(index + 1);
            title.setText(item.getName());
            return PBLDbUtils.getItemsInItemSetGroup(item);
        }
        return null;
    }

    // Shows the next group's items, or adds the finished set to the cart once every group has a member.
    public final void advanceSelection() {
        List<ItemSetGroupItem> items = getItemSetGroupItems();
        if (items != null) {
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
            // A group with a single item has it preselected, so the user can press next at once.
            if (items.size() == 1) {
                adapter.selectItem(items.get(0));
            }
        } else {
            // For example, with 3 groups but only 2 members the set is not added and the method
            // stops.
            if (itemSetMembers.size() != itemSetGroups.size()) {
                showToast(R.string.sets_was_not_added, 0);
                return;
            }
            // Iterating the group list, not the map, attaches the members in group order.
            for (Object item : itemSetGroups) {
                CartItem member = itemSetMembers.get(item);
                PBLEmenuUtils.addSetMember(cartItem, member);
            }
            addSetToCart();
        }
    }

    @Override
    public void onGroupsLoaded(Item item, MealSize mealSize, final HashMap<IngredientGroupsItem, List<Ingredient>> groups) {
        // If this group already holds a member for the same item, it is reused so earlier
        // ingredient choices are kept.
        currentMember = itemSetMembers.get(lastSelectedGroup);
        if (currentMember == null || !currentMember.getItem().equals(item)) {
            // Member price is the selection's price change plus the group price: 0.50 + 2.00 gives
            // 2.50.
            currentMember = PBLEmenuUtils.createMember(item, mealSize, adapter.getSelectedItemSetGroupItem().getPriceChange() + adapter.getSelectedItemSetGroupItem().getItemSetGroup().getPrice(), adapter.getSelectedItemSetGroupItem().getItemSetGroup(), 1);
        }
        // When there are ingredient groups, the member is stored later, in onIngredientsAdded.
        if (!groups.isEmpty()) {
            showIngredientsDialog(groups);
        } else {
            getItemSetMembers().put(currentMember.getItemSetGroup(), currentMember);
            advanceSelection();
        }
    }

    public final void customizeItem(final Item item, final MealSize mealSize) {
        // Runs on the executor shared with EmenuItemDetailsFragment; the task reports back through
        // onGroupsLoaded.
        EmenuItemDetailsFragment.ingredientsExecutor.execute(new CustomizeOrderItemIngredientsTask(this,
                item,
                mealSize));
    }

    public final void showIngredientsDialog(HashMap<IngredientGroupsItem, List<Ingredient>> groups) {
        if (dialog instanceof EmenuAddMultipleIngredientsDialogFragment && dialog.isAdded()) {
            return;
        }
        dialog = EmenuAddMultipleIngredientsDialogFragment.newInstance(this, currentMember, groups);
        dialog.show(getFragmentManager(), EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName());
    }

    @Override
    public void onIngredientsAdded(CartItem cartItem) {
        // Keyed by the member's own group, which createMember took from the selection.
        getItemSetMembers().put(cartItem.getItemSetGroup(), cartItem);
        advanceSelection();
    }

    @Override
    public HashMap<ItemSetGroup, CartItem> getItemSetMembers() {
        return itemSetMembers;
    }

    public final void addSetToCart() {
        // Totals are recalculated after the set is added and before the activity redraws the cart.
        PBLEmenuUtils.addCartItem(getCart(), cartItem);
        PBLEmenuUtils.calculateCart(getCart());
        getBistroActivity().refreshCart();
        if (dialog instanceof EmenuSummaryDialogFragment && dialog.isAdded()) {
            return;
        }
        dialog = EmenuSummaryDialogFragment.newInstance(this, Collections.singletonList(cartItem));
        dialog.show(getFragmentManager(), EmenuSummaryDialogFragment.class.getSimpleName());
    }

    public void setItemSet(ItemSet item) {
        itemSet = item;
    }

    public void setCartItem(CartItem item) {
        cartItem = item;
    }

    public void setListener(EmenuSetListener listener) {
        this.listener = listener;
    }

    public CartItem getCartItem() {
        return cartItem;
    }

    @Override
    public Cart getCart() {
        return getBistroActivity().getCart();
    }

    @Override
    public void onItemAdded() {
        // Reached only after the summary dialog reports the item added; the listener receives the
        // finished set.
        listener.onSetCompleted(cartItem);
        dismissAllowingStateLoss();
    }

    /**
     * Cancelling the summary does nothing here, so this dialog stays open.
     */
    @Override
    public void onCancel() {

    }
}
