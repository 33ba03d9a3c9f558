/*
 * Builds and refreshes the view of one table in the tables popup. It inflates a layout matching
 * the table's shape and binds its labels with ButterKnife, then fills them from the activity's
 * order map: order count, guest total, number and name. The background marks the current, occupied
 * or free table, and an alert icon flags kitchen notes when the kitchen module is enabled. Rows
 * are placed by their stored coordinates times a scale. Static helpers put tables with no
 * coordinates on a four-column grid spaced 20 dp apart. The context must be a TablesPopupActivity,
 * since every lookup casts it.
 */
package org.velterix.galmelor.adapters.tables;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;

public class TableView implements Constants {


    @BindView(R.id.table_number) public TextView textViewTableNumber;
    @BindView(R.id.order_count) public TextView textViewOrderCount;
    @BindView(R.id.people_count) public TextView textViewClients;
    @BindView(R.id.table_name) public TextView textViewTableName;
    @BindView(R.id.alert) public ImageView alert;

    public Context context;
    public LayoutInflater inflater;
    public Table table;
    public FrameLayout row;
    /**
     * Only the three-argument getView assigns it; the two-argument one keeps whatever value this
     * field already holds.
     */
    public float scale;

    public TableView(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

    /**
     * table is assigned before inflating because getView(parent) picks the layout from its type.
     * Binding happens before refreshView fills the labels.
     */
    public FrameLayout getView(Table table, ViewGroup parent, float scale) {
        this.table = table;
        this.scale = scale;
        this.row = (FrameLayout) getView(parent);
        this.row.setTag(table);
        ButterKnife.bind(this, this.row);
        refreshView();
        return this.row;
    }
    /**
     * Same steps as the three-argument version, but scale is left unchanged.
     */
    public FrameLayout getView(Table table, ViewGroup parent) {
        this.table = table;
        this.row = (FrameLayout) getView(parent);
        this.row.setTag(table);
        ButterKnife.bind(this, this.row);
        refreshView();
        return this.row;
    }

    public void refreshView() {
        // A count above zero is what selects the occupied background.
        int orderCount = getActivity().getOrdersCountOnTable(table);
        boolean showOrderCount = orderCount > 0;

        refreshBackground(showOrderCount);

        // Hidden tables stay on screen at half opacity.
        if(table.isHide())
            row.setAlpha(0.5F);
        else
            row.setAlpha(1F);

        // For number 0 the label keeps whatever text the layout gives it.
        if (table.getNumber() != 0) {
            textViewTableNumber.setText(context.getResources().getString(R.string.abbreviation_number, table.getNumber()));
        }
        textViewOrderCount.setText(String.valueOf(orderCount));
        // Can show -1 when the activity has no order map, since getPeopleCount returns that value.
        textViewClients.setText(String.valueOf(getPeopleCount(table)));

        if(TextUtils.isEmpty(table.getName()))
            textViewTableName.setText("");
        else
            textViewTableName.setText(table.getName());

        getState(this.table, getActivity().getCurrentOrder()).ordinal();

        handleOrderAlert(table);
        setPositionXY(row, table, scale);
    }

    /**
     * Half the height for square tables and half the width for other shapes, in dp.
     */
    public static float getOffsetHeight(Table table) {
        return table.getTableType() == Table.TableType.square ? (table.getHeightDP() / 2) : (table.getWidthDP() / 2);
    }

    public static float getOffsetWidth(Table table) {
        return table.getWidthDP() / 2;
    }

    public ImageView getAlert() {
        return alert;
    }

    /**
     * Reads the table field, so a table must be assigned first. Any other type falls back to the
     * square layout.
     */
    public final View getView(ViewGroup container) {
        switch (table.getTableType()) {
            case square:
                return inflater.inflate(R.layout.gridview_table_item, container, false);
            case round:
                return inflater.inflate(R.layout.gridview_table_item_round, container, false);
            case romb:
                return inflater.inflate(R.layout.gridview_table_item_romb, container, false);
            default:
                return inflater.inflate(R.layout.gridview_table_item, container, false);
        }
    }

    /**
     * Priority is current table, then occupied, then free. A type outside the three shapes keeps
     * the layout's own background.
     */
    public final void refreshBackground(boolean showOrderCount) {
        switch (table.getTableType()) {
            case square:
            row.findViewById(R.id.content).setBackground(
                    isCurrentTable(table) ?
                            ContextCompat.getDrawable(context, R.drawable.ic_table_square_current_new) :
                            showOrderCount ?
                                    ContextCompat.getDrawable(context, R.drawable.ic_table_square_occupied_new) :
                                    ContextCompat.getDrawable(context, R.drawable.ic_table_square_new)
            );
            break;
        case round:
            row.findViewById(R.id.content).setBackground(
                    isCurrentTable(table) ?
                            ContextCompat.getDrawable(context, R.drawable.ic_table_round_current_new) :
                            showOrderCount ?
                            ContextCompat.getDrawable(context, R.drawable.ic_table_round_occupied_new) :
                                    ContextCompat.getDrawable(context, R.drawable.ic_table_round_new)
                );

                break;
        case romb:
            row.findViewById(R.id.content).setBackground(
                    isCurrentTable(table) ?
                            ContextCompat.getDrawable(context, R.drawable.ic_table_romb_current_new) :
                            showOrderCount ?
                                    ContextCompat.getDrawable(context, R.drawable.ic_table_romb_occupied_new) :
                                    ContextCompat.getDrawable(context, R.drawable.ic_table_romb_new)

            );

                break;
        default:
            break;
    }
    }

    /**
     * Any no-table entry matches a current no-table entry; real tables match through equals. With
     * no current table the result is false.
     */
    public final boolean isCurrentTable(final Table table) {
        return (getActivity().getCurrentTable() != null && ((getActivity().getCurrentTable().isNoTable() && table.isNoTable()) || (!getActivity().getCurrentTable().isNoTable() && getActivity().getCurrentTable().equals(table))));
    }

    /**
     * The alert is hidden again on each refresh and shown when any checked order has a note to
     * show. Orders already taken and not open are skipped. The tag gets only those orders whose
     * unnotified note points at an order item, so it can be empty while the icon is visible.
     */
    public final void handleOrderAlert(Table table) {
        boolean isKitchen = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getActivity().getApp().getCurrentLocation());
        alert.setVisibility(View.GONE);

        List<Order> orders = new ArrayList<>();

        if (isKitchen) {
            for (Order order : getActivity().getOrdersOnTable(table)) {
                if (order.getProgressStatus() == ProgressStatus.taken && order.getStatus() != Status.open) {
                    continue;
                }

                if (order.isNoteToShow()) {
                    alert.setVisibility(View.VISIBLE);
                    if(order.getKitchenUnnotifiedNote().getOrderItem() != null) {
                        orders.add(order);
                    }
                }
            }
        }
        alert.setTag(orders);
    }

