/*
 * Supplies the rows of a list of order option buttons for a BistroActivity. The constructor builds
 * the list once through getFilteredTypesList, which drops types whose module is disabled for the
 * current location or that do not fit the order state. getView paints each row in one of three
 * styles: the chosen selectedType; an order-driven style when hideCheckBoxes is set, where
 * isButtonSelected reads the activity's current order; and a plain unselected style. ViewHolder
 * caches a row's views in its tag so recycled rows skip the lookups.
 */
package org.velterix.galmelor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.enums.ButtonType;

public class CustomizableButtonAdapter extends BaseAdapter {

    public GalmelorApplication application;
    public List<ButtonType> buttonTypes;
    public LayoutInflater inflater;
    public BistroActivity activity;
    /**
     * This row is drawn highlighted with its colored icon, matched by identity, which is exact for
     * enum constants; a null value matches no row.
     */
    public ButtonType selectedType;
    /**
     * Once true, unselected rows follow the current order through isButtonSelected instead of
     * always being drawn plain.
     */
    public boolean hideCheckBoxes = false;


    public CustomizableButtonAdapter(GalmelorApplication application, BistroActivity activity) {
        this.application = application;
        // The activity's isTm() result is passed as isOrderStarted, so true keeps split and note
        // and drops emenu; the list is fixed here and not rebuilt later.
        this.buttonTypes = getFilteredTypesList(application, activity.isTm());
        inflater = LayoutInflater.from(application);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return buttonTypes.size();
    }

    @Override
    public ButtonType getItem(int position) {
        return buttonTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ButtonType type = buttonTypes.get(position);
        // Inflates only when no recycled row is given, since a recycled row already carries its
        // ViewHolder as tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_button_type, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Every branch sets text, text color, checkbox, background and icon, so a recycled row
        // keeps nothing from its previous item.
        if(type == selectedType) {
            holder.tvName.setText(ButtonType.getTextForSelecetedButton(activity, type, activity.getCurrentOrder()));
            convertView.setBackgroundResource(R.drawable.item_background_selected);
            holder.tvName.setTextColor(activity.getResources().getColor(R.color.white));
            holder.checkbox.setChecked(true);
            holder.icon.setImageResource(ButtonType.getIconId(type));
        } else if (hideCheckBoxes) {
            boolean selected = isButtonSelected(type, activity.getCurrentOrder(), activity);
            if (selected) {
                holder.checkbox.setChecked(true);
                convertView.setBackgroundResource(R.drawable.item_background_selected);
                holder.tvName.setTextColor(application.getResources().getColor(R.color.white));
                holder.tvName.setText(ButtonType.getTextForSelecetedButton(activity, type, activity.getCurrentOrder()));
            } else {
                holder.checkbox.setChecked(false);
                convertView.setBackground(null);
                holder.tvName.setText(ButtonType.getText(type, application));
                holder.tvName.setTextColor(application.getResources().getColor(R.color.textview_color));
            }
            // In this branch the gray icon is used even when the order marks the button selected;
            // only the selectedType row gets the colored icon.
            holder.icon.setImageResource(ButtonType.getGrayIconId(type));
        } else {
            holder.tvName.setText(ButtonType.getText(type, application));
            holder.tvName.setTextColor(application.getResources().getColor(R.color.textview_color));
            holder.checkbox.setChecked(false);
            convertView.setBackground(null);
            holder.icon.setImageResource(ButtonType.getGrayIconId(type));
        }

        return convertView;
    }

    /**
     * One-way switch, as nothing resets hideCheckBoxes to false.
     */
    public void setHideCheckBoxes() {
        hideCheckBoxes = true;
    }

    /**
     * Only stores the value; rows show it the next time getView runs for them.
     */
    public void setSelectedType(ButtonType selected) {
        this.selectedType = selected;
    }

    public static class ViewHolder {

        @BindView(R.id.name)
        TextView tvName;

        @BindView(R.id.added_checkbox)
        CheckBox checkbox;

        @BindView(R.id.icon)
        ImageView icon;


        public ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }

    /**
     * Walks ButtonType.getSortedButtonTypes() in order and keeps a type unless the condition below
     * matches, so the result keeps that sort order. Since && binds tighter than ||, each clause
     * pairs one type with its own test: booking, for example, is dropped only when the booking
     * module is disabled at the location, while master and connection are always dropped.
     */
    public static List<ButtonType> getFilteredTypesList(GalmelorApplication application, boolean isOrderStarted) {
        List<ButtonType> list = new ArrayList<>();
        Location location = application.getCurrentLocation();
        for(ButtonType type : ButtonType.getSortedButtonTypes()) {
            // The empty body means a match skips the type. The kitchen module gates three types
            // and invoices two; terminal is dropped when the device has no payment terminal, and
            // drawer when no drawer is present.
            if(type == ButtonType.master ||
                    type == ButtonType.table_number && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, location) ||
                    type == ButtonType.booking && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, location) ||
                    type == ButtonType.progress_status && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, location) ||
                    type == ButtonType.kitchen_time && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, location) ||
                    type == ButtonType.food_alert && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, location) ||
                    type == ButtonType.delivery && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, location) ||
                    type == ButtonType.car && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.car, location) ||
                    type == ButtonType.pager && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.pagers, location) ||
                    ((type == ButtonType.loyalty_card || type == ButtonType.loyalty_card_edit) && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, location)) ||
                    (type == ButtonType.emenu && (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.emenu, location) || isOrderStarted)) ||
                    type == ButtonType.invoice && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, location) ||
                    type == ButtonType.corporate && !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, location) ||
                    type == ButtonType.split && !isOrderStarted ||
                    type == ButtonType.note && !isOrderStarted ||
                    type == ButtonType.connection ||
                    type == ButtonType.terminal && PBLDeviceUtils.isPaymentTerminal(application.getTerminalShortId()) == PaymentTerminalCount.none ||
                    type == ButtonType.drawer && !PBLPrinterUtils.isDrawerPresent(application)) {

            } else {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * Reports whether the order already uses the option a button stands for; a null order gives
     * false for every type, the TMMainActivity case included.
     */
    public static boolean isButtonSelected(ButtonType type, Order order, Activity activity) {
        if(order == null) {
            return false;
        }
        // case labels are ButtonType ordinals
        switch (type.ordinal()) {
            case 5 : return activity instanceof TMMainActivity;
            // True only for two or more guests: 2 gives true, 1 gives false.
            case 28 : return order.getGuestsNumber() > 1;
            case 1 : return order.getOrderClient() != null;
            case 4 : return order.getTarget() == Target.delivery;
            case 25 : return order.hasOrderCar();
            case 26 : return order.hasPagerNo() || order.hasPagerDetails();
            case 3 : return order.getTarget() == Target.takeout;
            case 2 : return order.getTarget() == Target.table;
            case 10 : return order.getTarget() == Target.reservation;
            case 13 : return order.getTarget() == Target.long_term;
            case 22 : return order.isCollective();
            case 9 : return order.getDiscountGlobal() != 0d;
            // Checks the note, then its text, for null before testing emptiness, so a note with
            // empty text counts as unselected.
            case 12 : return order.getOrderNote() != null && order.getOrderNote().getText() != null && !order.getOrderNote().getText().isEmpty();
            case 15 : return order.getMaxPrice() != null;
            case 16 : return order.getOrderInvoice() != null;
            case 23 : return order.isCorporate();
            case 6 : return order.isLoyaltyCard();
            case 17 : return order.getRequestedPaymentMethod() != null;
            case 18 : return order.getTarget() == Target.catering;
            case 19 : return order.getTarget() == Target.preorder;
        }
        return false;
    }
}
