/*
 * Settings screen with one spinner that chooses the auto-logout delay for delivery settlement.
 * buildDelayLabels turns a string array of second counts into display labels. It also fills
 * delayValues with the matching milliseconds. onCreateView uses those values to preselect the
 * stored delay, and the listener uses them to store a new one. The first entry keeps its own label
 * and stands for the value -1.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class DeliverySettlementSettingsFragment extends AbstractSettingsFragment {

    @BindView(R.id.auto_logout_delay_spinner)
    Spinner autoLogoutDelaySpinner;
    @BindView(R.id.scroll_view_other_settings)
    ScrollView scrollView;

    /**
     * Runs parallel to the spinner labels: index 0 is -1, the others are milliseconds, or 0 where
     * a label did not parse. It is filled by buildDelayLabels, so it stays null until onCreateView
     * runs.
     */
    public long[] delayValues;
    public ArrayAdapter adapter;

    public boolean initialSelection = true;

    public AdapterView.OnItemSelectedListener delayListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (parent.equals(autoLogoutDelaySpinner)) {
                PBLPreferencesUtils.putAutoLogoutDelayDeliverySettlement(delayValues[pos]);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View row = inflater.inflate(R.layout.fragment_settings_delivery_settlement, container, false);

        ButterKnife.bind(this, row);
        initializeProgressLayout(row);
        hideProgressLayout(row);

        String[] labels = buildDelayLabels();
        adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
        autoLogoutDelaySpinner.setAdapter(adapter);
        // -2 marks that nothing is stored. That case, and a stored value not found in delayValues,
        // both leave the first entry selected.
        long storedDelay = PBLPreferencesUtils.getAutoLogoutDelayDeliverySettlement(-2l);
        int selectedIndex = 0;
        if (storedDelay != -2l) {
            for (int i = 0; i < delayValues.length; i++) {
                if (storedDelay == delayValues[i]) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        autoLogoutDelaySpinner.setSelection(selectedIndex);
        autoLogoutDelaySpinner.setOnItemSelectedListener(delayListener);

        return row;
    }

    public final String[] buildDelayLabels() {
        String[] labels = getActivity().getResources().getStringArray(R.array.settings_auto_logout_delay_seconds_array_delivery_settlement);
        delayValues = new long[labels.length];
        delayValues[0] = -1l;
        for (int i = 1; i < labels.length; i++) {
            try {
                // Example: an entry "90" becomes 90000 ms, and its label is replaced by
                // formatDelay(90000).
                long seconds = Long.parseLong(labels[i]);
                long millis = seconds * 1000L;
                delayValues[i] = millis;
                labels[i] = formatDelay(millis);
            } catch (Exception e) {
                // An entry that does not parse keeps its raw label and maps to 0.
                delayValues[i] = 0;
            }

        }

        return labels;

    }

    /**
     * Shows whole minutes, with a singular form, a form for 2 to 4, and a form for 5 or more; any
     * leftover seconds are dropped. Seconds appear only for delays under one minute. For example,
     * 90000 ms gives "1" with the one-minute string, and 30000 ms gives "30" with the seconds
     * string.
     */
    public final String formatDelay(long millis) {
        long seconds = millis / 1000;
        short s = (short) (seconds % 60);
        short m = (short) ((seconds / 60));
        StringBuilder builder = new StringBuilder();
        if (m == 1) {
            builder.append(String.valueOf(m)).append(" ").append(getString(R.string.time_minutes_one));
        } else if (m > 1 && m < 5) {
            builder.append(String.valueOf(m)).append(" ").append(getString(R.string.time_minutes_few));
        } else if (m >= 5) {
            builder.append(String.valueOf(m)).append(" ").append(getString(R.string.time_minutes));
        } else {
            builder.append(String.valueOf(s)).append(" ").append(getString(R.string.time_seconds));
        }

        return builder.toString();
    }
}
