/*
 * Shows and edits order-handling preferences: six spinners and seven check boxes each read their
 * stored value from PBLPreferencesUtils and write it back when the user changes it. onCreate
 * builds one ArrayAdapter per spinner from the item lists, picking the row layouts by isTm().
 * onCreateView inflates the matching layout, binds the views, installs the adapters and stored
 * values, and only then attaches the two shared listeners. Each listener finds out which control
 * fired by comparing it with the bound fields, so a new control needs a field, a binding and its
 * own branch. Changing occupied tables or the hold-order target also sends an app broadcast.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.enums.SecondaryOrderNumberPrintType;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class OpenOrdersSettingsFragment extends AbstractSettingsFragment {
    @BindView(R.id.open_orders_behaviour_spinner)
    Spinner openOrdersBehaviourSpinner;
    @BindView(R.id.order_hold_behaviour_spinner)
    Spinner orderHoldBehaviourSpinner;
    @BindView(R.id.order_hold_target_spinner)
    Spinner orderHoldTargetSpinner;
    @BindView(R.id.order_secondary_number_mod_spinner)
    Spinner orderSecondaryNumberModSpinner;
    @BindView(R.id.order_secondary_number_prefix_spinner)
    Spinner orderSecondaryNumberPrefixSpinner;
    @BindView(R.id.order_secondary_print_type)
    Spinner orderSecondaryPrintType;
    @BindView(R.id.kitchen_unnotified_alerts_chekbox)
    CheckBox kitchenUnnotifiedAlertsCheckbox;
    @BindView(R.id.order_hold_compensate)
    CheckBox compensateOrderCheckBox;
    @BindView(R.id.table_occupied)
    CheckBox tableOccupiedCheckBox;
    @BindView(R.id.guest_number_remind)
    CheckBox guestNumberRemind;
    @BindView(R.id.send_kitchen)
    CheckBox sendKitchen;
    @BindView(R.id.show_kitchen)
    CheckBox showKitchen;

    @BindView(R.id.show_recommendation_item_set)
    CheckBox showRecommendedItemSet;
    /**
     * The adapters are created in onCreate, before any view exists, and attached in onCreateView.
     * The TM and non-TM sets hold the same items and differ only in row layouts.
     */
    public ArrayAdapter openOrdersAdapter;
    public ArrayAdapter holdBehaviourAdapter;
    public ArrayAdapter holdTargetAdapter;
    public ArrayAdapter secondaryNumberModAdapter;
    public ArrayAdapter secondaryNumberPrefixAdapter;
    public ArrayAdapter printTypeAdapter;
    /**
     * One listener serves all seven check boxes. It dispatches on which box fired and writes that
     * box's preference at once, so no separate save step exists.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.equals(kitchenUnnotifiedAlertsCheckbox)) {
                PBLPreferencesUtils.putShowKitchenUnnotifiedAlerts(isChecked);
            } else if(buttonView.equals(compensateOrderCheckBox)) {
                PBLPreferencesUtils.putCompensateOrderItems(isChecked);
            } else if(buttonView.equals(tableOccupiedCheckBox)) {
                PBLPreferencesUtils.putShowOccupiedTables(isChecked);
                // Changing the occupied-tables option also broadcasts action_disabled_module, so
                // any registered receiver can react to the new value.
                Intent intent = new Intent();
                intent.setAction("action_disabled_module");
                getApp().sendBroadcast(intent);
            } else if(buttonView.equals(guestNumberRemind)) {
                PBLPreferencesUtils.putRemindGuestNumber(isChecked);
            } else if(buttonView.equals(sendKitchen)) {
                PBLPreferencesUtils.putAskSendOrderToKitchen(isChecked);
            } else if(buttonView.equals(showRecommendedItemSet)) {
                PBLPreferencesUtils.putCheckRecommendedItemSet(isChecked);
            } else if(buttonView.equals(showKitchen)) {
                // Only enabling goes through the permission check. On API 23 (Android 6.0) and
                // later, when overlay drawing is not yet allowed, the system screen for granting
                // it to this package is opened.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getApp())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getBistroActivity().getPackageName()));
                            // The callback writes true again once that screen returns.
                            openActivityForResult(intent, null, (result) -> {
                                PBLPreferencesUtils.putKitchenInfo(true);
                            });
                        }
                    }
                }
                // This runs for every change, including right after the permission screen is
                // launched, so the preference follows the box immediately. Unchecking stores false
                // with no permission step.
                PBLPreferencesUtils.putKitchenInfo(isChecked);
            }
        }
    };
    /**
     * One listener serves all six spinners. It stores the raw selected position, so positions must
     * keep matching the order of items in each spinner's list.
     */
    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(parent.equals(openOrdersBehaviourSpinner)) {
                PBLPreferencesUtils.putOpenOrderBehaviour(position);
            } else if(parent.equals(orderHoldBehaviourSpinner)) {
                PBLPreferencesUtils.putHoldOrderBehaviour(position);
            } else if(parent.equals(orderSecondaryNumberModSpinner)) {
                PBLPreferencesUtils.putSecondaryOrderNoMod(position);
            } else if(parent.equals(orderSecondaryNumberPrefixSpinner)) {
                PBLPreferencesUtils.putSecondaryOrderNoPrefix(position);
            } else if(parent.equals(orderSecondaryPrintType)) {
                PBLPreferencesUtils.putSecondaryOrderPrintType(position);
            } else if(parent.equals(orderHoldTargetSpinner)) {
                // Position 4 of the target list is accepted only when the delivery_settlement
                // module is enabled for the current location, and position 3 only when the tables
                // module is. Otherwise a toast is shown and nothing is stored or broadcast, and
                // the spinner stays on the rejected item.
                if (position == 4 && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
                    showToast(R.string.settings_hold_order_target_error, 2);
                    return;
                }
                if (position == 3 && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation())) {
                    showToast(R.string.settings_hold_order_target_error, 2);
                    return;
                }
                // The old target is read before the new one is saved, so receivers get both. For
                // example, with 1 stored and position 2 chosen, bundle_object1 is 1 and
                // bundle_object2 is 2.
                Intent intent = new Intent("action_refresh_target");
                intent.putExtra("bundle_object1", PBLPreferencesUtils.getHoldOrderTarget(0));
                intent.putExtra("bundle_object2", position);
                PBLPreferencesUtils.putHoldOrderTarget(position);
                getApp().sendBroadcast(intent);
            }
        }

        // A cleared selection leaves every stored value unchanged.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Item lists come from string-array resources, except print types, which
        // SecondaryOrderNumberPrintType supplies. The order of each list defines the indexes that
        // the item listener saves.
        String[] openOrdersElements = getActivity().getResources().getStringArray(R.array.settings_open_orders);
        String[] holdOrdersElements = getActivity().getResources().getStringArray(R.array.settings_hold_order_behaviours);
        String[] secondaryOrderNoElements = getActivity().getResources().getStringArray(R.array.settings_secondary_order_no_array);
        String[] secondaryOrderNoPrefixElements = getActivity().getResources().getStringArray(R.array.settings_secondary_order_no_array_prefix);
        String[] printTypeElements = SecondaryOrderNumberPrintType.getList(getBistroActivity());
        String[] holdTargetElements = getActivity().getResources().getStringArray(R.array.settings_hold_target_behaviours);
        // TM rows pass android.R.id.text1 so that the adapter can find the text view inside each
        // row. The non-TM constructor instead requires the root of spinner_item to be a TextView
        // itself.
        if (getBistroActivity().isTm()) {
            openOrdersAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, openOrdersElements);
            openOrdersAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
            holdBehaviourAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, holdOrdersElements);
            holdBehaviourAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
            secondaryNumberModAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, secondaryOrderNoElements);
            secondaryNumberModAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
            secondaryNumberPrefixAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, secondaryOrderNoPrefixElements);
            secondaryNumberPrefixAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
            printTypeAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, printTypeElements);
            printTypeAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
            holdTargetAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_tm_item, android.R.id.text1, holdTargetElements);
            holdTargetAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
        } else {
            openOrdersAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, openOrdersElements);
            openOrdersAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            holdBehaviourAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, holdOrdersElements);
            holdBehaviourAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            secondaryNumberModAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, secondaryOrderNoElements);
            secondaryNumberModAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            secondaryNumberPrefixAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, secondaryOrderNoPrefixElements);
            secondaryNumberPrefixAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            printTypeAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, printTypeElements);
            printTypeAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            holdTargetAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, holdTargetElements);
            holdTargetAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The layout choice must agree with the adapters chosen in onCreate, since both branch on
        // isTm().
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.fragment_settings_open_orders_tm, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_settings_open_orders, container, false);
        }
        // Binding fills every @BindView field and throws if a required id is missing from the
        // chosen layout. The code below dereferences those fields, so it must come after this
        // call.
        ButterKnife.bind(this, view);

        // Each spinner gets its adapter, then its stored index (0 when nothing is stored), then
        // the shared listener. The stored index must lie within that adapter's item count.
        int openOrderBehaviour = PBLPreferencesUtils.getOpenOrderBehaviour(0);
        openOrdersBehaviourSpinner.setAdapter(openOrdersAdapter);
        openOrdersBehaviourSpinner.setSelection(openOrderBehaviour);
        openOrdersBehaviourSpinner.setOnItemSelectedListener(itemSelectedListener);

        int holdOrderBehaviour = PBLPreferencesUtils.getHoldOrderBehaviour(0);
        orderHoldBehaviourSpinner.setAdapter(holdBehaviourAdapter);
        orderHoldBehaviourSpinner.setSelection(holdOrderBehaviour);
        orderHoldBehaviourSpinner.setOnItemSelectedListener(itemSelectedListener);

        // The hold target is restored the same way; the module checks in the listener apply only
        // to positions the user picks later.
        int orderTarget = PBLPreferencesUtils.getHoldOrderTarget(0);
        orderHoldTargetSpinner.setAdapter(holdTargetAdapter);
        orderHoldTargetSpinner.setSelection(orderTarget);
        orderHoldTargetSpinner.setOnItemSelectedListener(itemSelectedListener);

        int secondaryOrderNoMod = PBLPreferencesUtils.getSecondaryOrderNoMod(0);
        orderSecondaryNumberModSpinner.setAdapter(secondaryNumberModAdapter);
        orderSecondaryNumberModSpinner.setSelection(secondaryOrderNoMod);
        orderSecondaryNumberModSpinner.setOnItemSelectedListener(itemSelectedListener);

        int secondaryOrderNoPrefix = PBLPreferencesUtils.getSecondaryOrderNoPrefix(0);
        orderSecondaryNumberPrefixSpinner.setAdapter(secondaryNumberPrefixAdapter);
        orderSecondaryNumberPrefixSpinner.setSelection(secondaryOrderNoPrefix);
        orderSecondaryNumberPrefixSpinner.setOnItemSelectedListener(itemSelectedListener);

        int printType = PBLPreferencesUtils.getSecondaryOrderPrintTypeIndex(0);
        orderSecondaryPrintType.setAdapter(printTypeAdapter);
        orderSecondaryPrintType.setSelection(printType);
        orderSecondaryPrintType.setOnItemSelectedListener(itemSelectedListener);

        // Each box is set to its stored value before its listener is attached, so restoring the
        // state writes no preference and sends no broadcast. The defaults are false for unnotified
        // alerts and true for compensation.
        kitchenUnnotifiedAlertsCheckbox.setChecked(PBLPreferencesUtils.getShowKitchenUnnotifiedAlerts(false));
        kitchenUnnotifiedAlertsCheckbox.setOnCheckedChangeListener(checkedChangeListener);

        compensateOrderCheckBox.setChecked(PBLPreferencesUtils.getCompensateOrderItems(true));
        compensateOrderCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        tableOccupiedCheckBox.setChecked(PBLPreferencesUtils.isShowOccupiedTables());
        tableOccupiedCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        guestNumberRemind.setChecked(PBLPreferencesUtils.isRemindGuestNumber());
        guestNumberRemind.setOnCheckedChangeListener(checkedChangeListener);
        sendKitchen.setChecked(PBLPreferencesUtils.isAskSendOrderToKitchen());
        sendKitchen.setOnCheckedChangeListener(checkedChangeListener);
        // The kitchen box shows the stored flag as it is, without checking the overlay permission
        // again.
        showKitchen.setChecked(PBLPreferencesUtils.isKitchenInfo());
        showKitchen.setOnCheckedChangeListener(checkedChangeListener);
        showRecommendedItemSet.setChecked(PBLPreferencesUtils.isCheckRecommendedItemSet());
        showRecommendedItemSet.setOnCheckedChangeListener(checkedChangeListener);

        // The same margin adjustment is applied to each of the seven check boxes, with the
        // application as context.
        PBDisplayUtils.fixCheckboxMargins(kitchenUnnotifiedAlertsCheckbox, getApp());
        PBDisplayUtils.fixCheckboxMargins(compensateOrderCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(tableOccupiedCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(guestNumberRemind, getApp());
        PBDisplayUtils.fixCheckboxMargins(sendKitchen, getApp());
        PBDisplayUtils.fixCheckboxMargins(showKitchen, getApp());
        PBDisplayUtils.fixCheckboxMargins(showRecommendedItemSet, getApp());

        return view;
    }

    @OnClick(R.id.back_button)
    @Optional
    public void onBackButtonClick() {
        // Navigation is left to the host activity, which returns to the previous fragment.
        getBistroActivity().returnToPreviousFragment();
    }
}
