/*
 * Base for the client tabs of the clients popup screen, showing and editing the current order's
 * note, predicted time and driver. Each tab reads the order from the host ClientsPopupActivity and
 * passes changes to other fragments through a shared list of OnDeliveryCateringUpdateListener.
 * refreshContent asks every listener to refresh its note. A driver picked in the spinner sets the
 * order's driver and asks every listener to refresh driver info. onResume registers for the
 * refresh result and refreshes at once; driversAdapter is never set here, and the driver views are
 * optional.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.NoteDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnAddNoteListener;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;

public abstract class AbstractClientFragment extends BistroFragment implements Constants, PickTimeDialogFragment.OnPickTimeListener, OnDeliveryCateringUpdateListener, OnAddNoteListener {
    @Nullable
    @BindView(R.id.add_driver_button)
    Button addDriverButton;
    @Nullable
    @BindView(R.id.add_driver_spinner_layout)
    LinearLayout addDriverSpinnerLayout;
    @Nullable
    @BindView(R.id.add_driver_spinner)
    Spinner addDriverSpinner;
    @BindView(R.id.add_note)
    Button addNote;
    @BindView(R.id.note_container)
    View noteContainer;
    @BindView(R.id.note)
    TextView textNote;
    @BindView(R.id.schedule_strict_time)
    Button chooseTimeButton;
    /**
     * Set in onAttach by a cast, so a host that is not ClientsPopupActivity throws there.
     */
    protected ClientsPopupActivity clientsActivity;
    protected User oldDriver;
    protected DriversSpinnerAdapter driversAdapter;
    /**
     * Set true when a spinner selection reaches driverSpinnerListener; nothing here resets it.
     */
    protected boolean driverTask = false;

    protected List<OnDeliveryCateringUpdateListener> onDeliveryCateringUpdateListenerList = new ArrayList<>();

    /**
     * Ignores the key and bundle: any result under the registered key only triggers
     * refreshContent.
     */
    private void onRefreshContentResult(@NonNull String requestKey, @NonNull Bundle result) {
        refreshContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.clientsActivity = (ClientsPopupActivity) activity;
    }

    @Override
    public ClientsPopupActivity getBistroActivity() {
        return (ClientsPopupActivity) super.getBistroActivity();
    }

    @Override
    public void onPredictedTimeInfoRefresh() {
        // Uses the order's predicted time when set; otherwise the date from PBLDateUtils.getDate()
        // is shown.
        Date predictedDate = getBistroActivity().getCurrentOrder().getPredictedAt() != null ? getBistroActivity().getCurrentOrder().getPredictedAt() : PBLDateUtils.getDate();
        chooseTimeButton.setText(PBLStringUtils.getDateTimeString(predictedDate));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any fragment result under this key refreshes the content. The tabs share the screen's
        // fragment manager, which keeps one listener per key, so the shown tab takes it over.
        getParentFragmentManager().setFragmentResultListener("action_refresh_content", this, this::onRefreshContentResult);
        refreshContent();
    }

    @Override
    public void onDriverInfoRefresh() {
        // The driver views are optional in the layout, and only a tab with a drivers adapter fills
        // the spinner; without them driver info is not shown.
        if (addDriverButton != null && addDriverSpinnerLayout != null && driversAdapter != null) {
            if (getBistroActivity().getCurrentOrder().hasDriver()) {
                addDriverButton.setVisibility(View.GONE);
                addDriverSpinnerLayout.setVisibility(View.VISIBLE);
                // The adapter is set once and kept; later refreshes only restore the selection.
                if (addDriverSpinner.getAdapter() == null)
                    addDriverSpinner.setAdapter(driversAdapter);
                // The listener is removed first, so the selection restored next is not handled as
                // a pick that rewrites the driver and push type.
                addDriverSpinner.setOnItemSelectedListener(null);
                restoreDriverSpinnerSelection();
            } else {
                addDriverButton.setVisibility(View.VISIBLE);
                addDriverSpinnerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles every selection it receives as a pick. It writes the driver into the order, marks
     * the order as a delivery push and has each listener refresh its driver info.
     */
    protected AdapterView.OnItemSelectedListener driverSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            Order currentOrder = getBistroActivity().getCurrentOrder();
            currentOrder.setDriver((User) parent.getAdapter().getItem(position));
            currentOrder.setPushType(PushType.delivery);
            for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList)
                listener.onDriverInfoRefresh();

            driverTask = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    public void restoreDriverSpinnerSelection() {
        User driver = getBistroActivity().getCurrentOrder().getDriver();
        // Selects the first adapter item equal to the order's driver; with no match, a null driver
        // included, the spinner keeps its current selection.
        for (int i = 0; i < driversAdapter.getCount(); i++) {
            if (driversAdapter.getItem(i).equals(driver)) {
                addDriverSpinner.setSelection(i);
                break;
            }
        }

        // Re-attaching through post runs after the current message, so the setSelection above is
        // applied while no listener is set.
        addDriverSpinner.post(new Runnable() {
            @Override
            public void run() {
                addDriverSpinner.setOnItemSelectedListener(driverSpinnerListener);
            }
        });
    }

    @OnClick(R.id.edit_note)
    public void onEditNote() {
        // The dialog is stored on the activity before it is shown, so the activity holds the open
        // note dialog.
        getBistroActivity().setBistroDialogFragment(new NoteDialogFragment());
        getBistroActivity().getBistroDialogFragment().show(getParentFragmentManager());
    }

    @OnClick(R.id.add_note)
    public void onAddNote() {
        // Adding and editing a note open the same dialog.
        onEditNote();
    }

    @Override
    public void onNoteRefresh() {
        // With a note, its text shows and the add button hides; without one, only the add button
        // shows.
        if (getBistroActivity().getCurrentOrder().getOrderNote() != null) {
            noteContainer.setVisibility(View.VISIBLE);
            addNote.setVisibility(View.GONE);
            updateNoteText();
        } else {
            noteContainer.setVisibility(View.GONE);
            addNote.setVisibility(View.VISIBLE);
        }
    }

    private void updateNoteText() {
        textNote.setText(getBistroActivity().getCurrentOrder().getOrderNote().getText());
    }

    /**
     * Returns the live list, not a copy, so adding to it changes who refreshContent and the
     * spinner notify.
     */
    public List<OnDeliveryCateringUpdateListener> getOnDeliveryCateringUpdateListenerList() {
        return onDeliveryCateringUpdateListenerList;
    }

    /**
     * Keeps the given list itself, so fragments given the same list share one set of listeners.
     */
    public void setOnDeliveryCateringUpdateListeners(List<OnDeliveryCateringUpdateListener> onDeliveryCateringUpdateListenerList) {
        this.onDeliveryCateringUpdateListenerList = onDeliveryCateringUpdateListenerList;
    }

    @Override
    public void refreshContent() {
        // Other listeners refresh their notes first, then this fragment refreshes its own.
        for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList)
            listener.onNoteRefresh();
        onNoteRefresh();
    }
}
