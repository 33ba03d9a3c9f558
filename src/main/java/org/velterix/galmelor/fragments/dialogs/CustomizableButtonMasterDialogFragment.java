/*
 * Reuses the button-type dialog for a different action: instead of reporting a type to a host, a
 * tap passes it to a CustomizableButtonHandler built from the compose-order activity and its order
 * summary. The adapter's check boxes are hidden, the title is replaced, and the base item listener
 * is swapped for one that calls the handler and then dismisses.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.CustomizableButtonHandler;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;

public class CustomizableButtonMasterDialogFragment extends CustomizableButtonDialogFragment {

    public CustomizableButtonHandler buttonHandler;

    public static CustomizableButtonMasterDialogFragment newInstance(ComposeOrderActivity artsActivity, OrderSummaryFragment summaryFragment) {
        final CustomizableButtonMasterDialogFragment build = new CustomizableButtonMasterDialogFragment();
        build.setButtonHandler(new CustomizableButtonHandler(artsActivity, summaryFragment));
        // The activity is given this dialog through setBistroDialogFragment before the dialog is
        // shown.
        artsActivity.setBistroDialogFragment(build);
        return build;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists only after super.onCreate, so hiding the check boxes has to follow
        // it.
        adapter.setHideCheckBoxes();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated: the factory's handler is gone (restored) or holds the old screen (kept
            // over a turn); super has found the order summary on screen now.
            buttonHandler = new CustomizableButtonHandler((ComposeOrderActivity) getBistroActivity(), (OrderSummaryFragment) buttonHost);
        }
        // dialogTitle is bound inside super.onCreateView, which is why this line comes after that
        // call.
        dialogTitle.setText(R.string.dialog_fragment_master_button_title);
        // Must come after super.onCreateView, so it replaces the base listener that would call
        // buttonHost, which the factory leaves null in this dialog.
        buttonTypesList.setOnItemClickListener(this::onMasterButtonTypeClicked);
        return view;
    }

    private void onMasterButtonTypeClicked(AdapterView<?> adapterView, View view, int position, long l) {
        // The item is read from the list's own adapter, the same one the base class set, and the
        // cast to ButtonType follows from that adapter.
        final ButtonType item = (ButtonType) adapterView.getAdapter().getItem(position);
        buttonHandler.handleButton(item);
        dismiss();
    }

    public void setButtonHandler(CustomizableButtonHandler handler) {
        this.buttonHandler = handler;
    }
}
