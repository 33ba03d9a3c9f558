/*
 * Shows a full-screen dialog where the customer picks a meal size for one cart item and, for pizza
 * items, how many ways to split it. `SizesAdapter` fills the list by calling back into `getSizes`,
 * `getCurrentMealSize` and `getCartItem`. A split row with minus and plus buttons keeps
 * `pizzaCount` between 1 and 4. Next passes that count to the `EmenuSizeListener` and closes the
 * dialog. State arrives only through `newInstance` and its setters, not through fragment
 * arguments. Views are bound by ButterKnife in `onCreateView`, and every view access happens after
 * that.
 */
package org.velterix.galmelor.fragments.emenu;

import android.graphics.Color;
import android.graphics.Typeface;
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

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.SizesAdapter;

public class EmenuSizesDialogFragment extends AbstractEmenuDialogFragment implements SizesAdapter.OnSizesAdapterListener {
    /**
     * A raw list holding the `MealSize` values given to `setSizes`; `getSizes` hands it back as
     * `List<MealSize>` through an unchecked conversion.
     */
    public List sizes;
    public CartItem cartItem;
    public EmenuSizeListener listener;
    /**
     * Split count shown in the pizza row: 1 means not split, the plus button raises it to at most
     * 4, and the minus button is hidden at 1, so the UI cannot take it lower.
     */
    public int pizzaCount = 1;

    public interface EmenuSizeListener {
        /**
         * Called from Next with the current `pizzaCount`, which stays 1 for non-pizza items
         * because their split row never gets click listeners.
         */
        void onSizeSelected(int selectedSplit);
    }

    @BindView(R.id.listView)
    ListView listView;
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
    @BindView(R.id.split_pizza_row)
    View pizzaSplitLayout;
    @BindView(R.id.split_name)
    TextView splitName;
    @BindView(R.id.decrease)
    ImageView decrease;
    @BindView(R.id.increase)
    ImageView increase;
    @BindView(R.id.split_count)
    TextView splitCountTextView;