    public final void setPositionXY(FrameLayout row, Table table, float scale) {
        if (table.hasPositionXY()) {
            // dp sizes are converted to pixels and rounded, then set as the unscaled layout size.
            int height = (int) Table.roundCoordinates(PBLDisplayUtils.convertDpToPixel(table.getHeightDP(), context));
            int width = (int) Table.roundCoordinates(PBLDisplayUtils.convertDpToPixel(table.getWidthDP(), context));

            // Extra size fraction added by scaling; at scale 1.5 it is 0.5.
            float additionalScale = scale - 1f;

            ViewGroup.LayoutParams params = row.getLayoutParams();
            params.height = height;
            params.width = width;

            // Stored coordinates are multiplied by the zoom; x 100 px at scale 1.5 gives 150.
            row.setX(table.getXInPixels(context) * scale);
            row.setY(table.getYInPixels(context) * scale);
            row.setScaleX(scale);
            row.setScaleY(scale);
            // scaling happens around the center, so shift by half of the extra size
            row.setTranslationX(row.getX() + (int) (width * additionalScale / 2));
            // With height 80 px at scale 1.5, the shift is 80 * 0.5 / 2 = 20 px, added to the
            // current Y.
            row.setTranslationY(row.getY() + (int) (height * additionalScale / 2));

            row.setLayoutParams(params);
        }
    }

