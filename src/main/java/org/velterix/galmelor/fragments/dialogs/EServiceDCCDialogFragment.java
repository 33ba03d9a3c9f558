/*
 * Shows a non-cancelable dialog with a spinner of DCC choices and reports the chosen position to
 * OnEServiceDCCListener when OK is pressed. newInstance stores the list in a field and also copies
 * it into the arguments bundle, and onCreate falls back to that copy when the field is null, as it
 * is on a fresh instance created by the system. onCreateView builds the spinner adapter from the
 * list, so the list must be non-null by then. The spinner listener writes selectedIndex, which
 * okButton reads.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnEServiceDCCListener;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;

public class EServiceDCCDialogFragment extends BistroDialogFragment implements Constants {
    /**
     * Bundle key for the copy of the choice list that newInstance writes and onCreate reads.
     */
    private static final String ARG_DCC_LIST = "dccList";

@BindView(R.id.button_ok)
    Button buttonYes;

    @BindView(R.id.dcc)
    Spinner spinnerDcc;

    public OnEServiceDCCListener listener;
    /**
     * Starts at 0, which is also the spinner's initial position, so pressing OK without touching
     * the spinner reports index 0.
     */
    public int selectedIndex = 0;
    public List dccList;

    /**
     * The position equals the index into dccList, because the adapter is built from the list in
     * order.
     */
    public final AdapterView.OnItemSelectedListener itemSelectedListener= new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public static EServiceDCCDialogFragment newInstance(OnEServiceDCCListener listener, List<String> dccList) {
        EServiceDCCDialogFragment fragment = new EServiceDCCDialogFragment();
        fragment.setListener(listener);
        fragment.setDCCList(dccList);
        if (dccList != null) {
            Bundle args = new Bundle();
            // The list is copied into an ArrayList because putStringArrayList accepts only that
            // type.
            args.putStringArrayList(ARG_DCC_LIST, new ArrayList<>(dccList));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @OnClick(R.id.button_ok)
    public void okButton() {
            // The listener is not kept in the bundle, so it can be null here; the dialog is
            // dismissed either way.
            if (listener != null) {
                listener.onDCCSelect(selectedIndex);
            }
            dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is preferred when present; the bundle copy is used only when the field is
        // null.
        if (dccList == null && getArguments() != null) {
            dccList = getArguments().getStringArrayList(ARG_DCC_LIST);
        }
        setStyle(STYLE_NO_TITLE, 0);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_eservice_dcc_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_eservice_dcc, container, false);
        }
        setCancelable(false);
        ButterKnife.bind(this, view);

        // The OK label comes from the platform's own string resource and replaces any text set in
        // the layout.
        buttonYes.setText(getString(android.R.string.ok));

        ArrayAdapter adapter;
        if (getBistroActivity().isTm()) {
            // The tm item layout names android.R.id.text1 as its text view; the other branch
            // passes no id, so ArrayAdapter requires that item layout itself to be a TextView.
            adapter = new ArrayAdapter<>(getBistroActivity(), R.layout.spinner_tm_item, android.R.id.text1, dccList.toArray(new String[dccList.size()]));
        } else {
            adapter = new ArrayAdapter<>(getBistroActivity(), R.layout.spinner_item_refund_note, dccList.toArray(new String[dccList.size()]));
        }

        int dropDownResource = getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item: R.layout.spinner_refund_note_dropdown;
        adapter.setDropDownViewResource(dropDownResource);
        spinnerDcc.setAdapter(adapter);
        // The listener is attached in a posted runnable, after the current UI-thread work, and
        // selectedIndex stays 0 until then.
        spinnerDcc.post(new Runnable() {
            @Override
            public void run() {
                spinnerDcc.setOnItemSelectedListener(itemSelectedListener);
            }
        });

        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }


    public void setDCCList(List<String> dccList) {
        this.dccList = dccList;
    }

    public void setListener(OnEServiceDCCListener listener) {
        this.listener = listener;
    }
}
