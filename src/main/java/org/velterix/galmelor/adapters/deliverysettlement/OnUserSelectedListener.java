/*
 * Controls the user filter spinner of a delivery fragment. The first selection event is accepted
 * without a check. A later pick may need a lock-pattern check through
 * fragment.openActivityForResult, whose two callbacks confirm or reject it. When confirmed, the
 * chosen user becomes the activity's selected driver and the fragment reloads its deliveries. A
 * rejected pick sets the spinner back to confirmedPos.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryFragment;
import org.velterix.galmelor.fragments.deliverysettlement.SettledDeliveryListFragment;

public class OnUserSelectedListener implements AdapterView.OnItemSelectedListener {

    public	int  selectedPos;
    public int  confirmedPos = -1;
    public AbstractDeliveryFragment fragment;

    public OnUserSelectedListener(AbstractDeliveryFragment fragment) {
        this.fragment = fragment;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void onChangeConfirmed() {
        onChangeConfirmed(selectedPos);
    }

    /**
     * The fixed "all drivers" ID clears the selected driver to null instead of storing that
     * placeholder user. For example, picking index 2 with a real user stores that user, moves the
     * spinner to 2, records 2 as confirmed and reloads.
     */
    public void onChangeConfirmed(int newIndex) {
        if (newIndex < fragment.getUserFilterList().size()) {
            User newUser = fragment.getUserFilterList().get(newIndex);

            if (!newUser.getId().toString().equals("99999999-9999-9999-9999-999999999999"))
                fragment.getBistroActivity().setSelectedDriver(newUser);
            else
                fragment.getBistroActivity().setSelectedDriver(null);

            // selectedPos is updated as well, because this overload can be called with an index
            // other than the pending one.
            selectedPos = newIndex;
            fragment.getSpinnerDrivers().setSelection(newIndex);
            confirmedPos = newIndex;
            fragment.reloadDelivers(true);

        }
    }

    public void onChangeNotConfirmed() {
        fragment.getSpinnerDrivers().setSelection(confirmedPos);
    }

    public final void onConfirmResult(Intent data) {
        onChangeConfirmed();
    }

    public final void onRejectResult(Intent data) {
        onChangeNotConfirmed();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        selectedPos = pos;
        if (confirmedPos == -1)
            confirmedPos = pos;
        else if (pos < fragment.getUserFilterList().size()) {

            // No check is needed when the pick is the current cashier or the driver already
            // selected. Outside SettledDeliveryListFragment, index 1 also skips the check, while
            // in that fragment every index may be checked.
            if (!fragment.getUserFilterList().get(pos).equals(fragment.getCurrentCashier()) && (pos != 1 && ! (fragment instanceof SettledDeliveryListFragment)
                    || fragment instanceof SettledDeliveryListFragment) && !fragment.getUserFilterList().get(pos).equals(fragment.getBistroActivity().getSelectedDriver())) {
                // Index 0 is confirmed directly when the confirmed index is already 0.
                if (pos != 0 || confirmedPos != 0) {
                    if (fragment.shouldAskForPermission("change_filter", "Delivery", fragment.getString(R.string.pattern_operation_change_filter_user_delivery))) {
                        Intent newintent = LockPatternActivity.getOpeningIntent(fragment.getBistroActivity(), fragment.getString(R.string.pattern_operation_change_filter_user_delivery),
                                null, "change_filter", "Delivery", fragment.getString(R.string.pattern_operation_change_filter_user_delivery));
                        // The two method references run onChangeConfirmed or onChangeNotConfirmed,
                        // depending on the pattern activity's result.
                        fragment.openActivityForResult(newintent, LockPatternActivity.class, this::onConfirmResult, this::onRejectResult);
                    } else
                        onChangeConfirmed();
                } else {
                    onChangeConfirmed();
                }
            } else
                onChangeConfirmed();
        }
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}    
}