    /**
     * Values are stored in plain fields, so they live only in this instance and are lost if the
     * system recreates the fragment; `onCreateView` handles that case.
     */
    public static EmenuSizesDialogFragment newInstance(EmenuSizeListener listener, CartItem cartItem, List<MealSize> sizes) {
        EmenuSizesDialogFragment emenuSizesDialogFragment = new EmenuSizesDialogFragment();
        emenuSizesDialogFragment.setSizes(sizes);
        emenuSizesDialogFragment.setCartItem(cartItem);
        emenuSizesDialogFragment.setListener(listener);
        return emenuSizesDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in `onCreate` so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_sizes, container, false);
        // Binding comes before the null check, so even the early-dismiss path returns a fully
        // inflated view.
        ButterKnife.bind(this, view);
        // A dialog recreated by the system has lost its cart item and listener, so it closes.
        if (cartItem == null || listener == null) {
            dismissAllowingStateLoss();
            return view;
        }
        // All styling and the adapter sit inside this check; if the window is null, the view is
        // returned unstyled and with no adapter.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
            // Passing this fragment as the adapter listener is how the list reads the sizes and
            // the item's current size.
            listView.setAdapter(new SizesAdapter(getBistroActivity(), this));
            title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
            title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
            cancel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
            cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
            PBLEmenuDisplayUtils.changeBackground(cancel, getBistroActivity());
            next.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            next.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
            // `FLAG_FULLSCREEN` hides the status bar, so together with the `MATCH_PARENT` layout
            // the dialog covers the whole screen.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Drawable dividerShape = listView.getDivider();
            // `mutate()` gives this list its own copy of the divider drawable, so recolouring it
            // does not change other lists that share the same resource.
            if (dividerShape != null) {
                ((ColorDrawable) dividerShape.mutate()).setColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            }
            divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            // The split row is shown and wired only for pizza items; for other items its
            // visibility is left as the layout defines it.
            if (cartItem.getItem() != null && cartItem.getItem().isPizza()) {
                pizzaSplitLayout.setVisibility(View.VISIBLE);
                pizzaSplitLayout.setBackgroundColor(PBLEmenuDisplayUtils.getRecordSelected(getBistroActivity()));
                // Draws the row for the starting count (1) before the buttons become clickable.
                updateSplitViews();
                decrease.setOnClickListener(splitClickListener);
                increase.setOnClickListener(splitClickListener);
            }
        }
        return view;
    }

    /**
     * One listener serves both buttons and tells them apart by comparing the clicked view with the
     * bound fields.
     */
    public final View.OnClickListener splitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(decrease.equals(view)) {
                // Minus is only visible above 1, so the count reaches 1 only from 2. Going from 2
                // to 1 restores the unsplit look. Going from 3 to 2 just updates the label to
                // `emenu_pizza_count` formatted with 2.
                --pizzaCount;
                if (pizzaCount == 1) {
                    // Mirrors the `pizzaCount == 1` branch of `updateSplitViews`; change both
                    // together.
                    decrease.setVisibility(View.GONE);
                    increase.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(getBistroActivity()));
                    increase.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(getBistroActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                    splitCountTextView.setText("");
                    splitName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description), Typeface.NORMAL);
                    splitName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
                } else
                    splitCountTextView.setText(getString(R.string.emenu_pizza_count, pizzaCount));

            } else if(increase.equals(view)) {
                // At 4 the tap is ignored. From 1 to 2, the minus button appears and both buttons
                // switch to the oval CTA style. From 3 to 4, the same styling is reapplied and the
                // label reads 4.
                if (pizzaCount != 4) {
                    ++pizzaCount;
                    decrease.setVisibility(View.VISIBLE);
                    increase.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(getBistroActivity()));
                    increase.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(getBistroActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                    decrease.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(getBistroActivity()));
                    decrease.setColorFilter( PBLEmenuDisplayUtils.getCTAButtonTextColor(getBistroActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
                    splitCountTextView.setText(getString(R.string.emenu_pizza_count, pizzaCount));
                    splitName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.item_name), Typeface.NORMAL);
                    splitName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.item_name));
                }
            }
        }
    };

    @OnClick(R.id.next)
    public void next() {
        // The listener is notified before the dialog is dismissed.
        listener.onSizeSelected(pizzaCount);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.cancel)
    public void close() {
        // Cancel dismisses without calling the listener, so no size or split is reported.
        dismissAllowingStateLoss();
    }

    @Override
    public List<MealSize> getSizes() {
        // Returns the same list that was passed to `setSizes`.
        return sizes;
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // The dismiss message is cleared before `super.onDestroyView()` tears the dialog down.
        super.onDestroyView();
    }

    @Override
    public MealSize getCurrentMealSize() {
        // Reads the size already stored on the cart item; `cartItem` must be set first.
        return cartItem.getSize();
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    @Override
    public CartItem getCartItem() {
        return cartItem;
    }

    public void setSizes(List<MealSize> sizes) {
        this.sizes = sizes;
    }

    /**
     * Puts the split row into one of two looks: count 1 hides minus, clears the count label and
     * uses description styling; any higher count shows both oval CTA buttons, the formatted count
     * and item-name styling.
     */
    public final void updateSplitViews() {
        if (pizzaCount == 1) {
            decrease.setVisibility(View.GONE);
            increase.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(getBistroActivity()));
            increase.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(getBistroActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
            splitCountTextView.setText("");
            splitName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description), Typeface.NORMAL);
            splitName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        } else {
            decrease.setVisibility(View.VISIBLE);
            increase.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(getBistroActivity()));
            increase.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(getBistroActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
            decrease.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(getBistroActivity()));
            decrease.setColorFilter( PBLEmenuDisplayUtils.getCTAButtonTextColor(getBistroActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
            splitCountTextView.setText(getString(R.string.emenu_pizza_count, pizzaCount));
            splitName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.item_name), Typeface.NORMAL);
            splitName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.item_name));
        }
    }

    public void setListener(EmenuSizeListener listener) {
        this.listener = listener;
    }
}
