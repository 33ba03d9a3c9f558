/*
 * Feeds an expandable list of order history, grouped under date labels, with a pinned header
 * showing the group currently at the top. Groups come from a LinkedHashMap whose iteration order
 * sets the group positions, and each group's list sets the child positions. Rows are recycled
 * through view holders kept in the view tag, so each bind resets the colors, tints and
 * visibilities that an earlier bind may have changed. The tm flag, read from the activity once,
 * picks the tm row layouts and a silver-tinted style and hides client details.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kuterna.phelv.PinnedHeaderExpListAdapter;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class OrderHistoryAdapter extends PinnedHeaderExpListAdapter implements Constants {

    /**
     * Formats the paid-at time of each row, for example 14:05:09. One static instance is shared by
     * all adapters.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public LayoutInflater inflater = null;
    public Context context = null;
    /**
     * Maps each date label to that date's orders; insertion order is the order in which groups are
     * shown.
     */
    public LinkedHashMap groups;
    /**
     * Copied from the activity at construction, so later changes in the activity do not reach the
     * adapter.
     */
    public boolean tm;

    public OrderHistoryAdapter(BistroActivity activity, LinkedHashMap<String, ArrayList<OrderHistoryObject>> groups) {
        this.inflater = LayoutInflater.from(activity);
        this.groups = groups;
        this.context = activity;
        this.tm = activity.isTm();
    }

    @Override
    public void configurePinnedHeader(View header, int groupPosition, int alpha) {
        // The pinned header shows the key of the group at groupPosition.
        TextView dateLabel = (TextView) header.findViewById(R.id.date_label);
        dateLabel.setText(getGroup(groupPosition));
    }

    /**
     * Drops the inflater and context; after this, new rows cannot be inflated or colored.
     */
    public void destroy() {
        this.inflater = null;
        this.context = null;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        OrderHistoryObject child = getChild(groupPosition, childPosition);

        // If the element view is not created
        ChildViewHolder viewHolder = null;
        // A recycled row already carries its holder in the tag; only new rows are inflated and
        // bound.
        if (convertView == null) {
            convertView = this.inflater.inflate((tm ? R.layout.cell_tm_order_history_child : R.layout.cell_order_history_child), null, true);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Without a child, the row is returned as it is and may still show a recycled order.
        if (child == null) {
            return convertView;
        }

        viewHolder.dateLabel.setText(timeFormat.format(child.getOrderPaidAt()));
        // The amount with two decimals in the default locale; for example, 12.5 becomes 12.50.
        viewHolder.priceLabel.setText(String.format("%.2f", child.getAmount()));
        // The terminal short id, a space, then the order number.
        viewHolder.orderNumberLabel.setText(String.format("%s %d", child.getTerminalShortId(), child.getOrderNo()));
        // detailsLabel is null when the inflated layout has no details_label.
        if (viewHolder.detailsLabel != null) {
            viewHolder.detailsLabel.setText(child.getDetails());
        }

        viewHolder.statusView.clearColorFilter();
        // Read-only takes precedence over the order status. After it come refunded, refunded
        // refundable deposit and paid refundable deposit; any other order gets no icon.
        if (child.isReadOnly()) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setImageResource(R.drawable.checkbox_readonly);
            // For non-tm rows, text colors are set in every branch, because a recycled row keeps
            // the colors of the order it showed before.
            if (!tm) {
                viewHolder.priceLabel.setTextColor(context.getResources().getColor(R.color.white));

                viewHolder.orderNumberLabel.setTextColor(context.getResources().getColor(R.color.white));

                if (viewHolder.detailsLabel != null) {
                    viewHolder.detailsLabel.setTextColor(context.getResources().getColor(R.color.white));
                }
            }

        } else if (child.getOrderStatus() == Status.refunded) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setImageResource(R.drawable.checkbox_refunded);
            if (!tm) {
                viewHolder.priceLabel.setTextColor(context.getResources().getColor(R.color.tm_silver));

                viewHolder.orderNumberLabel.setTextColor(context.getResources().getColor(R.color.tm_silver));

                if (viewHolder.detailsLabel != null) {
                    viewHolder.detailsLabel.setTextColor(context.getResources().getColor(R.color.tm_silver));
                }
            } else {
                // In tm mode the status icon is tinted silver. The tint is cleared before each row
                // is bound.
                viewHolder.statusView.setColorFilter(context.getResources().getColor(R.color.tm_silver), PorterDuff.Mode.SRC_IN);
            }
        } else if (child.getOrderStatus() == Status.refunded_refundable_deposit) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setImageResource(R.drawable.refundable_deposit_icon_small);
            if (!tm) {
                viewHolder.statusView.setColorFilter(context.getResources().getColor(R.color.order_history_label_grey), PorterDuff.Mode.SRC_IN);

                viewHolder.priceLabel.setTextColor(context.getResources().getColor(R.color.order_history_label_grey));

                viewHolder.orderNumberLabel.setTextColor(context.getResources().getColor(R.color.order_history_label_grey));

                if (viewHolder.detailsLabel != null) {
                    viewHolder.detailsLabel.setTextColor(context.getResources().getColor(R.color.order_history_label_grey));
                }
            } else {
                viewHolder.statusView.setColorFilter(context.getResources().getColor(R.color.tm_silver), PorterDuff.Mode.SRC_IN);
            }
        } else if (child.getOrderStatus() == Status.paid_refundable_deposit) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setImageResource(R.drawable.refundable_deposit_icon_small);
            if (!tm) {
                viewHolder.priceLabel.setTextColor(context.getResources().getColor(R.color.white));

                viewHolder.orderNumberLabel.setTextColor(context.getResources().getColor(R.color.white));

                if (viewHolder.detailsLabel != null) {
                    viewHolder.detailsLabel.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else {
                viewHolder.statusView.setColorFilter(context.getResources().getColor(R.color.tm_silver), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the other columns stay aligned.
            viewHolder.statusView.setVisibility(View.INVISIBLE);
            if (!tm) {
                viewHolder.priceLabel.setTextColor(context.getResources().getColor(R.color.white));

                viewHolder.orderNumberLabel.setTextColor(context.getResources().getColor(R.color.white));

                if (viewHolder.detailsLabel != null) {
                    viewHolder.detailsLabel.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }

        if (!tm) {
            // Printed receipts, fiscal or non-fiscal, show no fiscal icon; other receipt statuses
            // show their own image.
            if (child.getReceiptStatus() == ReceiptStatus.printed || child.getReceiptStatus() == ReceiptStatus.printed_non_fiscal) {
                viewHolder.statusFiscal.setImageResource(0);
            } else {
                viewHolder.statusFiscal.setImageResource(child.getReceiptStatus().getImage());
            }
        } else {
            if (child.getReceiptStatus() == ReceiptStatus.printed || child.getReceiptStatus() == ReceiptStatus.printed_non_fiscal) {
                viewHolder.statusFiscal.setImageDrawable(null);
            } else {
                // In tm mode the receipt status image is tinted silver with SRC_ATOP before it is
                // shown.
                Drawable drawable = ContextCompat.getDrawable(context, child.getReceiptStatus().getImage());
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.tm_silver), PorterDuff.Mode.SRC_ATOP);
                viewHolder.statusFiscal.setImageDrawable(drawable);
            }
        }

        // Client details and their separator line are hidden in tm mode; otherwise they are shown
        // only when the order has client details.
        if (tm) {
            viewHolder.clientLabelLayout.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        } else {
            if (child.getClientDetails() != null) {
                viewHolder.clientLabel.setText(child.getClientDetails());
                viewHolder.clientLabelLayout.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.clientLabelLayout.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        // Looks up the map entry at groupPosition in iteration order; getChild and getGroup use
        // the same lookup.
        Map.Entry<String, ArrayList<OrderHistoryObject>> entry = (Map.Entry<String, ArrayList<OrderHistoryObject>>) PBLUtils.getObjectFromSet(groups.entrySet(), groupPosition);
        return entry.getValue().size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {

        return groups.keySet().size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public OrderHistoryObject getChild(int groupPosition, int childPosition) {

        Map.Entry<String, ArrayList<OrderHistoryObject>> entry = (Map.Entry<String, ArrayList<OrderHistoryObject>>) PBLUtils.getObjectFromSet(groups.entrySet(), groupPosition);

        return entry.getValue().get(childPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public String getGroup(int groupPosition) {

        Map.Entry<String, ArrayList<OrderHistoryObject>> entry = (Map.Entry<String, ArrayList<OrderHistoryObject>>) PBLUtils.getObjectFromSet(groups.entrySet(), groupPosition);

        return entry.getKey();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Every child reports id 0, and because hasStableIds returns false, the list does not rely
        // on these ids.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {

        // Group ids are their positions, so an id changes when groups shift.
        return groupPosition;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {

        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String itemText = getGroup(groupPosition);

        GroupViewHolder viewHolder;
        if (convertView == null) {
            // Group rows use the tm or the default group layout, matching the child rows.
            convertView = this.inflater.inflate((tm ? R.layout.cell_tm_order_history_group : R.layout.cell_order_history_group), null, true);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // A null key leaves a recycled header's earlier text in place.
        if (itemText == null) {
            return convertView;
        }

        viewHolder.dateLabel.setText(itemText);

        return convertView;
    }

    /**
     * Holds a child row's views; ButterKnife.bind fills the annotated fields through the matching
     * view binding.
     */
    public class ChildViewHolder {
        @BindView(R.id.status_image_view)
        ImageView statusView;

        @BindView(R.id.date_label)
        TextView dateLabel;

        @BindView(R.id.order_number_label)
        TextView orderNumberLabel;

        @BindView(R.id.price_label)
        TextView priceLabel;

        /**
         * Marked nullable so binding accepts a layout without details_label.
         */
        @BindView(R.id.details_label)
        @Nullable
        TextView detailsLabel;

        @BindView(R.id.status_image_fiscal)
        ImageView statusFiscal;

        @BindView(R.id.client_details_layout)
        View clientLabelLayout;

        @BindView(R.id.client_label)
        TextView clientLabel;

        @BindView(R.id.line)
        View line;

        public ChildViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * Holds a group row's date label, bound the same way as the child holder.
     */
    public class GroupViewHolder {
        @BindView(R.id.date_label)
        TextView dateLabel;

        public GroupViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
