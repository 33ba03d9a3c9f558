/*
 * Shows the tax breakdown of the current order as a list: one row per active tax, their sum, then
 * a block of order totals. getTaxRows builds the list and hands it to a TaxAdapter. onCreateView
 * also shows or hides the bill numbers, shifts the window horizontally in landscape and sets the
 * full-screen flag. The fragment keeps its instance across configuration changes.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.tax.TaxAdapter;
import org.velterix.galmelor.adapters.tax.TaxRow;

public class TaxesDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.bill_number)
    TextView billNumberTextView;
    @BindView(R.id.bill_number_short)
    TextView billNumberShortTextView;

    /**
     * Marked optional because the binding wires this handler only when the inflated layout
     * contains close_button.
     */
    @OnClick(R.id.close_button)
    @Optional
    public void closeButton() {
        dismiss();
    }

    /**
     * Builds the rows in two blocks. The first block is a title, one row for each totalizer that
     * is active and whose tax is active, and a sum row; it is sorted by TaxRow's own ordering. The
     * second block is appended after the sort, so its order stays fixed. It holds a title and rows
     * for the summed item gross prices, the global discount, and the net, tax and gross totals.
     * For example, active taxes of 7.00 and 19.00 give a sum row of 26.00, and an order with no
     * active tax gives a sum of 0.
     */
    public TaxRow[] getTaxRows() {
        List<TaxRow> taxRows = new ArrayList<>();
        taxRows.add(new TaxRow(false, true, getResources().getString(R.string.dialog_fragment_taxes_tax_title), 0,
                0));

        double sumTaxes = 0;

        for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()) {
            if (orderTaxTotalizer.isActive() && orderTaxTotalizer.getTax().isActive()) {
                double taxTotal = orderTaxTotalizer.getTotalTax();
                sumTaxes += taxTotal;
                taxRows.add(
                        new TaxRow(false, false, orderTaxTotalizer.getTaxName() + " " + orderTaxTotalizer.getTaxCode(), orderTaxTotalizer.getTaxRate(), taxTotal)
                );
            }
        }

        taxRows.add(new TaxRow(true, false, getResources().getString(R.string.dialog_tax_sum_label), 0, sumTaxes));

        Collections.sort(taxRows);

        taxRows.add(new TaxRow(false, true, getResources().getString(R.string.dialog_fragment_taxes_summ_title), 0,
                sumTaxes));

        double orderPrice = 0;

        // Summed as doubles and rounded only once, at the end, by PBLUtils.round; items of 3.10
        // and 2.205 give 5.305 before rounding.
        for (OrderItem item : order.getOrderItems(true)) {
            orderPrice += item.getGrossPriceTotal();
        }

        taxRows.add(new TaxRow(true, false, getResources().getString(R.string.dialog_tax_summ_summ), 0,
                PBLUtils.round(orderPrice)));
        taxRows.add(new TaxRow(true, false, getResources().getString(R.string.dialog_tax_summ_discount), 0,
                order.getDiscountGlobal()));
        // Net, tax and gross are read from the order itself, not recomputed from the rows above.
        taxRows.add(new TaxRow(true, false, getResources().getString(R.string.dialog_tax_summ_netto), 0,
                order.getNetPriceTotal()));
        taxRows.add(new TaxRow(true, false, getResources().getString(R.string.dialog_tax_summ_tax), 0,
                order.getTaxTotal()));
        taxRows.add(new TaxRow(true, false, getResources().getString(R.string.dialog_tax_summ_brutto), 0,
                order.getGrossPriceTotal()));

        return taxRows.toArray(new TaxRow[taxRows.size()]);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_taxes_tm : R.layout.dialog_taxes,
                container, false);
        ButterKnife.bind(this, view);
        initializeProgressLayout(view);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps this instance across configuration changes; the rows are still rebuilt each time
        // the view is created.
        setRetainInstance(true);
        // A secondary number above 0 shows both the transaction id and that number. Otherwise the
        // numbers block is hidden, and the tab_bill title gets a top margin of 10 px on TM and 20
        // px elsewhere.
        if (order.getSecondaryOrderNo() > 0) {
            billNumberTextView.setText(order.getTransactionId());
            billNumberShortTextView.setText(String.valueOf(order.getSecondaryOrderNo()));
        } else {
            view.findViewById(R.id.bill_numbers_layout).setVisibility(View.GONE);
            FrameLayout.LayoutParams billTitleLayoutParams = (FrameLayout.LayoutParams) view.findViewById(R.id.tab_bill)
                    .getLayoutParams();
            billTitleLayoutParams.topMargin = getBistroActivity().isTm() ? 10 : 20;
            view.findViewById(R.id.tab_bill).setLayoutParams(billTitleLayoutParams);
        }

        TaxAdapter taxAdapter = new TaxAdapter(getTaxRows(), getBistroActivity());
        ((ListView) view.findViewById(R.id.list_tax)).setAdapter(taxAdapter);

        view.measure(0, 0);

        Point size = new Point();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

        int screenWidth = size.x;
        // The 0.75 width is used only to derive the landscape x offset: screen/2 minus width/2
        // plus 50, which is an eighth of the screen plus 50. For a 1280 px screen: 640 − 480 + 50
        // = 210.
        double width = screenWidth * 0.75;

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // The int cast drops any fraction. For a 1366 px screen: 683 − 512.25 + 50 = 220.75,
            // which becomes 220.
            wlp.x = (int) (screenWidth / 2 - width / 2 + 50);
            wlp.y = 0;

            window.setAttributes(wlp);
        } else {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }

        // The full-screen flag hides the status bar while this dialog's window is shown.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return view;
    }

}
