/*
 * Lists app modules in an ArrayAdapter and marks the one whose screen is currently running.
 * getView reuses rows through a ViewHolder kept in the view tag, then sets the title, selection
 * state and icon. For the booking row, getView also changes the background or shows an alert icon
 * according to the settings screen's bookingState. getActiveModule finds the running module by
 * checking the app's activity pool in a fixed priority order and falls back to terminal. The
 * context must be a SettingsActivity, because getBistroActivity casts it.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.kitchen.KitchenType;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.vanseller.VanSellerActivity;

public class ModulesAdapter extends ArrayAdapter<Module> {

    /**
     * Passed to super as the context, and used for the isTm style switch, inflation and colors.
     */
    public BistroActivity activity;

    public ModulesAdapter(BistroActivity activity, List<Module> modules) {
        // The layout follows the same isTm choice that getView makes when it inflates a row.
        super(activity, activity.isTm() ? R.layout.cell_main_filter_tm : R.layout.cell_main_filter, modules);
        this.activity = activity;
    }

    public static class ViewHolder {
        @BindView(R.id.cell_body)
        View cellBody;

        @BindView(R.id.icon_view)
        ImageView iconView;

        @BindView(R.id.title_label)
        TextView titleLabel;

        /**
         * Nullable because only some row layouts contain this view; the binding leaves the field
         * null when the view is absent.
         */
        @BindView(R.id.icon_reservation)
        @Nullable
        ImageView iconReservation;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Casts the context given to the constructor, so any activity that is not a SettingsActivity
     * throws ClassCastException on the first call.
     */
    public SettingsActivity getBistroActivity() {
        return ((SettingsActivity) getContext());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Module module = getItem(position);
        ViewHolder holder;
        // A new row is inflated and its holder stored in the tag. A reused row gets its holder
        // back from the tag instead of looking up its views again.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(activity.isTm() ? R.layout.cell_main_filter_tm : R.layout.cell_main_filter, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (module != null) {
            holder.titleLabel.setText(module.getName());
            // getActiveModule runs again for every row, so rows reflect the activity pool as it is
            // at bind time.
            if (module.equals(getActiveModule())) {
                holder.cellBody.setSelected(true);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.cellBody.setSelected(false);
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            if (activity.isTm()) {
                holder.titleLabel.setTextColor(ContextCompat.getColor(activity, R.color.black));
            }
            // The background is reset on every bind, so a special booking background from a reused
            // row does not stay on another module's row.
            holder.cellBody.setBackgroundResource(activity.isTm() ? R.drawable.selector_tm_discount_list : R.drawable.filter_secondary_list_selector);

            // Only the booking row reacts to bookingState. In TM style with a reservation icon,
            // closing shows the yellow alert and passed shows the red one. Otherwise the state
            // picks a background drawable and white text.
            if (module == Module.booking) {
                if (getBistroActivity().bookingState == SettingsActivity.BookingState.closing) {
                    if (activity.isTm() && holder.iconReservation != null) {
                        holder.iconReservation.setImageResource(R.drawable.yellowallert);
                        holder.iconReservation.setVisibility(View.VISIBLE);
                    } else {
                        holder.cellBody.setBackgroundResource(R.drawable.selector_booking_passed);
                        holder.titleLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                } else if (getBistroActivity().bookingState == SettingsActivity.BookingState.passed) {
                    if (activity.isTm() && holder.iconReservation != null) {
                        holder.iconReservation.setImageResource(R.drawable.redallert);
                        holder.iconReservation.setVisibility(View.VISIBLE);
                    } else {
                        holder.cellBody.setBackgroundResource(R.drawable.selector_booking_closing);
                        holder.titleLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                } else if (getBistroActivity().bookingState == SettingsActivity.BookingState.normal) {
                    if (activity.isTm() && holder.iconReservation != null) {
                        holder.iconReservation.setVisibility(View.GONE);
                    } else {
                        holder.cellBody.setBackgroundResource(R.drawable.filter_secondary_list_selector);
                        holder.titleLabel.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    }
                }
            } else {
                // Other modules hide the reservation icon, so a reused booking row does not keep
                // showing its alert.
                if (holder.iconReservation != null) {
                    holder.iconReservation.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * The checks run in priority order, and the first match wins. If ComposeOrderActivity and
     * BookingActivity are both in the pool, the result is terminal. With KitchenActivity present,
     * the service type picks kitchen or pickup. A null kitchen type, or a service type outside
     * both lists, falls through to the later checks.
     */
    public Module getActiveModule() {
        if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(ComposeOrderActivity.class)) {
            return Module.terminal;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(KitchenActivity.class)
                && getBistroActivity().getApp().getKitchenType() != null
                && (getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.preparing
                || getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.taken
                || getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.completing
                || getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.put_off
                || getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.enqueued
                || getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.in_progress)) {
            return Module.kitchen;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(KitchenActivity.class)
                && getBistroActivity().getApp().getKitchenType() != null
                && getBistroActivity().getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup) {
            return Module.pickup;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(DeliverySettlementActivity.class)) {
            return Module.delivery_settlement;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(BookingActivity.class)) {
            return Module.booking;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(EmenuActivity.class)) {
            return Module.emenu;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(PresentationActivity.class)) {
            return Module.presentation;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(TMMainActivity.class)) {
            return Module.terminal_mini;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(ClientDisplayActivity.class)) {
            return Module.cfd;
        } else if (getBistroActivity().getApp().bistroActivityPoolContainsBistroActivity(VanSellerActivity.class)) {
            return Module.vanseller;
        } else {
            // An empty pool, or a pool with none of the listed activities, also gives terminal,
            // the same result as a running ComposeOrderActivity.
            return Module.terminal;
        }
    }
}
