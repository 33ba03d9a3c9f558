/*
 * Shows an item's details in a dialog: the Item comes serialized in the arguments under
 * "bundle_item", and onCreateView fills in the size rows, the tax line, the image, the name, the
 * description, the recipe and, when the kitchen module is enabled, the place. When the view is
 * built, the item is sent to the display through CFDEvent.showItem; on dismissal CFDEvent.hideItem
 * is sent, and the fragment passed to setCurrentFragment is refreshed or has its loader restarted.
 * Tapping the item image opens the static full-screen image dialog. The references set by
 * setCurrentFragment and setTriggeredView are cleared in onDestroyView, which runs before
 * onDismiss.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.tm.TMMenuItemsFragment;

public class ItemDescriptionDialogFragment extends BistroDialogFragment implements Constants {

    public Fragment currentFragment;
    public Item item;
    public View triggeredView;

    /**
     * Builds a plain cancelable full-screen Dialog that is independent of this fragment; tapping
     * the image or pressing back closes it.
     */
    public static void createDialogWithItemImage(final BistroActivity activity, String imagePath) {
        final Dialog dialog = new Dialog(activity, R.style.Full_Screen_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fullscreen_image_terminal);

        ImageView imageView = dialog.findViewById(R.id.image);
        PBLDisplayUtils.displayImage(imagePath, imageView, ImageType.EMENU_ITEM_BIG, activity.getApp());
        imageView.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The View parameter exists only so this method can serve as the image click listener.
     */
    private void showItemImage(View view) {
        createDialogWithItemImage(getBistroActivity(), item.getImageBigPath());
    }

    @Optional
    @OnClick(R.id.close_button)
    public void closeButton() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires arguments holding an Item under "bundle_item"; without arguments this throws.
        item = (Item) getArguments().getSerializable("bundle_item");

        // Only the isTm path sets an explicit dialog theme.
        if (getBistroActivity().isTm()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                getBistroActivity().isTm()
                        ? R.layout.dialog_item_description_tm
                        : R.layout.dialog_item_description,
                container, false
        );
        ButterKnife.bind(this, view);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Sorting a copy leaves the order of the item's own size list untouched.
        ArrayList<MealSize> sizes = new ArrayList<>(item.getSizes());

        final LinearLayout containerItemSizes = view.findViewById(R.id.item_sizes_container);
        // Time-based items list every size, sorted by the comparator, and each size gets a
        // back-reference to the item.
        if (item.isTimeItem()) {
            Collections.sort(sizes, MealSize.sortTimeItemSizes);
            for (MealSize size : sizes) {
                size.setItem(item);
            }
            int size = sizes.size();
            // Each row covers the span from its own start to the next size's start, and the last
            // row is open-ended; sorted hour starts 0, 2 and 5 give "0 - 2h", "2 - 5h" and "5h +".
            for (int i = 0; i < size; i++) {
                // This local shadows the item field, so the field is reached as this.item in the
                // loop.
                MealSize item = sizes.get(i);
                LinearLayout itemSize = (LinearLayout) inflater.inflate(
                        getBistroActivity().isTm() ? R.layout.view_item_size_tm : R.layout.view_item_size,
                        containerItemSizes,
                        false
                );

                TextView description = itemSize.findViewById(R.id.item_description_size);
                TextView sizePrice = itemSize.findViewById(R.id.item_description_price);

                if (i < size - 1) {
                    // The unit suffix comes from the item's quantity type: "hour" gives h, "day"
                    // gives d, and any other value, null included, gives m.
                    if ("hour".equals(this.item.getQuantityType())) {
                        description.setText(String.format(
                                Locale.getDefault(),
                                "%d - %dh",
                                item.getStartForTimeItems(),
                                sizes.get(i + 1).getStartForTimeItems()
                                )
                        );
                    } else if ("day".equals(this.item.getQuantityType())) {
                        description.setText(String.format(
                                Locale.getDefault(),
                                "%d - %dd",
                                item.getStartForTimeItems(),
                                sizes.get(i + 1).getStartForTimeItems()
                        )
                        );
                    } else {
                        description.setText(String.format(
                                Locale.getDefault(),
                                "%d - %dm",
                                item.getStartForTimeItems(),
                                sizes.get(i + 1).getStartForTimeItems()
                        )
                        );
                    }
                } else {
                    if ("hour".equals(this.item.getQuantityType())) {
                        description.setText(String.format(
                                Locale.getDefault(),
                                "%dh +",
                                item.getStartForTimeItems()
                        )
                        );
                    } else if ("day".equals(this.item.getQuantityType())) {
                        description.setText(String.format(
                                Locale.getDefault(),
                                "%dd +",
                                item.getStartForTimeItems()
                        )
                        );
                    } else {
                        description.setText(String.format(
                                Locale.getDefault(),
                                "%dm +",
                                item.getStartForTimeItems()
                        )
                        );
                    }
                }

                // Prepaid sizes show a flat price; the others show a rate per unit, such as
                // "<price>/h".
                if (item.isPaidInAdvance())
                    sizePrice.setText(PBLStringUtils.getMoneyString(item.getPrice(), getApp()));
                else {
                    if ("hour".equals(this.item.getQuantityType())) {
                        sizePrice.setText(String.format(Locale.getDefault(), "%s/h",
                                PBLStringUtils.getMoneyString(item.getPrice(), getApp())));
                    } else if ("day".equals(this.item.getQuantityType())) {
                        sizePrice.setText(String.format(Locale.getDefault(), "%s/d",
                                PBLStringUtils.getMoneyString(item.getPrice(), getApp())));
                    } else {
                        sizePrice.setText(String.format(Locale.getDefault(), "%s/min",
                                PBLStringUtils.getMoneyString(item.getPrice(), getApp())));
                    }
                }

                containerItemSizes.addView(itemSize);
            }
        } else {
            // Other items list only active sizes, each with its name and price; inactive sizes
            // produce no row.
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).isActive()) {
                    MealSize item = sizes.get(i);
                    LinearLayout itemSize = (LinearLayout) inflater.inflate(
                            getBistroActivity().isTm() ? R.layout.view_item_size_tm : R.layout.view_item_size,
                            containerItemSizes,
                            false
                    );
                    TextView description = itemSize.findViewById(R.id.item_description_size);
                    TextView sizePrice = itemSize.findViewById(R.id.item_description_price);
                    description.setText(item.getSize());
                    sizePrice.setText(PBLStringUtils.getMoneyString(item.getPrice(), getApp()));
                    containerItemSizes.addView(itemSize);
                    // Stock is shown only for mapped items whose size has a stock quantity;
                    // "0.###" prints 3.0 as "3" and 2.5 as "2.5".
                    if (this.item.isMapped() && item.getStockQuantity() != null) {
                        TextView stockQuantityTextView = itemSize.findViewById(R.id.item_stock);
                        String stockQuantitylabel =
                                getString(R.string.item_details_stock) + " " + new DecimalFormat("0.###").format(item.getStockQuantity());
                        stockQuantityTextView.setText(stockQuantitylabel);
                        stockQuantityTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        TextView taxesView = view.findViewById(R.id.item_description_taxes);
        // The tax rate is rounded to whole percent, so a rate of 19.0 prints as "19%" after the
        // tax name and code.
        taxesView.setText(String.format("%s %s %.0f%%", this.item.getTax().getName(), this.item.getTax().getCode(), this.item.getTax().getRate()));

        ImageView image = view.findViewById(R.id.item_image_description);
        PBLDisplayUtils.displayImage(this.item.getImageBigPath(), image, ImageType.ITEM, getApp());
        image.setOnClickListener(this::showItemImage);

        TextView title = view.findViewById(R.id.item_title);
        title.setText(this.item.getName());

        TextView description = view.findViewById(R.id.item_description);
        // The literal string "null" counts as missing, just like a real null, and the
        // no-description text is shown instead.
        if (this.item.getDescription() != null && !this.item.getDescription().equals("null")) {
            description.setText(this.item.getDescription());
        } else {
            description.setText(getResources().getString(R.string.customize_order_item_dialog_fragment_item_nodescription));
        }

        TextView place = view.findViewById(R.id.item_recipe);
        // Without a recipe the view keeps whatever text the layout gives it.
        if (this.item.getRecipe() != null && !this.item.getRecipe().equals("null")) {
            place.setText(this.item.getRecipe());
        }

        // The place row is shown only when the kitchen module is enabled for the current location;
        // otherwise the whole row3 is hidden.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            place = view.findViewById(R.id.item_description_place);
            if (this.item.getPlace() != null) place.setText(this.item.getPlace().toStringId());
        } else {
            view.findViewById(R.id.row3).setVisibility(View.GONE);
        }

        // Full-screen flags hide the status bar while the dialog is open.
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        CFDEvent.showItem(getBistroActivity().getCurrentOrder(), this.item, getApp());

        return view;
    }

    @Override
    public void onDestroyView() {

        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);

        // Dropping these references keeps the destroyed view tree and the caller's fragment from
        // being held by this dialog.
        triggeredView = null;
        currentFragment = null;

        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Refreshes the caller's list in whichever way its type supports; any other fragment type
        // gets no refresh.
        if (this.currentFragment instanceof DisplayMenuCategoriesFragment) {
            ((DisplayMenuCategoriesFragment) this.currentFragment).refresh();
        } else if (this.currentFragment instanceof TMMenuItemsFragment) {
            ((TMMenuItemsFragment) this.currentFragment).restartLoader();
        }
        // Pairs with the showItem call in onCreateView.
        CFDEvent.hideItem(getBistroActivity().getCurrentOrder(), getApp());
        super.onDismiss(dialog);
    }

    public void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    public void setTriggeredView(View triggeredView) {
        this.triggeredView = triggeredView;
    }
}