    /**
     * Column is position % 4 and row is position / 4, each cell being the table size plus 20 dp.
     * Position 5 with a 100×80 dp table gives x 120, y 100. The result is persisted at once.
     */
    public static void setDefaultPositionXY(int position, Table table) {
        table.setX((float) ((position % 4) * (table.getWidthDP() + 20)));
        table.setY((float) ((position / 4) * (table.getHeightDP() + 20)));
        table.persistWithTime(PBLDateUtils.getDate());
    }

    /**
     * Places each table that has no stored position on the first cell of the same four-wide grid
     * whose rectangle overlaps no table that already has a position (placed ones included).
     */
    public static void findDefaultPosition(List<Table> tables) {
        // Tables with stored coordinates are collected first, so new tables avoid them wherever
        // they sit in the list.
        List<Table> placed = new ArrayList<>();
        for (Table table : tables) {
            if (table.hasPositionXY()) {
                placed.add(table);
            }
        }
        // Shared by all unplaced tables and only ever increases, so a cell skipped for one table
        // is not retried for a later one.
        int position = 0;
        for (Table table : tables) {
            if (table.hasPositionXY()) {
                continue;
            }
            while (overlapsAny(position, table, placed)) {
                position++;
            }
            // The post-increment moves past the cell just used, and adding the table to placed
            // makes later candidates avoid it.
            setDefaultPositionXY(position++, table);
            placed.add(table);
        }
    }

    /**
     * Rectangle test in dp using the candidate's own size, and strict comparisons mean touching
     * edges do not overlap. A candidate spanning x 0–100 and another table at x 100 pass, because
     * 100 < 100 is false.
     */
    private static boolean overlapsAny(int position, Table table, List<Table> placed) {
        float x = (position % 4) * (table.getWidthDP() + 20);
        float y = (position / 4) * (table.getHeightDP() + 20);
        for (Table other : placed) {
            if (x < other.getX() + other.getWidthDP() && other.getX() < x + table.getWidthDP()
                    && y < other.getY() + other.getHeightDP() && other.getY() < y + table.getHeightDP()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every activity lookup goes through this cast; any other Context type throws
     * ClassCastException.
     */
    public final TablesPopupActivity getActivity() {
        return (TablesPopupActivity) context;
    }

    /**
     * CURRENT when the given order is in this table's order set, OCCUPIED when the table has any
     * orders, FREE otherwise.
     */
    public final Table.State getState(Table table, Order currentOrder) {
        if (isOrderOnTable(table, currentOrder)) {
            return Table.State.CURRENT;
        } else if (getActivity().getOrdersCountOnTable(table) > 0) {
            return Table.State.OCCUPIED;
        } else {
            return Table.State.FREE;
        }
    }

    /**
     * The key is the room's no-table id for a no-table entry with a selected room, otherwise the
     * table id string. A missing map or set gives false.
     */
    public final boolean isOrderOnTable(Table table, Order order) {
        if (getActivity().getOrderMap() != null) {
            String mapKey = table.isNoTable() && getActivity().getSelectedRoom() != null
                    ? getActivity().buildIdForNoTable(getActivity().getSelectedRoom()) : table.getId().toString();
            if (getActivity().getOrderMap().get(mapKey) == null) {
                return false;
            }
        } else {
            return false;
        }
        Set<Order> orders;
        if (table.isNoTable() && getActivity().getSelectedRoom() != null) {
            orders = getActivity().getOrderMap().get(getActivity().buildIdForNoTable(getActivity().getSelectedRoom()));
        } else {
            orders = getActivity().getOrderMap().get(table.getId().toString());
        }
        if (orders != null) {
            for (Order o : orders) {
                if (o.equals(order)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums guest numbers over the table's order set; orders with 2 and 3 guests give 5. Gives 0
     * when the table has no set and -1 when there is no order map. The key is always the table id,
     * even for no-table entries.
     */
    public int getPeopleCount(Table table){
        if (getActivity().getOrderMap() != null) {
            Set<Order> orders = getActivity().getOrderMap().get(table.getId().toString());
            if(orders == null){
                return 0;
            }
        } else {
            return -1;
        }
        int peopleCount = 0;
        Set<Order> orders = getActivity().getOrderMap().get(table.getId().toString());
        if(orders != null) {
            for (Order o : orders) {
                peopleCount += o.getGuestsNumber();
            }
            return peopleCount;
        }
        return -1;
    }

    public FrameLayout getRow() {
        return this.row;
    }
}
