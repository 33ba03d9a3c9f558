/*
 * Builds a read-only description tab for an order item. onCreateView inflates the layout, binds
 * the annotated views, then fills them once from getOrderItem(): a single price cell, the tax
 * line, the description text and, for sets, the large image. No method shown here refreshes these
 * views later, so changes to the order item after creation are not shown in this tab.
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

import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;

public class CustomizeSetDescriptionFragment extends CustomizeOrderItemTabFragment {

    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.sizes_layout_label)
    TextView sizesLayoutLabel;
    @BindView(R.id.sizes_layout)
    LinearLayout sizesLayout;
    @BindView(R.id.tax_label_label)
    TextView taxLabelLabel;
    @BindView(R.id.tax_label)
    TextView taxLabel;
    @BindView(R.id.target_label_label)
    TextView targetLabelLabel;
    @BindView(R.id.target_label)
    TextView targetLabel;
    @BindView(R.id.description_label)
    TextView descriptionLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        root = inflater.inflate(R.layout.fragment_customize_item_description, container, false);
        // Must run before any annotated field is used, since those fields stay null until binding.
        ButterKnife.bind(this, root);

        sizesLayoutLabel.setText(getApp().getString(R.string.customize_order_item_dialog_fragment_item_price));
        // Exactly one cell is added, showing the single gross price in name_label; it is inflated
        // with attachToRoot false and then added by hand.
        LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.cell_customize_order_item_size, sizesLayout, false);
        ((TextView) cell.findViewById(R.id.name_label)).setText(PBLStringUtils.getMoneyString(this.getOrderItem().getGrossPriceSingle(), getApp()));
        ((TextView) cell.findViewById(R.id.price_label)).setVisibility(View.GONE);
        sizesLayout.addView(cell);

        // When the item prints individually, both the tax value and its caption are hidden instead
        // of filled in.
        if (getOrderItem().isPrintItemsIndividually()) {
            taxLabel.setVisibility(View.GONE);
            taxLabelLabel.setVisibility(View.GONE);
        } else {
            // %.0f rounds the tax rate to a whole number, so tax name "VAT", code "A" and rate
            // 19.0 give "VAT A 19%".
            taxLabel.setText(String.format("%s %s %.0f%%", getOrderItem().getTaxName(), getOrderItem().getTaxCode(), getOrderItem().getTaxRate()));
        }

        // The target row is hidden unconditionally in this tab.
        targetLabel.setVisibility(View.GONE);
        targetLabelLabel.setVisibility(View.GONE);

        // With a set, its description and large image are shown; without one, the item name is
        // used as the description and the image view keeps whatever the layout inflated.
        if (getOrderItem().getItemSet() != null) {
            descriptionLabel.setText(this.getOrderItem().getItemSet().getDescription());
            PBLDisplayUtils.displayImage(this.getOrderItem().getItemSet().getImageBigPath(), imageView, ImageType.ITEM, getApp());
        } else {
            descriptionLabel.setText(this.getOrderItem().getItemName());
        }

        return root;
    }


}
