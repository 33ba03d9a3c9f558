package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.Printer;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.bistroerror.BistroPrinterErrorMessage;
import org.velterix.galmelor.adapters.bistroerror.PrintersErrorAdapter;

import java.util.ArrayList;

/**
 * The error dialog of one printer: the first failure is its message, and the failures of the
 * same printer that follow while it is open are listed under it (one dialog per printer, whose
 * retry sends all of them again).
 */
public class BistroPrinterErrorDialog extends BistroErrorDialog {
    public static final String BUNDLE_PRINTER_ERROR_MESSAGES = "bundle_printer_error_messages";

    public ArrayList<BistroPrinterErrorMessage> errorMessages = new ArrayList<>();
    public PrintersErrorAdapter errorMessagesAdapter;

    public static BistroPrinterErrorDialog newInstance(Printer printer) {
        BistroPrinterErrorDialog dialog = new BistroPrinterErrorDialog();
        dialog.setPrinter(printer);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(BUNDLE_PRINTER_ERROR_MESSAGES) != null) {
            errorMessages = savedInstanceState.getParcelableArrayList(BUNDLE_PRINTER_ERROR_MESSAGES);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        errorMessagesAdapter = new PrintersErrorAdapter(requireContext(), R.layout.dialog_printer_error_item, errorMessages);
        ListView list = new ListView(requireContext());
        list.setAdapter(errorMessagesAdapter);
        if (view instanceof LinearLayout) {
            // under the title and the first message, above the buttons
            ((LinearLayout) view).addView(list, Math.max(0, ((LinearLayout) view).getChildCount() - 1),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    /** Another failure of the printer (its "dialog_message" and "dialog_image") joins the list. */
    public void addNewBistroPrinterErrorMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        errorMessages.add(new BistroPrinterErrorMessage(bundle.getString("dialog_message"), bundle.getString("dialog_image")));
        if (errorMessagesAdapter != null) {
            errorMessagesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(BUNDLE_PRINTER_ERROR_MESSAGES, errorMessages);
    }
}
