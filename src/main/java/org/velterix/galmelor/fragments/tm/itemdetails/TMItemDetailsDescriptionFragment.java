/*
 * Shows the description page of the item details screen: the item's image, its tax line, the
 * kitchen target, a description and a list of sizes with prices. All data comes from the order
 * item held by the hosting TMItemDetailsActivity; onCreateView binds the views, then fills them in
 * order, and populateSizes builds one row per size. For time-based items the rows show consecutive
 * start ranges with a unit suffix taken from the item's quantity type.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.ItemSet;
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
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;

public class TMItemDetailsDescriptionFragment extends BistroFragment implements TMMainPagerInterface {

    /**
     * Set when the views are bound in onCreateView, and cleared to null again on unbind.
     */
    @BindView(R.id.sizes_layout)
    LinearLayout sizesLayout;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.tax_label)
    TextView taxLabel;
    @BindView(R.id.target_label)
    TextView targetLabel;
    @BindView(R.id.description_label)
    TextView descriptionLabel;
    @BindView(R.id.tax_layout)
    LinearLayout taxLayout;

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.customize_order_item_dialog_fragment_description);
    }

    /**
     * Every data lookup in this page goes through this cast of the host activity, so the page only
     * works inside TMItemDetailsActivity.
     */
    public TMItemDetailsActivity getTMActivity() {
        return (TMItemDetailsActivity) getActivity();
    }

    @Override
    public void refreshPage(BistroActivity activity) {

    }

    /**
     * The row list is emptied first, so calling this again rebuilds the rows instead of appending
     * duplicates.
     */
    public final void populateSizes() {
        LayoutInflater inflater = LayoutInflater.from(getTMActivity());
        sizesLayout.removeAllViews();

        List<MealSize> mealSizes = new ArrayList<>();
        // Sizes come from the database for a plain item, or from a copy of the item set's own
        // sizes when there is no item.
        mealSizes.addAll(getTMActivity().getOrderItem().getItem() != null ? PBLDbUtils.getMealSizes(getTMActivity().getOrderItem().getItem()) : new ArrayList<>(getTMActivity().getOrderItem().getItemSet().getMealSizes()));
        // The time-item branch reads getItem().getQuantityType(), so it relies on the order item
        // having an item rather than only an item set.
        if (getTMActivity().getOrderItem().isTimeItem()) {
            Collections.sort(mealSizes, MealSize.sortTimeItemSizes);
            int size = mealSizes.size();
            // Each size is pointed back at the order item's item before any row is drawn.
            for (MealSize ms : mealSizes) {
                ms.setItem(getTMActivity().getOrderItem().getItem());
            }
            for (int i = 0; i < size; ++i) {
                MealSize ms = mealSizes.get(i);
                LinearLayout sizeView = (LinearLayout) inflater.inflate(R.layout.cell_customize_order_item_size, sizesLayout, false);
                TextView nameLabel = (TextView) sizeView.findViewById(R.id.name_label);
                TextView priceLabel = (TextView) sizeView.findViewById(R.id.price_label);

                nameLabel.setText(ms.getSize());
                nameLabel.setTextColor(ContextCompat.getColor(getTMActivity(), R.color.black));
                priceLabel.setTextColor(ContextCompat.getColor(getTMActivity(), R.color.gray_gray));
                // Every row but the last shows a range from its own start to the next size's
                // start, so the rows depend on the comparator's order; starts 0, 30 and 60 with a
                // minute type give "0 - 30m", "30 - 60m" and "60m +".
                if (i < size - 1) {
                    if ("hour".equals(getTMActivity().getOrderItem().getItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%d - %dh", ms.getStartForTimeItems(), mealSizes.get(i + 1).getStartForTimeItems()));
                    } else if ("day".equals(getTMActivity().getOrderItem().getItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%d - %dd", ms.getStartForTimeItems(), mealSizes.get(i + 1).getStartForTimeItems()));
                    } else {
                        nameLabel.setText(String.format(Locale.getDefault(), "%d - %dm", ms.getStartForTimeItems(), mealSizes.get(i + 1).getStartForTimeItems()));
                    }
                } else {

                    if ("hour".equals(getTMActivity().getOrderItem().getItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%dh +", ms.getStartForTimeItems()));
                    } else if ("day".equals(getTMActivity().getOrderItem().getItem().getQuantityType())) {
                        nameLabel.setText(String.format(Locale.getDefault(), "%dd +", ms.getStartForTimeItems()));
                    } else {
                        nameLabel.setText(String.format(Locale.getDefault(), "%dm +", ms.getStartForTimeItems()));
                    }
                }
                // A size paid in advance shows a flat amount, while the others show a rate per
                // hour, day or minute, e.g. "%s/h".
                if (ms.isPaidInAdvance()) {
                    priceLabel.setText(PBLStringUtils.getMoneyString(ms.getPrice(), getApp()));
                } else {
                    if ("hour".equals(getTMActivity().getOrderItem().getItem().getQuantityType())) {
                        priceLabel.setText(String.format(Locale.getDefault(), "%s/h", PBLStringUtils.getMoneyString(ms.getPrice(), getApp())));
                    } else if ("day".equals(getTMActivity().getOrderItem().getItem().getQuantityType())) {
                        priceLabel.setText(String.format(Locale.getDefault(), "%s/d", PBLStringUtils.getMoneyString(ms.getPrice(), getApp())));
                    } else {
                        priceLabel.setText(String.format(Locale.getDefault(), "%s/min", PBLStringUtils.getMoneyString(ms.getPrice(), getApp())));
                    }
                }
                sizesLayout.addView(sizeView);
            }
        } else {
            // Sizes that are not time-based keep their stored order and use a different cell
            // layout that has no range text.
            for (MealSize ms : mealSizes) {
                LinearLayout sizeView = (LinearLayout) inflater.inflate(R.layout.cell_customize_order_item_size_tm, sizesLayout, false);
                TextView nameLabel = (TextView) sizeView.findViewById(R.id.name_label);
                TextView priceLabel = (TextView) sizeView.findViewById(R.id.price_label);

                nameLabel.setText(ms.getSize());
                nameLabel.setTextColor(ContextCompat.getColor(getTMActivity(), R.color.black));
                priceLabel.setTextColor(ContextCompat.getColor(getTMActivity(), R.color.gray_gray));
                priceLabel.setText(PBLStringUtils.getMoneyString(ms.getPrice(), getApp()));
                sizesLayout.addView(sizeView);
            }
        }
    }

    public final void updateTaxLabel() {
        // A custom item set with no item has no tax line, so the whole tax row is hidden.
        if (getTMActivity().getOrderItem().getItem() == null && getTMActivity().getOrderItem().getItemSet().getType() == ItemSet.Type.custom) {
            taxLayout.setVisibility(View.GONE);
        } else {
            String tax;
            // The rate is printed with no decimals using the default locale and half-up rounding,
            // so a rate of 7.5 shows as "8%".
            tax = String.format("%s %s %.0f%%", getTMActivity().getOrderItem().getTaxName(), getTMActivity().getOrderItem().getTaxCode(), getTMActivity().getOrderItem().getTaxRate());
            taxLabel.setText("" + tax);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This page adds no entries to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tm_item_details_description, container, false);
        // Binding must come before the fill steps below, because they all write to the bound
        // fields.
        ButterKnife.bind(this, view);

        updateTaxLabel();
        // The item's large image is used when there is an item, and otherwise the item set's.
        PBLDisplayUtils.displayImage(getTMActivity().getOrderItem().getItem() != null ? getTMActivity().getOrderItem().getItem().getImageBigPath() : getTMActivity().getOrderItem().getItemSet().getImageBigPath(), imageView, ImageType.ITEM, getApp());
        PlaceType place = null;
        if (getTMActivity().getOrderItem().getItem() != null) {
            place = getTMActivity().getOrderItem().getItem().getPlace();
        }
        // The target row is hidden when the item has no place, when there is only an item set, or
        // when the kitchen module is off for the current location.
        if (place == null || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            view.findViewById(R.id.linear_target_layout).setVisibility(View.GONE);
        } else {
            targetLabel.setText(getApp().getString(place.toStringId()));
        }
        // The item's description takes priority over the item set's, and if neither has one the
        // label keeps its layout visibility.
        if (getTMActivity().getOrderItem().getItem() != null && getTMActivity().getOrderItem().getItem().hasDescription()) {
            descriptionLabel.setText(getTMActivity().getOrderItem().getItem().getDescription());
            descriptionLabel.setVisibility(View.VISIBLE);
        } else if (getTMActivity().getOrderItem().getItemSet() != null && getTMActivity().getOrderItem().getItemSet().hasDescription()) {
            descriptionLabel.setText(getTMActivity().getOrderItem().getItemSet().getDescription());
            descriptionLabel.setVisibility(View.VISIBLE);
        }
        populateSizes();
        return view;
    }
}
