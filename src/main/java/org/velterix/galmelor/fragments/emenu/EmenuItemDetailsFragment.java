/*
 * Shows one menu item, with its image, category, description and one price line per size, and
 * drives adding it to the cart through a chain of dialogs and background tasks. The add button
 * picks a size, then ingredient customization runs on a shared executor and calls back with the
 * ingredient groups, which open an ingredients dialog when there are any. For a split item, the
 * parts are gathered one pizza at a time as members of cartItem until their count equals
 * splitCount. Promotions and recommendations are loaded next, and the summary step finally puts
 * cartItem into the activity's cart. The dialog shown last is kept in dialogFragment, so a dialog
 * of the same type is not opened twice, and the prev/next arrows hand position to changeListener.
 */
package org.velterix.galmelor.fragments.emenu;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.OnGetPromosAndRecommendationsListener;
import org.velterix.galmelor.interfaces.OnLoadPizzasAsyncTaskListener;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.interfaces.emenu.OnItemChangeListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.GetPromosAndRecommendationsTask;
import org.velterix.galmelor.tasks.LoadPizzasAsyncTask;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

public class EmenuItemDetailsFragment extends AbstractEmenuFragment implements CustomizeOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener,
        EmenuAddIngredientsListener, EmenuSizesDialogFragment.EmenuSizeListener, OnGetPromosAndRecommendationsListener, EmenuSummaryDialogFragment.EmenuAddCartListener,
        EmenuPromotionsDialogFragment.EmenuPromotionsListener, OnLoadPizzasAsyncTaskListener, EmenuPizzaDialogFragment.EmenuPizzaListener {
    /**
     * Static and single-threaded, so customization tasks from every instance of this fragment run
     * one at a time, in submission order.
     */
    public final static ExecutorService ingredientsExecutor = Executors.newSingleThreadExecutor();
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.category_name) TextView categoryName;
    @BindView(R.id.item_name) TextView textItemName;
    @BindView(R.id.settings_return) TextView textViewReturn;
    @BindView(R.id.add_button) TextView textAdd;
    @BindView(R.id.container) LinearLayout container;
    @BindView(R.id.emenu_header) View header;
    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.background_image) ImageView background;
    @BindView(R.id.return_arrow) ImageView arrow;
    @BindView(R.id.item_description) TextView textItemDescription;
    @BindView(R.id.prev) LinearLayout prev;
    @BindView(R.id.prev_arrow) ImageView prevArrow;
    @BindView(R.id.prev_text) TextView prevText;
    @BindView(R.id.next) LinearLayout next;
    @BindView(R.id.next_arrow) ImageView nextArrow;
    @BindView(R.id.next_text) TextView nextText;

    /**
     * The item on screen; it is set by restoreState and then by handleItem.
     */
    public ItemWithSizeObject itemWithSize;
    /**
     * The cart line being built. It is created by restoreState, and the size, ingredient and
     * member callbacks below mutate it until the summary step adds it to the cart.
     */
    public CartItem cartItem;
    /**
     * The dialog shown last; each show method checks it to avoid opening a second dialog of the
     * same type.
     */
    public BistroDialogFragment dialogFragment;
    public OnItemChangeListener changeListener;
    public int position;
    /**
     * Kept from onCreateView because populateSizeLines inflates its rows with it.
     */
    public LayoutInflater inflater;
    /**
     * Number of parts the item is split into, where 1 means no split; it is compared with the
     * member count of cartItem.
     */
    public int splitCount;

    public LoadPizzasAsyncTask pizzasTask;
    public GetPromosAndRecommendationsTask promosTask;

    public final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sorts the sizes in place, so index 0 is the first size in MealSize's natural order.
            List<MealSize> mealSizes = itemWithSize.getSizes();
            Collections.sort(mealSizes);
            // A single non-pizza size needs no size dialog
            if (mealSizes.size() == 1 && !itemWithSize.isPizza()) {
                customizeItem(cartItem, (Item) itemWithSize.getItem(), mealSizes.get(0));
            } else {
                showSizesDialog(mealSizes);
            }
        }
    };

    /**
     * Empty body; it is called after every recalculation of cartItem in this class.
     */
    public void refresh() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emenu_item_details, container, false);
        // The inflater has to be stored before handleItem runs, because handleItem inflates the
        // size rows through it.
        this.inflater = inflater;
        ButterKnife.bind(this, view);
        prepareViews(textViewReturn, arrow, scrollView, prevArrow, prevText, nextArrow, nextText);
        PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());
        header.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));

        textItemDescription.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.description));
        textItemDescription.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.description));
        textAdd.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.cta));
        textAdd.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.cta));
        textItemName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.item_name_detail));
        textItemName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.item_name_detail));
        categoryName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
        categoryName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));
        PBLEmenuDisplayUtils.changeBackgroundCTA(textAdd, getBistroActivity());

        // A saved state holds only the cart item keys, so a recreated fragment takes the else
        // branch of restoreState, while a fresh one builds a new cart item from the item in its
        // arguments.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);

        // The button is hidden only when ordering is off and simple access is off as well;
        // INVISIBLE keeps the space it takes in the layout.
        if (!PBLEmenuUtils.checkEmenuOption(EmenuOption.order) && !getBistroActivity().isSimpleAccess()) {
            textAdd.setVisibility(View.INVISIBLE);
        } else {
            textAdd.setOnClickListener(addClickListener);
        }

        // The arrow listeners are bound 750 ms later through the activity handler, so until then a
        // tap on prev or next does nothing.
        getBistroActivity().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindNavigationListeners();
            }
        }, 750);

        // Relies on restoreState having set itemWithSize, since handleItem dereferences it
        // straight away.
        handleItem(itemWithSize);

        // A fragment recreated by the system has lost its change listener, so it offers no arrows.
        if (position == 0 || changeListener == null) {
            prev.setVisibility(View.INVISIBLE);
        } else {
            prev.setVisibility(View.VISIBLE);
        }

        // && binds tighter than ||, so next is hidden when there is no listener, or when the list
        // fragment exists and position is its last index; with 5 items, position 4 hides it. When
        // the listener has no fragment, next stays visible.
        if (changeListener == null || changeListener.getFragment() != null && position == changeListener.getFragment().getItemsAdapter().getItemCount() - 1) {
            next.setVisibility(View.INVISIBLE);
        } else {
            next.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public final void bindNavigationListeners() {
        prev.setOnClickListener(view -> onPrevClicked(view));
        next.setOnClickListener(view -> onNextClicked(view));
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from any pending pizza or promotion task before it is destroyed.
        if (pizzasTask != null) pizzasTask.unsubscribe();
        if (promosTask != null) promosTask.unsubscribe();
        super.onDestroy();
    }

    private void onPrevClicked(View view) {
        changeListener.showPrev(position);
    }

    private void onNextClicked(View view) {
        changeListener.showNext(position);
    }

    public final void showPizzaDialog(List<Item> pizzas) {
        // An empty list shows an error toast instead of a dialog, and only while the fragment is
        // still added.
        if (!pizzas.isEmpty()) {
            // Opens a new dialog unless the current one is this same type and still attached; a
            // dialog of another type does not block it.
            if (!(dialogFragment instanceof EmenuPizzaDialogFragment) || !dialogFragment.isAdded()) {
                dialogFragment = EmenuPizzaDialogFragment.newInstance(this, cartItem, pizzas);
                dialogFragment.show(getFragmentManager(), EmenuPizzaDialogFragment.class.getSimpleName());
            }
        } else if (isAdded()) {
            showToast(R.string.bistro_error_split_order_item, 2);
        }
    }

    public final void showPromotionsDialog(List<PromoContainer> promos) {
        if (!(dialogFragment instanceof EmenuPromotionsDialogFragment) || !dialogFragment.isAdded()) {
            dialogFragment = EmenuPromotionsDialogFragment.newInstance(this, cartItem, promos);
            dialogFragment.show(getFragmentManager(), EmenuPromotionsDialogFragment.class.getSimpleName());
        }
    }

    public final void showSizesDialog(List<MealSize> sizes) {
        if (!(dialogFragment instanceof EmenuSizesDialogFragment) || !dialogFragment.isAdded()) {
            dialogFragment = EmenuSizesDialogFragment.newInstance(this, cartItem, sizes);
            dialogFragment.show(getFragmentManager(), EmenuSizesDialogFragment.class.getSimpleName());
        }
    }

    public final void showSummaryDialog(List<CartItem> cartItems) {
        if (getBistroActivity() != null) {
            // The cart is changed and recalculated before the summary opens, and this happens even
            // when a summary dialog is already showing.
            PBLEmenuUtils.addCartItem(getBistroActivity().getCart(), cartItem);
            PBLEmenuUtils.calculateCart(getBistroActivity().getCart());

            // cartItem is appended after any items chosen from the promotions, so the summary
            // lists it last.
            cartItems.add(cartItem);

            getBistroActivity().refreshCart();

            if (!(dialogFragment instanceof EmenuSummaryDialogFragment) || !dialogFragment.isAdded()) {
                dialogFragment = EmenuSummaryDialogFragment.newInstance(this, cartItems);
                dialogFragment.show(getFragmentManager(), EmenuSummaryDialogFragment.class.getSimpleName());
            }
        }
    }

    @Override
    @NonNull
    public Cart getCart() {
        return getBistroActivity().getCart();
    }

    public ItemWithSizeObject getItem() {
        return itemWithSize;
    }

    public void handleItem(ItemWithSizeObject object) {
        itemWithSize = object;

        // The price and currency spans built below are not assigned to any view; the price text
        // shown comes from the size rows.
        PBLDisplayUtils.displayImage(object.getImagePath(), image, ImageType.EMENU_ITEM_BIG, getApp());
        String priceValue = String.format(Locale.getDefault(), "%.2f ", object.getSmallestPrice());

        SpannableString spannableString = new SpannableString(priceValue);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString currencyValue = new SpannableString(getApp().getLocationCurrency());
        currencyValue.setSpan(new RelativeSizeSpan(0.7f), 0, currencyValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textItemName.setText(object.getName());

        // The category name is shown only for an Item that has a category, and the category is
        // refreshed before its name is read.
        if (object.getItem() instanceof Item && ((Item) object.getItem()).getCategory() != null) {
            ((Item) object.getItem()).getCategory().refresh();
            categoryName.setText(((Item) object.getItem()).getCategory().getName());
        }

        // When there is no description, the text from the layout is left as it is.
        if (object.hasDescription())
            textItemDescription.setText(object.getDescription());

        populateSizeLines();

        // A tap on the image passes its path to createDialogWithItemImage.
        image.setOnClickListener(view -> onImageClicked(object, view));
    }

    /**
     * Each call appends one row per size to container without clearing it, and handleItem is its
     * only caller here.
     */
    public final void populateSizeLines() {
        View sizeLine;
        List<MealSize> list = itemWithSize.getSizes();
        // Sorts the shared size list in place, so the rows follow MealSize's natural order, the
        // same order addClickListener and restoreState use.
        Collections.sort(list);
        SpannableStringBuilder builder;
        for (MealSize size : list) {
            // Inflated without a parent; addView attaches the row at the end of the loop.
            sizeLine = inflater.inflate(R.layout.emenu_size_line, null);
            ((TextView) sizeLine.findViewById(R.id.size_name)).setText(size.getSize());

            SpannableString currencyValue = new SpannableString(getApp().getLocationCurrency());
            currencyValue.setSpan(new RelativeSizeSpan(0.7f), 0, currencyValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder = new SpannableStringBuilder();
            // The price is formatted with two decimals in the default locale, then followed by the
            // currency at 0.7 size: 12.5 in a comma locale gives "12,50 " and then the currency.
            builder.append(String.format(Locale.getDefault(), "%.2f ", size.getPrice())).append(currencyValue);

            ((TextView) sizeLine.findViewById(R.id.size_price)).setText(builder);
            ((TextView) sizeLine.findViewById(R.id.size_name)).setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.price_detail));
            ((TextView) sizeLine.findViewById(R.id.size_name)).setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.price_detail));
            ((TextView) sizeLine.findViewById(R.id.size_price)).setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.price_detail));
            ((TextView) sizeLine.findViewById(R.id.size_price)).setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.price_detail));
            ((TextView) sizeLine.findViewById(R.id.size_dash)).setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.price_detail));

            container.addView(sizeLine);
        }
    }

    @Override
    public void onCancel() {
        // Undoes the customization: no split, no members, no chosen ingredients, and only the
        // predefined ingredients of the current size when one is set.
        splitCount = 1;
        cartItem.setMembers(new ArrayList<>());
        cartItem.setIngredients(new ArrayList<>());
        if (cartItem.getSize() != null) {
            cartItem.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(cartItem.getSize(), true, null, null));
        }
    }

    @Override
    public void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> data, CartItem cartItem) {
        handleIngredientGroups(cartItem, data);
    }

    /**
     * cartItem here can be a split member built in onPizzaSelected, not this.cartItem, so the
     * checks on members always use this.cartItem.
     */
    public final void handleIngredientGroups(CartItem cartItem, HashMap<IngredientGroupsItem, List<Ingredient>> data) {
        if (splitCount > 1) {
            if (data.isEmpty()) {
                // With no groups to choose, a split part either completes the item, when all parts
                // are present, or is recorded as added through onIngredientsAdded.
                if (splitCount == this.cartItem.getMembers().size()) {
                    PBLEmenuUtils.calculateCartItem(this.cartItem);
                    refresh();
                    loadPromosAndRecommendations(this.cartItem.getSize());
                } else {
                    onIngredientsAdded(cartItem);
                }
            } else {
                // Split or not, non-empty groups always open the ingredients dialog first.
                showAddMultipleIngredientsDialog(cartItem, data);
            }
        } else {
            if (data.isEmpty()) {
                loadPromosAndRecommendations(cartItem.getSize());
            } else {
                showAddMultipleIngredientsDialog(cartItem, data);
            }
        }
    }

    public final void showAddMultipleIngredientsDialog(CartItem cartItem, HashMap<IngredientGroupsItem, List<Ingredient>> data) {
        if (!(dialogFragment instanceof EmenuAddMultipleIngredientsDialogFragment) || !dialogFragment.isAdded()) {
            dialogFragment = EmenuAddMultipleIngredientsDialogFragment.newInstance(this, cartItem, data);
            dialogFragment.show(getFragmentManager(), EmenuAddMultipleIngredientsDialogFragment.class.getSimpleName());
        }
    }

    /**
     * With splitCount 2, the first call moves the collected ingredients into member 1, and a count
     * of 1 loads pizzas; the chosen pizza comes back here as member 2, and the count of 2 then
     * finishes the item and loads promotions.
     */
    @Override
    public void onIngredientsAdded(CartItem cartItem) {
        if (splitCount > 1) {
            // First part of a split item: move the ingredients collected so far into its first member
            if (this.cartItem.getMembers().size() == 0) {
                // The first member reuses this.cartItem's own item, size, quantity and
                // ingredients, with this.cartItem as its parent.
                CartItem children = PBLEmenuUtils.createPizzaItem(this.cartItem.getItem(), this.cartItem.getSize(),this.cartItem.getQuantity(), this.cartItem.getIngredients(), this.cartItem, false);
                children.setQuantity(PBLUtils.roundUp(this.cartItem.getQuantity() / splitCount));
                this.cartItem.getMembers().add(children);
                // Clears the parent's ingredients once they have moved into the first member.
                this.cartItem.setIngredients(new ArrayList<>());
            } else {
                // Later members get round(quantity / splitCount), while the first gets roundUp of
                // the same value.
                cartItem.setQuantity(PBLUtils.round(this.cartItem.getQuantity() / splitCount));
                this.cartItem.getMembers().add(cartItem);
            }
            // All parts chosen: finish the item, otherwise let the user pick the next pizza
            if (splitCount == this.cartItem.getMembers().size()) {
                PBLEmenuUtils.calculateCartItem(this.cartItem);
                refresh();
                loadPromosAndRecommendations(this.cartItem.getSize());
            } else {
                loadPizzas(this.cartItem.getSize());
            }
        } else {
            loadPromosAndRecommendations(cartItem.getSize());
        }
    }

    @Override
    public void onItemAdded() {
        // Leaves this screen once the item has been added.
        getBistroActivity().returnToPreviousFragment();
    }

    @Override
    public void onSizeSelected(int splitCount) {
        // Reads the size from cartItem, which was handed to the sizes dialog, and recalculates
        // before customizing with that size.
        PBLEmenuUtils.calculateCartItem(cartItem);
        refresh();
        customizeItem(cartItem, (Item) itemWithSize.getItem(), cartItem.getSize());
        // splitCount is assigned after the customization task has been queued.
        this.splitCount = splitCount;
    }

    @Override
    public void onPizzasLoaded(List<Item> pizzas) {
        showPizzaDialog(pizzas);
    }

    @Override
    public void onPizzaSelected(Item selectedPizza) {
        // The pizza is reloaded and its meal sizes fixed, and then the size that matches the
        // parent's meal size type is taken for the new member.
        Item pizza = PBLDbUtils.refreshItem(selectedPizza);
        pizza.fixMealSize();
        // The member starts with the parent's quantity, no ingredients and the parent link, and it
        // comes back through onGroupsLoaded as a customized part.
        CartItem child = PBLEmenuUtils.createPizzaItem(pizza, pizza.getMealSizeByType(cartItem.getSize().getMealSizeType()), cartItem.getQuantity(), new ArrayList<>(), cartItem, true);
        customizeItem(child, child.getItem(), child.getSize());
    }

    @Override
    public void onPromosAndRecommendationsLoaded(List<List<PromoContainer>> list) {
        List<PromoContainer> data = new ArrayList<>();

        // Only the first two lists are merged, the first before the second, and any further lists
        // are ignored.
        if (list.size() > 0) data.addAll(list.get(0));
        if (list.size() > 1) data.addAll(list.get(1));

        if (data.isEmpty()) {
            // With nothing to offer, the flow skips the promotions dialog and the summary starts
            // from an empty list.
            showSummaryDialog(new ArrayList<>());
        } else {
            showPromotionsDialog(data);
        }
    }

    @Override
    public void onPromotionAdded(List<CartItem> cartItems) {
        showSummaryDialog(cartItems);
    }

    public final void onImageClicked(ItemWithSizeObject object, View view) {
        createDialogWithItemImage(object.getImagePath());
    }

    public final void customizeItem(CartItem cartItem, Item item, MealSize size) {
        // The task is skipped when there is no activity or it has been destroyed; otherwise it is
        // queued on the shared executor.
        if (getBistroActivity() != null && !getBistroActivity().isDestroyed())
            ingredientsExecutor.execute(new CustomizeOrderItemIngredientsTask(EmenuItemDetailsFragment.this, cartItem, item, size));
    }

    public final void loadPizzas(MealSize mealSize) {
        if (getBistroActivity() != null && !getBistroActivity().isDestroyed() && isAdded()) {
            // Unsubscribes the previous task so that only the latest request calls back into this
            // fragment.
            if (pizzasTask != null) pizzasTask.unsubscribe();
            pizzasTask = new LoadPizzasAsyncTask(mealSize);
            pizzasTask.subscribe(this);
        }
    }

    public void setChangeListener(OnItemChangeListener listener) {
        changeListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public final void loadPromosAndRecommendations(MealSize cartItemSize) {
        if (getBistroActivity() != null && !getBistroActivity().isDestroyed() && isAdded()) {
            if (promosTask != null) promosTask.unsubscribe();
            // A missing table selects the preorder target; otherwise the table target is used.
            promosTask = new GetPromosAndRecommendationsTask(cartItemSize, getBistroActivity().getTable() == null ? Target.preorder : Target.table);
            promosTask.subscribe(this);
        }
    }

    @Override
    public int getRadioButtonId() {
        return R.id.menu;
    }

    /**
     * Handles two bundle forms: one with an item to show, which starts a fresh cart item, and one
     * with a saved cart item. A bundle with neither key leaves the fields unchanged.
     */
    public final void restoreState(Bundle bundle) {
        if (bundle.containsKey("bundle_main_activity_item")) {
            itemWithSize = (ItemWithSizeObject) bundle.getSerializable("bundle_main_activity_item");
            if (itemWithSize != null) {
                List<MealSize> sizes = itemWithSize.getSizes();
                Collections.sort(sizes);
                // Starts with the first sorted size at quantity 1.0; this needs at least one size.
                cartItem = PBLEmenuUtils.createItem((Item) itemWithSize.getItem(), sizes.get(0), 1.0);
            }
            splitCount = 1;
        } else {
            if (bundle.containsKey("bundle_cart_item_id")) {
                cartItem = (CartItem) bundle.getSerializable("bundle_cart_item_id");
                if (cartItem != null) {
                    // The item on screen is rebuilt from the cart item's own item and size.
                    itemWithSize = new ItemWithSizeObject(cartItem.getItem(), cartItem.getSize());
                }
                // getInt reads back the Integer that onSaveInstanceState stored with
                // putSerializable.
                splitCount = bundle.getInt("bundle_emenu_split_count");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the cart item keys are saved, so on recreation restoreState rebuilds itemWithSize
        // from cartItem and keeps the split count reached so far.
        outState.putSerializable("bundle_cart_item_id", cartItem);
        outState.putSerializable("bundle_emenu_split_count", splitCount);
        super.onSaveInstanceState(outState);
    }
}
