/*
 * Shows a list of button types in a dialog docked to the screen's trailing edge and reports the
 * tapped type, with a container id, to a CustomizableButtonHost. The factory stores the host, id
 * and current type in fields. onCreate restores the id and type from saved state and builds the
 * adapter with that type marked selected. onCreateView binds the views, reattaches the host after
 * recreation and wires the list and the close button. A tap calls the host and then dismisses; the
 * close button only dismisses.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.CustomizableButtonAdapter;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.interfaces.CustomizableButtonHost;

public class CustomizableButtonDialogFragment extends BistroDialogFragment {

    @BindView(R.id.list_button_types)
    ListView buttonTypesList;

    @BindView(R.id.dialog_title)
    TextView dialogTitle;

    @BindView(R.id.close_button)
    ImageButton close;

    /**
     * Built in onCreate after the id and type are restored, so its selected type matches the
     * restored one; subclasses can adjust it once super.onCreate has returned.
     */
    protected CustomizableButtonAdapter adapter;
    public CustomizableButtonHost buttonHost;
    public int containerId;

    public ButtonType currentType;

    /**
     * The host, id and type live in fields (showDialog replaces the arguments); the id and type are
     * saved with the state, and a recreated dialog takes the order summary on screen as its host.
     */
    public static CustomizableButtonDialogFragment newInstance(CustomizableButtonHost buttonHost, int handedId, ButtonType buttonType) {
        final CustomizableButtonDialogFragment dialogFragment = new CustomizableButtonDialogFragment();
        dialogFragment.setButtonHost(buttonHost);
        dialogFragment.setContainerId(handedId);
        dialogFragment.setCurrentType(buttonType);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Only a recreated dialog has saved state; on a fresh one the fields set by the factory
        // stay as they are.
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt("bundle_container_id");
            currentType = (ButtonType) savedInstanceState.getSerializable("bundle_button_type");
        }
        adapter = new CustomizableButtonAdapter(getApp(), getBistroActivity());
        adapter.setSelectedType(currentType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_select_customizable_button_type, container);
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            // findFragmentById returns null when no order summary is on screen, which leaves
            // buttonHost null; a fragment there that is not a CustomizableButtonHost makes the
            // cast throw.
            buttonHost = (CustomizableButtonHost) getParentFragmentManager().findFragmentById(R.id.fragment_order_summary);
        }

        // The transparent window background lets only the inflated layout's own shape show.
        // Gravity END with CENTER_VERTICAL docks the dialog at the trailing edge, and
        // FLAG_FULLSCREEN keeps the status bar hidden while it is up.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        close.setOnClickListener(this::onCloseClicked);
        buttonTypesList.setAdapter(adapter);
        buttonTypesList.setOnItemClickListener(this::onButtonTypeClicked);
        return view;
    }

    private void onButtonTypeClicked(AdapterView<?> adapterView, View view, int position, long l) {
        ButtonType type = adapter.getItem(position);
        // The host gets the containerId the dialog was opened for, so it can tell which button
        // slot to change; dismissing afterwards closes the dialog after a single choice.
        buttonHost.onCustomizableButtonTypeChanged(containerId, type);
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bundle_container_id", containerId);
        outState.putSerializable("bundle_button_type", currentType);
    }

    public void setButtonHost(CustomizableButtonHost buttonHost) {
        this.buttonHost = buttonHost;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setCurrentType(ButtonType currentType) {
        this.currentType = currentType;
    }
}
