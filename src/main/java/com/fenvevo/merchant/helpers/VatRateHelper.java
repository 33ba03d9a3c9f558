/*
 * Builds VAT-rate UI pieces and formats rates. It fills a segmented button with one segment per
 * rate, builds a single-choice tax dialog from rate labels, and reads rates from a user model by
 * position. Three static NumberFormat instances are shared by all callers; configChanged creates
 * them and getNF hands them out, so configChanged must run before any formatter is used, or getNF
 * returns null. A rate with a null id stops segment building with an IllegalStateException whose
 * message lists the offending entries.
 */
package com.fenvevo.merchant.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Models.VatRate;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Views.SegmentedButton;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VatRateHelper {

    /**
     * Format ids accepted by getNF; any other value falls back to the backend format.
     */
    public static final int FMT_BACKEND = 1;
    public static final int FMT_CONDENSED_DISPLAY = 2;
    public static final int FMT_EDITOR_DISPLAY = 3;

    /**
     * Display formats allow at most this many fraction digits, while the backend format uses
     * VAT_FRACTIONS + 2 = 5 fixed digits, so 0.19 becomes "0.19000".
     */
    public static final int VAT_FRACTIONS = 3;

    /**
     * Each of these stays null until configChanged has run.
     */
    public static NumberFormat sNFVatFormatBackend;
    public static NumberFormat sNFVatFormatDisplay;
    public static NumberFormat sNFVatFormatEditorDisplay;

    /**
     * Clears the segmented button, then adds one inflated TextView segment per rate, in list
     * order, keyed by the rate's id; an empty list leaves the button empty.
     */
    public static void addVatRatesToUI(SegmentedButton _rgVat, List<VatRate> arrTaxRates) {
        _rgVat.removeAllViews();

        if (!arrTaxRates.isEmpty()) {
            //ADD FIRST TAX RATE ALWAYS AS SELECTED!!
            if (arrTaxRates.get(0).getId() == null) {
                throwNullVatIdException(arrTaxRates);
            }
            // Inflated with attachToRoot false because addSegment does the attaching; the cast
            // below requires the layout's root to be a TextView.
            View view = LayoutInflater.from(_rgVat.getContext()).inflate(R.layout.segment_vat_rate_legacy, _rgVat,false);

            TextView viewTextSegment = (TextView) view;
            viewTextSegment.setText(arrTaxRates.get(0).getAsDisplayString());
            _rgVat.addSegment(arrTaxRates.get(0).getId(), viewTextSegment, true);
            if (arrTaxRates.size() == 1) {
                return;
            } else {
                for (int idx = 1; idx < arrTaxRates.size(); idx++) {
                    // A null id here throws after the earlier segments have already been added,
                    // leaving the button partly filled.
                    if (arrTaxRates.get(idx).getId() == null) {
                        throwNullVatIdException(arrTaxRates);
                    }
                    view = LayoutInflater.from(_rgVat.getContext()).inflate(R.layout.segment_vat_rate_legacy, _rgVat,false);
                    TextView viewTextSegment2 = (TextView) view;
                    viewTextSegment2.setText(arrTaxRates.get(idx).getAsDisplayString());

                    _rgVat.addSegment(arrTaxRates.get(idx).getId(), viewTextSegment2, true);
                }
            }
        }
    }

    /**
     * The display formats take the default locale at call time, so this must run again after a
     * locale change to pick up the new separators; the backend format is pinned to Locale.US so it
     * always uses '.' as the decimal separator. Example for 7.5: display "7.5", editor "7.500",
     * backend "7.50000".
     */
    public static void configChanged() {
        sNFVatFormatBackend = NumberFormat.getInstance(Locale.US);
        sNFVatFormatBackend.setMinimumFractionDigits(VAT_FRACTIONS + 2);
        sNFVatFormatBackend.setMaximumFractionDigits(VAT_FRACTIONS + 2);

        sNFVatFormatDisplay = NumberFormat.getInstance();
        sNFVatFormatDisplay.setMinimumFractionDigits(1);
        sNFVatFormatDisplay.setMaximumFractionDigits(VAT_FRACTIONS);

        sNFVatFormatEditorDisplay = NumberFormat.getInstance();
        sNFVatFormatEditorDisplay.setMinimumFractionDigits(VAT_FRACTIONS);
        sNFVatFormatEditorDisplay.setMaximumFractionDigits(VAT_FRACTIONS);

    }

    /**
     * Valid only when a rate value is present and the description is non-empty.
     */
    public static boolean isValid(VatRate vatRate) {
        return vatRate.getRate() != null && !vatRate.getDescription().isEmpty();
    }

    public static String getTaxLabel(VatRate vatRate)
    {
        // Label is the description, a space, then the rate's display string, as shown in the
        // selection dialog.
        return (vatRate.getDescription() + " " + vatRate.getAsDisplayString());
    }

    /**
     * A missing rate at that position yields zero rather than null, so callers can do arithmetic
     * directly.
     */
    public static BigDecimal getVatRate(int position, UserModel userModel) {
        VatRate vatRate = userModel.getVatRate(position);
        if (vatRate == null) {
            return BigDecimal.ZERO;
        }
        return vatRate.getRateValue();
    }

    /**
     * Items are added in the same order as taxRates, so the index the listener receives is the
     * position in taxRates.
     */
    public static AlertDialog createTaxSelectionDialog(Context context, List<VatRate> taxRates, DialogInterface.OnClickListener taxRateSelectedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        List<String> taxList = new ArrayList<>();
        for(VatRate taxRate : taxRates)
            taxList.add(VatRateHelper.getTaxLabel(taxRate));
        arrayAdapter.addAll(taxList);

        builder.setTitle(R.string.sumup_product_editor_section_taxes);
        builder.setAdapter(arrayAdapter, taxRateSelectedListener);
        return builder.create();
    }

    /**
     * Returns the shared instance, not a copy, so changing its settings affects every caller.
     */
    public static NumberFormat getNF(int fmtId) {
        switch (fmtId) {
            case FMT_BACKEND:
                return sNFVatFormatBackend;
            case FMT_CONDENSED_DISPLAY:
                return sNFVatFormatDisplay;
            case FMT_EDITOR_DISPLAY:
                return sNFVatFormatEditorDisplay;
            default:
                return sNFVatFormatBackend;
        }
    }

    /**
     * Builds a message containing the whole list plus one line per null-id rate, then throws; it
     * never returns normally.
     */
    private static void throwNullVatIdException(List<VatRate> arrTaxRates) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("List of vat rates: " + arrTaxRates);
        for (VatRate vatRate : arrTaxRates) {
            if (vatRate.getId() == null) {
                stringBuilder.append("\nThe following vat rate has null id: " + vatRate.toString());
            }
        }
        throw new IllegalStateException(stringBuilder.toString());
    }
}
