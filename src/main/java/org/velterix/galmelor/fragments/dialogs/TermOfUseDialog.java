/*
 * Shows the terms-of-use layout as a full-screen, untitled dialog with a transparent window
 * background, and its close button dismisses it. That button's click reaches closeButton through
 * the matching binding class, which ButterKnife.bind sets up in onCreateView.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;

public class TermOfUseDialog extends BistroDialogFragment implements Constants {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, and the fragment sets that
        // content only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.dialog_term_of_use, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.close_button)
    public void closeButton() {
        dismiss();
    }
}
