/*
 * Renders each TaxRow as a list row, either as a tax line with name, formatted money value,
 * location currency and percent rate, or as a title row that hides those fields and shows only a
 * label. The activity's isTm() flag picks both the row layout and the styling. Summary rows leave
 * the percent empty. On TM layouts, the row whose name matches the tax sum label has its divider
 * margins removed, while title rows have their divider hidden.
 */
package org.velterix.galmelor.adapters.tax;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

/**
 * Simple adapter for use with list view.
 * Adapter is normally used to show order's taxed values.
 */
public class TaxAdapter extends ArrayAdapter<TaxRow> {
    public LayoutInflater inflater;
    public BistroActivity activity;

    public TaxAdapter(TaxRow[] tax, BistroActivity activity) {
        // The base class gets the same layout id that getView inflates, but getView builds every
        // row itself, so ArrayAdapter's own view creation is never used.
        super(activity, activity.isTm() ? R.layout.listview_item_tax_tm : R.layout.listview_item_tax, tax);
        this.activity = activity;
        // The inflater is fetched once here and reused for every row that getView creates.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaxRow item = getItem(position);

        // Formats the rate with no decimals and a literal percent sign, so a rate of 23.0 becomes
        // "23%". The result is only shown on rows that are neither title nor summary.
        String percent = String.format("%.0f%%", item.rate);
        String taxValue = PBLStringUtils.getMoneyString(item.value, activity.getApp());

        // A fresh row is inflated on every call, and attachToRoot is false because the list adds
        // the returned view itself.
        View view = inflater.inflate(activity.isTm() ? R.layout.listview_item_tax_tm : R.layout.listview_item_tax, parent, false);

        if (!item.isTitle) {
            TextView taxName = view.findViewById(R.id.tax_name);
            taxName.setText(item.name);

            TextView taxValueView = view.findViewById(R.id.tax_value);
            taxValueView.setText(taxValue);

            TextView taxCurrencyView = view.findViewById(R.id.tax_currency);
            taxCurrencyView.setText(activity.getApp().getLocationCurrency());

            if (item.isSummary) {
                TextView taxValuePercent = view.findViewById(R.id.tax_value_percent);
                taxValuePercent.setText("");
            } else {
                TextView taxValuePercent = view.findViewById(R.id.tax_value_percent);
                taxValuePercent.setText(percent);
            }

            // Remove margins with divider for Total sum from TaxDialog on TMs
            if (activity.isTm()) {
                // The total row is found by comparing its name with the localized sum label, so a
                // tax whose name equals that text gets the same styling.
                if (item.name.equals(activity.getString(R.string.dialog_tax_sum_label))) {
                    View divider = view.findViewById(R.id.divider);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)divider.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    // Changing the margins does not take effect until a new layout pass, which
                    // requestLayout asks for.
                    divider.requestLayout();
                }
            }
        } else {
            // Information that this row contains Tax Label
            TextView taxNameView = view.findViewById(R.id.tax_name);
            // Title rows hide all four value fields so that only the label below is shown.
            taxNameView.setVisibility(View.GONE);

            TextView taxValueView = view.findViewById(R.id.tax_value);
            taxValueView.setVisibility(View.GONE);

            TextView taxCurrencyView = view.findViewById(R.id.tax_currency);
            taxCurrencyView.setVisibility(View.GONE);

            TextView taxValuePercent = view.findViewById(R.id.tax_value_percent);
            taxValuePercent.setVisibility(View.GONE);

            TextView taxLabel = view.findViewById(R.id.text_tax_label);
            taxLabel.setText(item.name);
            taxLabel.setVisibility(View.VISIBLE);

            if(!activity.isTm()) {
                View container = view.findViewById(R.id.item_parent);
                // Opaque light grey in ARGB form, which sets title rows apart from tax lines on
                // non-TM layouts.
                container.setBackgroundColor(0xFFDBDBDB);
            } else {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }

        return view;
    }
}
