/*
 * Fills the description tab for one order item with a tax line, image, kitchen place, description
 * text and, for items only, a list of size rows with prices. All of it is drawn once in
 * onCreateView, after the views are bound. The code reads the item set wherever
 * getOrderItem().getItem() is null, so one of the two must be present. Size rows come from the
 * item's meal sizes: time-based items show each start value as a range up to the next one, with a
 * unit taken from the quantity type, and other items show each size name.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;

public class CustomizeOrderItemDescriptionFragment extends CustomizeOrderItemTabFragment {

    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.sizes_layout)
    LinearLayout sizesLayout;
    @BindView(R.id.tax_label)
    TextView taxLabel;
    @BindView(R.id.target_label)
    TextView targetLabel;
    @BindView(R.id.description_label)
    TextView descriptionLabel;

    /**
     * Rebuilds the size rows under sizesLayout. Clearing the layout first keeps repeated calls
     * from stacking duplicate rows. With no meal sizes, the layout is left empty.
     */
    private void populateSizes() {
        LayoutInflater inflater = LayoutInflater.from(getAaActivity());
        sizesLayout.removeAllViews();

        // Sizes go into a local copy, so the sort below only reorders this list.
        List<MealSize> mealSizes = new ArrayList<>();
        mealSizes.addAll(PBLDbUtils.getMealSizes(getOrderItem().getItem()));

        // Time items are sorted with sortTimeItemSizes, and the item is attached to each size
        // before rows are built. The range labels below depend on this sorted order.
        if (getOrderItem().isTimeItem()) {
            Collections.sort(mealSizes, MealSize.sortTimeItemSizes);

            for (MealSize mealSize : mealSizes) {
                mealSize.setItem(getOrderItem().getItem());
            }

            int size = mealSizes.size();
            for (int i = 0; i < size; i++) {
                MealSize mealSize = mealSizes.get(i);
                LinearLayout sizeRow = (LinearLayout) inflater.inflate(R.layout.cell_customize_order_item_size, sizesLayout, false);

                TextView nameLabel = (TextView) sizeRow.findViewById(R.id.name_label);
                TextView priceLabel = (TextView) sizeRow.findViewById(R.id.price_label);

                // Every row but the last shows its own start up to the next size's start, and the
                // last row is open-ended. For example, with starts 0, 2 and 5 and quantity type
                // "hour", the rows read "0 - 2h", "2 - 5h" and "5h +".
                if (i < size - 1) {
                    // Calling equals on the literal keeps a null quantity type from throwing. A
                    // null or any other value falls through to the minute unit "m".
                    if ("hour".equals(getOrderItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%d - %dh", mealSize.getStartForTimeItems(), mealSizes.get(i + 1).getStartForTimeItems()));
                    } else if ("day".equals(getOrderItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%d - %dd", mealSize.getStartForTimeItems(), mealSizes.get(i + 1).getStartForTimeItems()));
                    } else {
                        nameLabel.setText(String.format(Locale.getDefault(), "%d - %dm", mealSize.getStartForTimeItems(), mealSizes.get(i + 1).getStartForTimeItems()));
                    }
                } else {
                    if ("hour".equals(getOrderItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%dh +", mealSize.getStartForTimeItems()));
                    } else if ("day".equals(getOrderItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%dd +", mealSize.getStartForTimeItems()));
                    } else {
                        nameLabel.setText(String.format(Locale.getDefault(), "%dm +", mealSize.getStartForTimeItems()));
                    }
                }

                // Paid-in-advance sizes show a flat price. The others get a per-unit suffix from
                // the same quantity type: "/h", "/d" or, by default, "/min".
                if (mealSize.isPaidInAdvance()) {
                    priceLabel.setText(PBLStringUtils.getMoneyString(mealSize.getPrice(), getApp()));
                } else {
                    if ("hour".equals(getOrderItem().getQuantityType())) {
                        priceLabel.setText(String.format(Locale.getDefault(),
                                "%s/h", PBLStringUtils.getMoneyString(mealSize.getPrice(), getApp())));
                    } else if ("day".equals(getOrderItem().getQuantityType())) {
                        priceLabel.setText(String.format(Locale.getDefault(),
                                "%s/d", PBLStringUtils.getMoneyString(mealSize.getPrice(), getApp())));
                    } else {
                        priceLabel.setText(String.format(Locale.getDefault(),
                                "%s/min", PBLStringUtils.getMoneyString(mealSize.getPrice(), getApp())));
                    }
                }
                sizesLayout.addView(sizeRow);
            }
        } else {
            // Items that are not time-based show one row per size, in the order PBLDbUtils
            // returned them, each with the size name and its money string.
            for (MealSize mealSize : mealSizes) {
                LinearLayout sizeRow = (LinearLayout) inflater.inflate(R.layout.cell_customize_order_item_size, sizesLayout, false);
                TextView nameLabel = (TextView) sizeRow.findViewById(R.id.name_label);
                TextView priceLabel = (TextView) sizeRow.findViewById(R.id.price_label);

                nameLabel.setText(mealSize.getSize());
                priceLabel.setText(PBLStringUtils.getMoneyString(mealSize.getPrice(), getApp()));
                sizesLayout.addView(sizeRow);
            }
        }
    }

    /**
     * Shows tax name, code and rate, with the rate printed without decimals. For example, name
     * "Tax", code "B" and rate 21.0 give "Tax B 21%".
     */
    private void updateTaxLabel() {
        taxLabel.setText(String.format(Locale.getDefault(), "%s %s %.0f%%", getOrderItem().getTaxName(), getOrderItem().getTaxCode(), getOrderItem().getTaxRate()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_item_description, container, false);
        ButterKnife.bind(this, view);

        // Binding must run first, because every label written below is a bound field.
        updateTaxLabel();

        // Uses the item's big image, or the item set's image when there is no item.
        PBLDisplayUtils.displayImage(getOrderItem().getItem() != null ? getOrderItem().getItem().getImageBigPath() : getOrderItem().getItemSet().getImageBigPath(), imageView, ImageType.ITEM, getApp());
        // Only items carry a place, so item sets never show the target row.
        PlaceType target = getOrderItem().getItem() != null ? getOrderItem().getItem().getPlace() : null;
        // The target row is shown only when the item has a place and the kitchen module is enabled
        // for the current location. Otherwise the whole row, label included, is hidden.
        if (target != null && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            targetLabel.setText(getApp().getString(target.toStringId()));
        } else {
            view.findViewById(R.id.linear_target_layout).setVisibility(View.GONE);
        }
        // The description is set only when one exists, so an item without one keeps whatever text
        // the layout gives the label.
        if(getOrderItem().getItem() != null?getOrderItem().getItem().hasDescription():getOrderItem().getItemSet().hasDescription())
            descriptionLabel.setText(getOrderItem().getItem() != null ? getOrderItem().getItem().getDescription() : getOrderItem().getItemSet().getDescription());

        // Size rows need the item's meal sizes, so an item set leaves the sizes layout empty.
        if(getOrderItem().getItem() != null){
            populateSizes();
        }


        return view;
    }
}
