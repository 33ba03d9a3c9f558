/*
 * Shows a dialog whose confirm button calls PBLUtils.startObdeRa with the app and whose cancel
 * button only closes it. onCreate sets the untitled style and cancelability before any view
 * exists. onCreateView then chooses the layout and binds both click handlers through the generated
 * binding class.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;

/**
 * Non-cancellable dialog that offers to start ObdeRa; both buttons close it.
 */
public class ObderaInfoDialogFragment extends BistroDialogFragment implements Constants {

    public static ObderaInfoDialogFragment newInstance() {
        return new ObderaInfoDialogFragment();
    }

    @OnClick(R.id.cancel_button)
    public void cancel() {
        // dismissAllowingStateLoss closes the dialog even after the host's state has been saved,
        // where dismiss would throw.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.ok_button)
    public void confirm() {
        try {
            // Any failure to start ObdeRa is only logged, and the dialog still closes.
            PBLUtils.startObdeRa(getApp());
        } catch (Exception ex) {
            Log.e("ObderaInfoDialog", ex.toString(), ex);
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isTm picks the alternate layout. Each layout variant needs ok_button and cancel_button,
        // because the binding looks them up as required views.
        View v = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_obdera_info : R.layout.dialog_obdera_info, container, false);
        ButterKnife.bind(this, v);
        return v;
    }
}
