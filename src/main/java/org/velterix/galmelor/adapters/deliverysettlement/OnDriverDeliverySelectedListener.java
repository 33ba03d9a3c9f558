/*
 * Holds driver-spinner choices until they are accepted. selectedPos is the latest pick and
 * confirmedPos the last accepted one. The first selection event is accepted as is. A later,
 * different pick is checked against the current cashier and fragment.shouldAskForPermission. If a
 * check is needed, a lock-pattern intent goes to fragment.handleChangeDriver; otherwise the pick
 * is confirmed at once. onChangeConfirmed applies the pending position and onChangeNotConfirmed
 * puts the spinner back on confirmedPos.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.enums.ProgressStatus;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.deliverysettlement.CurrentDeliveryListFragment;

public class OnDriverDeliverySelectedListener implements AdapterView.OnItemSelectedListener {

    public	int  selectedPos;
    /**
     * Here -1 means no selection event has arrived yet, so the first event, such as the spinner's
     * initial one, is taken without any check.
     */
    public int  confirmedPos = -1;
    public final CurrentDeliveryListFragment fragment;

    public OnDriverDeliverySelectedListener(CurrentDeliveryListFragment fragment) {
        this.fragment = fragment;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void onChangeConfirmed() {
        // The pending position is applied only if it is still inside the adapter, for example if
        // the list shrank in the meantime.
        if (selectedPos < fragment.getDriversAdapter().getCount()) {
            fragment.getDeliveryDriverFiscal().setSelection(selectedPos);
            confirmedPos = selectedPos;
        }
    }

    public void onChangeNotConfirmed() {
        fragment.getDeliveryDriverFiscal().setSelection(confirmedPos);
    }


    @Override
    public void onItemSelected (AdapterView<?> parent, View view, int pos, long id) {
        selectedPos = pos;
        if (confirmedPos == -1)
            confirmedPos = pos;
        else if (pos < fragment.getDriversAdapter().getCount()) {
            // Reselecting the already confirmed position does nothing.
            if (confirmedPos != selectedPos) {
                // Choosing the current cashier never needs the pattern check.
                if (!fragment.getDriversAdapter().getItem(pos).equals(fragment.getCurrentCashier())  &&
                        fragment.shouldAskForPermission("change_status", "Delivery", ProgressStatus.on_the_way.name())) {
                    Intent newintent = LockPatternActivity.getOpeningIntent(fragment.getBistroActivity(), fragment.getString(R.string.pattern_operation_change_progress_status_delivery),
                            null, "change_status", "Delivery", ProgressStatus.on_the_way.name());
                    fragment.handleChangeDriver(newintent);
                } else
                    onChangeConfirmed();
            }
        }
    }

    @Override
    public void onNothingSelected (AdapterView<?> parent) {}
}
