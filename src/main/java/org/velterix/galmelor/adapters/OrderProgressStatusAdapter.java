/*
 * Lists the progress steps of one order as rows with an icon, a label and a check mark on the step
 * the order is in now. getCount and getItem define the sequence: three steps in tmMode, otherwise
 * eight, or seven without the rejected step once the order's status is paid. getView maps each
 * step to its icons and string and compares it with the order's progress status to decide the
 * highlight. The step list follows the tmMode field set by the constructor, while layout and
 * highlighting in getView follow the activity's isTm().
 */
package org.velterix.galmelor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class OrderProgressStatusAdapter extends BaseAdapter {

    /**
     * Read again on every call: getCount and getItem check its status and getView its progress
     * status, so changes to it show on the next refresh.
     */
    public final Order order;
    public final LayoutInflater inflater;
    public final Activity activity;
    /**
     * Read only by getCount and getItem; it stays false with the two-argument constructor.
     */
    public boolean tmMode = false;

    public OrderProgressStatusAdapter(Order order, Activity activity) {
        this.order = order;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public OrderProgressStatusAdapter(Order order, Activity activity, boolean tmMode) {
        this.order = order;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.tmMode = tmMode;
    }


    /**
     * Chooses between the seven-step and eight-step lists, so an order whose status becomes paid
     * loses its rejected row on the next refresh.
     */
    public final boolean isPaid() {
        return order.getStatus() == Status.paid;
    }

    @Override
    public int getCount() {
        // The counts must match the positions getItem handles: 0 to 2 in tmMode, 0 to 6 when paid,
        // 0 to 7 otherwise.
        return tmMode ? 3 : isPaid() ? 7 : 8;
    }

    @Override
    public Object getItem(int position) {
        // The tmMode sequence is enqueued, in_progress, completed.
        if (tmMode) {
            if (position == 0) {
                return ProgressStatus.enqueued;
            }
            if (position == 1) {
                return ProgressStatus.in_progress;
            }
            if (position == 2) {
                return ProgressStatus.completed;
            }
        } else {
            // The paid list starts at hold and shows paid where the unpaid list shows created. The
            // unpaid list starts with rejected, which moves every later step one position on, e.g.
            // enqueued is position 2 when paid and 3 when not.
            if (isPaid()) {
                switch (position) {
                    case 0:
                        return ProgressStatus.hold;
                    case 1:
                        // In this branch the order is paid, so position 1 resolves to paid.
                        return isPaid() ? ProgressStatus.paid : ProgressStatus.created;
                    case 2:
                        return ProgressStatus.enqueued;
                    case 3:
                        return ProgressStatus.in_progress;
                    case 4:
                        return ProgressStatus.completed;
                    case 5:
                        return ProgressStatus.on_the_way;
                    case 6:
                        return ProgressStatus.taken;
                }
            } else {
                switch (position) {
                    case 0:
                        return ProgressStatus.rejected;
                    case 1:
                        return ProgressStatus.hold;
                    case 2:
                        // In this branch the order is not paid, so position 2 resolves to created.
                        return isPaid() ? ProgressStatus.paid : ProgressStatus.created;
                    case 3:
                        return ProgressStatus.enqueued;
                    case 4:
                        return ProgressStatus.in_progress;
                    case 5:
                        return ProgressStatus.completed;
                    case 6:
                        return ProgressStatus.on_the_way;
                    case 7:
                        return ProgressStatus.taken;
                }
            }
        }
        // Any position outside the ranges above gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Steps have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgressStatusHolder holder;
        if (convertView == null) {
            // The layout is chosen only when a row is inflated; a recycled row keeps the layout it
            // was created with.
            if (((BistroActivity) activity).isTm()) {
                convertView = inflater.inflate(R.layout.listview_item_tm_recent_orders_progress_status, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listview_item_recent_orders_progress_status, parent, false);
            }
            holder = initializeHolder(convertView);
        } else {
            holder = (ProgressStatusHolder) convertView.getTag();
        }
        // This local reads the activity rather than the tmMode field, and it decides icons and
        // colouring below.
        boolean tmMode = ((BistroActivity) activity).isTm();
        ProgressStatus progressStatus = (ProgressStatus) getItem(position);
        // Each list holds every step once, so at most one row is checked: the one equal to the
        // order's current progress status.
        boolean checked = progressStatus == order.getProgressStatus();
        switch (progressStatus) {
            case completed:
                // In TM mode every icon uses its disabled variant, even for the current step,
                // which is then marked only by the check mark.
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_completed_enabled : R.drawable.progress_status_completed_disabled);
                holder.info.setText(R.string.progress_status_completed);
                break;
            case paid:
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_paid_enabled : R.drawable.progress_status_paid_disabled);
                holder.info.setText(R.string.progress_status_paid);
                break;
            case created:
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_created_enabled : R.drawable.progress_status_created_disabled);
                holder.info.setText(R.string.progress_status_created);
                break;
            case enqueued:
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_enqueued_enabled : R.drawable.progress_status_enqueued_disabled);
                holder.info.setText(R.string.progress_status_enqueued);
                break;
            case in_progress:
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_inprogress_enabled : R.drawable.progress_status_inprogress_disabled);
                holder.info.setText(R.string.progress_status_in_progress);
                break;
            case hold:
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_hold_enabled : R.drawable.progress_status_hold_disabled);
                holder.info.setText(R.string.progress_status_hold);
                break;
            case on_the_way:
                // This step pairs white and dark gray drawables where the other steps use enabled
                // and disabled ones.
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_on_the_way_white : R.drawable.progress_status_on_the_way_dark_gray);
                holder.info.setText(R.string.progress_status_on_the_way);
                break;
            case taken:
                holder.icon.setImageResource(checked && !tmMode ? R.drawable.progress_status_taken_enabled : R.drawable.progress_status_taken_disabled);
                holder.info.setText(R.string.progress_status_taken);
                break;
            case rejected:
                // The rejected row uses one selector drawable whatever its checked state.
                holder.icon.setImageResource(R.drawable.selector_rejected_icon);
                holder.info.setText(R.string.order_rejected_status);
                break;
        }
        // INVISIBLE rather than GONE keeps the mark's space reserved, so checked and unchecked
        // rows line up.
        holder.checked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        // Background and text colour are set only outside TM mode; TM rows keep what their layout
        // gives them.
        if (!tmMode) {
            convertView.setBackgroundResource(checked ? R.drawable.item_background_selected : R.drawable.item_background_unselected);
            holder.info.setTextColor(checked ? Color.WHITE : Color.GRAY);
        }
        return convertView;
    }


    public ProgressStatusHolder initializeHolder(View view) {
        ProgressStatusHolder holder = new ProgressStatusHolder();
        // Both row layouts must contain views with ids icon, status and checked.
        holder.icon = view.findViewById(R.id.icon);
        holder.info = view.findViewById(R.id.status);
        holder.checked = view.findViewById(R.id.checked);
        view.setTag(holder);
        return holder;
    }

    public class ProgressStatusHolder {
        public ImageView icon;
        public TextView info;
        public ImageView checked;
    }
}
