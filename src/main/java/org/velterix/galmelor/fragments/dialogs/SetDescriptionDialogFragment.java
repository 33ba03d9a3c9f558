/*
 * Shows an item set's name, description, starting price, tax line and large image in a dialog, and
 * shows the same set on the CFD. The set comes from a field assigned directly or, in onCreate,
 * from the "bundle_item_set" argument. onCreateView reads it throughout, so it must be non-null by
 * then. On dismiss, the fragment that opened the dialog is refreshed or reloaded, and the item is
 * hidden on the CFD. TM mode changes the dialog style and the layouts for the dialog and its size
 * row.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.tm.TMMenuItemsFragment;

public class SetDescriptionDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.item_description)
    TextView descriptionLabel;
    @BindView(R.id.item_title)
    TextView titleLabel;
    @BindView(R.id.item_description_tax_label)
    TextView taxLabelLabel;
    @BindView(R.id.item_description_taxes)
    TextView taxLabel;

    /**
     * Read in onDismiss to decide what to refresh; it may stay null, in which case nothing is
     * refreshed.
     */
    public Fragment triggeredFragment;
    public View triggeredView;
    public ItemSet itemSet;

    public void setTriggeredFragment(Fragment triggeredFragment) {
        this.triggeredFragment = triggeredFragment;
    }

    public void setTriggeredView(View triggeredView) {
        this.triggeredView = triggeredView;
    }

    private void showItemImageDialog(View view) {
        ItemDescriptionDialogFragment.createDialogWithItemImage(getBistroActivity(), itemSet.getImageBigPath());
    }

    @OnClick(R.id.close_button)
    @Optional
    public void closeButton() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item set is read from arguments whenever the field does not already hold it,
        // including on a restore.
        if (itemSet == null) {
            itemSet = (ItemSet) getArguments().getSerializable("bundle_item_set");
        }

        // The TM dialog style is applied here, before the dialog is created.
        if (getBistroActivity().isTm()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.dialog_item_description;
        if (getBistroActivity().isTm())
            layoutId = R.layout.dialog_item_description_tm;

        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView sizeLabel = view.findViewById(R.id.item_description_size_label);
        sizeLabel.setText(getApp().getString(R.string.customize_order_item_dialog_fragment_item_price));

        LinearLayout sizeContainer = view.findViewById(R.id.item_sizes_container);
        int sizeItemLayoutId = R.layout.view_item_size;
        if (getBistroActivity().isTm())
            sizeItemLayoutId = R.layout.view_item_size_tm;
        LinearLayout sizeItemLayout = (LinearLayout) inflater.inflate(sizeItemLayoutId,
                sizeContainer,
                false);

        // The shown price comes from the first active meal size in the set's collection order, or
        // 0 when none is active. For sizes [inactive 4.50, active 5.00, active 6.00], 5.00 is
        // shown.
        MealSize mealSize = PBLUtils.getFirstActiveBeanFromCollection(itemSet.getMealSizes());
        double minPrice = mealSize != null
                ? mealSize.getPrice()
                : 0;

        ((TextView) sizeItemLayout.findViewById(R.id.item_description_size))
                .setText(PBLStringUtils.getMoneyString(minPrice, getApp()));
        // Only one size row is added, with its price field hidden, so the money string above is
        // the only figure shown.
        sizeItemLayout.findViewById(R.id.item_description_price).setVisibility(View.GONE);

        sizeContainer.addView(sizeItemLayout);

        // Custom sets hide both tax views. Other sets show the tax as "name code rate%", with the
        // rate rounded to a whole number; tax "VAT", code "A", rate 19.0 gives "VAT A 19%".
        if (itemSet.getType() == ItemSet.Type.custom) {
            taxLabel.setVisibility(View.GONE);
            taxLabelLabel.setVisibility(View.GONE);
        } else {
            taxLabel.setText(String.format("%s %s %.0f%%",
                    itemSet.getTaxName(),
                    itemSet.getTaxCode(),
                    itemSet.getTaxRate()));
        }

        TextView placeLabel = view.findViewById(R.id.item_description_place_label);
        TextView place = view.findViewById(R.id.item_description_place);
        // The place label and value are always hidden in this dialog.
        placeLabel.setVisibility(View.GONE);
        place.setVisibility(View.GONE);

        titleLabel.setText(itemSet.getName());
        descriptionLabel.setText(itemSet.getDescription());

        ImageView imageView = view.findViewById(R.id.item_image_description);
        // Tapping the image opens a larger image dialog for the same big image path that is shown
        // here.
        imageView.setOnClickListener(image -> showItemImageDialog(image));
        PBLDisplayUtils.displayImage(itemSet.getImageBigPath(), imageView, ImageType.ITEM, getApp());

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Show the item set on the CFD
        CFDEvent.showItemSet(getBistroActivity().getCurrentOrder(), itemSet, getApp());

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // A categories fragment is refreshed and a TM items fragment has its loader restarted. Any
        // other or null fragment gets no refresh.
        if (triggeredFragment instanceof DisplayMenuCategoriesFragment)
            ((DisplayMenuCategoriesFragment) triggeredFragment).refresh();
        else if (triggeredFragment instanceof TMMenuItemsFragment) {
            ((TMMenuItemsFragment) triggeredFragment).restartLoader();
        }

        // Hide the item on the CFD
        CFDEvent.hideItem(getBistroActivity().getCurrentOrder(), getApp());

        // The CFD hide above runs before the base dismissal handling.
        super.onDismiss(dialog);
    }

}
