/*
 * Shows the tables of one room as a zoomable floor plan for the current order. The screen has four
 * modes: picking the order's table, finding occupied tables and opening their orders, editing
 * table layouts, and assigning beacon codes to tables. onCreate loads the rooms, restores the mode
 * and zoom, and starts InitTablesAndOrdersTask. The task's result, delivered to
 * onTablesAndOrderReload, fills the shared orderMap and orders and hands the tables to
 * TablesAdapter. Sync broadcasts then keep both collections current through reloadContent,
 * putOrder and removeOrderFromMap, and every filter or room change reruns InitTablesTask. Most
 * exits return a result through finishWithResult; the guest count is asked first when the
 * preference requires it.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.viewmodels.TablesPopupViewModel;
import org.velterix.galmelor.adapters.PreviousOrdersAdditionalFiltersAdapter;
import org.velterix.galmelor.adapters.SecondaryFiltersAdapter;
import org.velterix.galmelor.adapters.tables.HorizontalLockableScrollView;
import org.velterix.galmelor.adapters.tables.LockableScrollView;
import org.velterix.galmelor.adapters.tables.TableView;
import org.velterix.galmelor.adapters.tables.TablesAdapter;
import org.velterix.galmelor.enums.TableOperation;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.PreviousOrdersAdditionalFilterFragment;
import org.velterix.galmelor.fragments.dialogs.TableGuestsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.fragments.terminal.TablesMainFiltersFragment;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;
import org.velterix.galmelor.interfaces.OnCreateQuickActionListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnGuestNumberListener;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;
import org.velterix.galmelor.interfaces.OnTablesReload;
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CreateQuickActionTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.InitTablesAndOrdersTask;
import org.velterix.galmelor.tasks.InitTablesTask;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * Listens to several asynchronous tasks and dialogs. The code-assign callbacks (onSuccess,
 * onConflict, onFailed) post their UI work to the handler rather than touching views directly.
 */
public class TablesPopupActivity extends RightFilterDrawerActivity implements OnMainFiltersAdapterListener, TablesMainFiltersFragment.OnTablesMainFiltersFragmentListener,
        OnCreateQuickActionListener, OnGetSafeFullOrderListener, PreviousOrdersAdditionalFiltersAdapter.OnPreviousOrdersAdditionalFiltersAdapterListener, OnCodeAssignListener,
        OnGuestNumberListener, OnTablesReload {

    public static final String LOG_TAG = "TablesPopupActivity";
    /**
     * Prefix for the orderMap key of each room's no-table orders, joined as prefix, "_" and room
     * id. On its own it is the key for orders that have neither a table nor a room.
     */
    public static final String UUID_NO_BEAN6 = "66666666-6666-6666-6666-666666666666";
    @BindView(R.id.tables_pager)
    RelativeLayout page;
    @BindView(R.id.container)
    FrameLayout frameLayout;
    @BindView(R.id.guests)
    TextView guests;
    @BindView(R.id.guest_down)
    ImageView guestDown;
    @BindView(R.id.guest_up)
    ImageView guestUp;
    @BindView(R.id.guest_layout)
    LinearLayout guestLayout;
    @BindView(R.id.menu_layout)
    RelativeLayout menuLayout;
    @BindView(R.id.horizontalScrollView)
    HorizontalLockableScrollView horizontalScrollView;
    @BindView(R.id.scrollView)
    LockableScrollView scrollView;
    @BindView(R.id.edit_table_number)
    EditText tableNumberInput;
    @BindView(R.id.table_zero)
    Button tableZeroView;
    public TablesAdapter tablesAdapter;
    /**
     * Buckets of orders keyed by table id string, or by a room's no-table key. The same map is
     * handed to InitTablesTask, so it is cleared and refilled in place, never replaced.
     */
    public final Map<String, Set<Order>> orderMap = new HashMap<>();
    /**
     * One-element array holding numberInputFilter, installed on tableNumberInput in onCreate.
     */
    public final InputFilter[] numberFilters = new InputFilter[1];
    /**
     * Restored from "table_is_edit". It decides whether getCurrentTable and setCurrentTable work
     * on editedTable or on orderTable.
     */
    public boolean editMode = false;
    /**
     * Created near the end of onCreate and passed to both init tasks; startTablesInit does nothing
     * while it is still null.
     */
    public Table noTable;
    /**
     * The current order's table. It is also the no-table instance when the order has no table but
     * its room is the selected room.
     */
    public Table orderTable;
    public Table editedTable;
    public final List<Order> orders = new ArrayList<>();
    public LinkedHashSet<Room> rooms;
    public MainFiltersFragment mainFiltersFragment = new TablesMainFiltersFragment();
    /**
     * Kept within 0.8 to 1.8 by onCreate and saveScaleFactor. The scale buttons move it in steps
     * of 0.1.
     */
    public float scaleFactor = 1f;
    public CodeAssignRequestTask codeAssignTask;
    public User currentCashier;
    /**
     * True when started with action "occupied_tables" or restored with that flag. Table taps then
     * open orders instead of assigning a table.
     */
    public boolean occupiedTables;
    /**
     * Single thread, so anything submitted runs one task at a time in submission order.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Read by needsGuestNumberPrompt. The guest buttons set it, setCurrentTable clears it outside
     * edit mode, and onCreate sets it after the first setCurrentTable.
     */
    public boolean guestNumberChanged;
    public InitTablesAndOrdersTask initTablesAndOrdersTask;
    public InitTablesTask initTablesTask;

    @Override
    public int getMainFiltersIconResId() {
        return R.drawable.ic_table;
    }

    public int getAdditionalFiltersIconResId() {
        return R.drawable.ic_user;
    }

    // Accepts only digits, at most five of them
    public InputFilter numberInputFilter = new InputFilter() {
        @Nullable
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int abegin, int aend) {
            // Deletions (end equal to start) pass unchecked, and nothing is filtered before
            // tablesAdapter exists.
            if (end > start && tablesAdapter != null) {
                String editedText = dest.toString();
                // Builds the text as it would read after the edit by splicing the new characters
                // into dest between abegin and aend. Example: dest "123" with "4" typed at the end
                // gives "1234", which is accepted; pasting "12a" fails the pattern and returning
                // "" drops it.
                editedText = editedText.substring(0, abegin) + source.subSequence(start, end) + editedText.substring(aend);
                if (!editedText.matches("^(\\d+)?$") || editedText.length() > 5)
                    return "";
            }
            // Null keeps the typed characters unchanged.
            return null;
        }
    };

    @Override
    public int getViewId() {
        if (isTm()) {
            return R.layout.activity_tm_table_right_filter_drawer;
        }
        return R.layout.activity_right_filter_drawer;
    }

    /**
     * The task captures getNumber() before setNumber(null) clears it, so it must be built first.
     * The progress layout stays up until onCodeAssignSuccess, onCodeAssignConflict or
     * onCodeAssignNetworkError hides it.
     */
    public void sendNumber(Table table) {
        codeAssignTask = new CodeAssignRequestTask(table, getNumber(), getApp());
        showProgressLayout(null);
        codeAssignTask.subscribe(this);
        if (getInfoView() != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(getInfoView());
            setInfoView(null);
            setNumber(null);
        }
    }

    /**
     * Gives each room its own no-table bucket, so no-table orders of different rooms are never
     * counted together.
     */
    public static String buildIdForNoTable(Room room) {
        return TablesPopupActivity.UUID_NO_BEAN6 + "_" + room.getId().toString();
    }

    /**
     * The broadcasts this screen reacts to. onCreate registers the filter as not exported, and
     * reloadContent handles the actions it cares about.
     */
    private static IntentFilter buildActionFilter() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("action_activity_tables");
        actionFilter.addAction("action_sync_device_new_held_order");
        actionFilter.addAction("action_show_alert_dialog");
        actionFilter.addAction("action_show_alert_dialog_fiscalization_unknown");
        actionFilter.addAction("action_show_alert_dialog_printing_errorn");
        actionFilter.addAction("action_sync_device_remove_order");
        actionFilter.addAction("action_sync_service_new_held_order");
        actionFilter.addAction("action_sync_service_remove_order");
        actionFilter.addAction("action_sync_service_users");
        actionFilter.addAction("action_reload_categories_and_items");
        actionFilter.addAction("action_sync_new_room");
        actionFilter.addAction("action_disabled_module");
        return actionFilter;
    }

    /**
     * Stored as fields so the same listener instances are attached every time.
     */
    public final View.OnTouchListener keyboardHideTouchListener = this::onTouchHideKeyboard;
    public final View.OnDragListener dragListener = this::onTableDrag;

    @Override
    public void onDeviceResult(String deviceAddress, Intent intent) {
    }

    private void showMoreOptions(View view) {
        findViewById(R.id.dialog_options).setVisibility(View.VISIBLE);
    }

    private void hideMoreOptions(View view) {
        findViewById(R.id.dialog_options).setVisibility(View.GONE);
    }

    private void onScaleDownClicked(View view) {
        scaleDown();
    }

    private void onScaleUpClicked(View view) {
        scaleUp();
    }

    private void onGuestDownClicked(View v) {
        decrementGuests();
    }

    public final void putOrder(Order order) {
        // Finds an earlier version by id and takes it out of both its bucket and the list, so an
        // updated order never appears twice.
        Order oldOrderVersion = PBLUtils.getObjectFromCollection(orders, order.getId());
        if (oldOrderVersion != null) {
            removeOrderFromMap(oldOrderVersion);
            orders.remove(oldOrderVersion);
        }
        // The new version is added to orders whether or not an older one was found.
        orders.add(order);
        // Key choice: table id for a real table; the room's no-table key for a no-table order with
        // a room, or for an order with only a room; no lookup when there is neither table nor
        // room. Example: a no-table order in room R lands in buildIdForNoTable(R).
        Set<Order> orMap;
        if (order.getTable() != null) {
            if (order.getTable().isNoTable() && order.getRoom() != null) {
                orMap = orderMap.get(buildIdForNoTable(order.getRoom()));
            } else {
                orMap = orderMap.get(order.getTable().getId().toString());
            }
        } else if (order.getRoom() != null) {
            orMap = orderMap.get(buildIdForNoTable(order.getRoom()));
        } else {
            orMap = null;
        }
        // A missing bucket is created under the same key used for the lookup, or under the bare
        // UUID when the order has neither table nor room.
        if (orMap == null) {
            orMap = new LinkedHashSet<>();
            if (order.getTable() != null && !(order.getTable().isNoTable() && order.getRoom() != null)) {
                orderMap.put(order.getTable().getId().toString(), orMap);
            } else if (order.getRoom() != null) {
                orderMap.put(buildIdForNoTable(order.getRoom()), orMap);
            } else {
                orderMap.put(TablesPopupActivity.UUID_NO_BEAN6, orMap);
            }
        }
        orMap.add(order);
    }

    public final boolean needsGuestNumberPrompt() {
        // True only when the reminder preference is on, the order sits on a real table, and the
        // guest count was not touched since that table was set. Back and close then show
        // TableGuestsDialogFragment instead of finishing.
        return PBLPreferencesUtils.isRemindGuestNumber() && getCurrentOrder().getTable() != null && !getCurrentOrder().getTable().isNoTable() && !guestNumberChanged;
    }

    public final void decrementGuests() {
        if (orderTable != null && getCurrentOrder() != null) {
            // Never goes below 1: with one guest, pressing down leaves 1. Only the current order's
            // table view is redrawn.
            getCurrentOrder().setGuestsNumber(Math.max(1, getCurrentOrder().getGuestsNumber() - 1));
            guests.setText(String.valueOf(getCurrentOrder().getGuestsNumber()));
            setGuestNumberChanged(true);
            tablesAdapter.refreshTableView(orderTable);
        }
    }

    @Override
    public boolean areMainFiltersOpened() {
        // In edit mode the main filters always report closed.
        if (this.editMode)
            return false;
        return super.areMainFiltersOpened();
    }

    public final void updateGuestLayout() {
        if (orderTable != null && getCurrentOrder() != null) {
            guestLayout.setVisibility(View.VISIBLE);
            guests.setText(String.valueOf(getCurrentOrder().getGuestsNumber()));
        } else
            guestLayout.setVisibility(View.GONE);
    }

    public final void incrementGuests() {
        if (orderTable != null && getCurrentOrder() != null) {
            // Capped at 99: with 99 guests, pressing up leaves 99.
            getCurrentOrder().setGuestsNumber(Math.min(getCurrentOrder().getGuestsNumber() + 1, 99));
            guests.setText(String.valueOf(getCurrentOrder().getGuestsNumber()));
            setGuestNumberChanged(true);
            tablesAdapter.refreshTableView(orderTable);
        }
    }

    public void chairDown() {
        // Does nothing unless a table is being edited. The change is persisted with the current
        // time and only that table's view is redrawn.
        if (editedTable != null) {
            editedTable.setChairDown();
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
        }
    }

    public void chairUp() {
        if (editedTable != null) {
            editedTable.setChairUp();
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
        }
    }

    public final boolean onTableDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                ((View) event.getLocalState()).setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                break;
            case DragEvent.ACTION_DROP:
                View draggedview = (View) event.getLocalState();
                Table table = (Table) draggedview.getTag();
                // Converts the drop point from scaled screen pixels to unscaled page pixels by
                // dividing by scaleFactor and adding the scroll offset, also divided by
                // scaleFactor, then subtracts the table's offset converted from dp. Example: x 300
                // at scale 1.5 with scroll 150 gives 200 plus 100, that is 300, minus the offset.
                draggedview.setX(event.getX() / scaleFactor - PBLDisplayUtils.convertDpToPixel(TableView.getOffsetWidth(table), this) + horizontalScrollView.getScrollX() / scaleFactor);
                draggedview.setY(event.getY() / scaleFactor - PBLDisplayUtils.convertDpToPixel(TableView.getOffsetHeight(table), this) + scrollView.getScrollY() / scaleFactor);
                // Clamped at 0 so a table cannot be placed beyond the top or left edge of the
                // page.
                if (draggedview.getY() < 0)
                    draggedview.setY(0);
                if (draggedview.getX() < 0)
                    draggedview.setX(0);
                draggedview.setVisibility(View.VISIBLE);
                // Stored in dp so the position does not depend on screen density, then persisted
                // and the whole plan redrawn at the current scale.
                table.setX(PBLDisplayUtils.convertPixelsToDp(draggedview.getX(), this));
                table.setY(PBLDisplayUtils.convertPixelsToDp(draggedview.getY(), this));
                table.persistWithTime(PBLDateUtils.getDate());
                tablesAdapter.refreshView(scaleFactor);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            default:
                break;
        }
        // Returning true, including for ACTION_DRAG_STARTED, keeps the frame receiving the rest of
        // the drag events.
        return true;
    }


    public final boolean onTouchHideKeyboard(View view, MotionEvent event) {
        // A touch on anything but an EditText hides the keyboard and consumes the event. On an
        // EditText it returns false so the field still gets focus.
        if (!(view instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() can be null when no view has focus, so only a focused view is used.
            View focus = getWindow().getCurrentFocus();
            if (focus != null)
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    public final void onCodeAssignConflict() {
        // Each code-assign outcome ends the same way: it hides the progress, shows a message,
        // clears the pending number and closes the screen.
        hideProgressLayout();
        showToast(R.string.code_assign_conflict, 2);
        setNumber(null);
        finish();
    }

    public void finishWithResultOk(Order order) {
        // Returns the chosen order under "bundle_order_id" with the full-order flag and action
        // "action_activity_previous_orders". With a null order only the flag is sent.
        Bundle bundle = new Bundle();
        if (order != null)
            prepareBeanToPass(bundle, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TablesPopupActivity.class.getSimpleName()));
        bundle.putBoolean("bundle_full_order", true);
        finishWithResult(RESULT_OK, "action_activity_previous_orders", bundle);
    }

    @Override
    public void finishWithSetGuestNumber(int guests) {
        // Called back from the guest dialog; it stores the chosen count, then closes like a plain
        // close.
        getCurrentOrder().setGuestsNumber(guests);
        finishWithoutSetGuestNumber();
    }

    @Override
    public void finishWithoutSetGuestNumber() {
        // Returns packDataToReturn() under action "action_activity_tables".
        finishWithResult(RESULT_OK, "action_activity_tables", packDataToReturn());
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        // A new fragment is created on every call.
        return new PreviousOrdersAdditionalFilterFragment();
    }

    public List<String> getAdditionalFiltersTitles() {
        return Arrays.asList(getResources().getStringArray(R.array.main_filters_orders));
    }

    @Override
    public int getContentResId() {
        if (isTm()) {
            return R.layout.activity_tm_tables;
        } else {
            return R.layout.activity_tables;
        }
    }

    @Override
    @Nullable
    public User getCurrentCashier() {
        return currentCashier;
    }

    public Table getCurrentTable() {
        // The highlighted table: the edited one in edit mode, otherwise the order's table.
        if (isEdit())
            return editedTable;
        return orderTable;
    }

    public Executor getExecutor() {
        return executor;
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return mainFiltersFragment;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return Arrays.asList(getResources().getStringArray(R.array.main_filters_tables));
    }

    public Map<String, Set<Order>> getOrderMap() {
        return orderMap;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public int getOrdersCountOnTable(Table table) {
        if (orderMap != null) {
            Set<Order> fooOrders;
            // The single no-table instance is shared by all rooms, so its count comes from the
            // selected room's bucket. It is 0 when no room is selected or the bucket does not
            // exist.
            if (table.isNoTable()) {
                if (getSelectedRoom() != null) {
                    fooOrders = orderMap.get(buildIdForNoTable(getSelectedRoom()));
                } else {
                    fooOrders = null;
                }
            } else {
                fooOrders = orderMap.get(table.getId().toString());
            }
            if (fooOrders == null)
                return 0;
            return fooOrders.size();
        }
        return 0;
    }

    /**
     * Returns the live bucket, not a copy, so putOrder and removeOrderFromMap change it. A table
     * without orders gets an immutable empty set.
     */
    public Set<Order> getOrdersOnTable(Table table) {
        if (orderMap != null) {
            Set<Order> orders;
            if (table.isNoTable()) {
                if (getSelectedRoom() != null) {
                    orders = orderMap.get(buildIdForNoTable(getSelectedRoom()));
                } else {
                    orders = null;
                }
            } else {
                orders = orderMap.get(table.getId().toString());
            }

            return orders != null ? orders : Collections.<Order>emptySet();
        }
        return Collections.emptySet();
    }

    public RelativeLayout getPage() {
        return page;
    }

    public TablesAdapter getPagerAdapter() {
        return tablesAdapter;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // One icon per room title, all the same icon.
        int[] icons = new int[getSecondaryFiltersTitles().size()];
        Arrays.fill(icons, isTm() ? R.drawable.tm_table : R.drawable.ic_table);
        return icons;
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        // With no rooms a single placeholder title is returned, so the drawer always has an entry.
        // The method reads rooms, which is why onCreate loads them before super.onCreate.
        if (rooms.isEmpty()) {
            List<String> singleUndefinedRoomList = new ArrayList<>();
            singleUndefinedRoomList.add(getString(R.string.tables_filters_room_undefined));
            return singleUndefinedRoomList;
        } else {
            List<String> roomsTitles = new ArrayList<>();
            for (Room room : rooms) {
                roomsTitles.add(room.getName());
            }
            return roomsTitles;
        }
    }

    @Override
    public int getSelectedAdditionalFilter() {
        return selectedMainFilterAdditional;
    }

    public Room getSelectedRoom() {
        // Rooms keep their LinkedHashSet order and selectedSecondaryFilter indexes them. An
        // out-of-range index or an empty set yields null; the set is copied to a list on each
        // call.
        if (!rooms.isEmpty()) {
            if (selectedSecondaryFilter >= rooms.size())
                return null;
            return new ArrayList<>(rooms).get(selectedSecondaryFilter);
        }
        return null;
    }

    public void hideMenu() {
        // In edit mode the guest controls become INVISIBLE, which keeps their space, and the menu
        // becomes GONE. The content gets a 220 dp right margin and the page gets the tiled grid;
        // outside edit mode the page is plain white.
        guestLayout.setVisibility(isEdit() ? View.INVISIBLE : View.VISIBLE);
        menuLayout.setVisibility(isEdit() ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) getContentView().getLayoutParams();
        int marginRight = isEdit() ? PBLDisplayUtils.convertDpToPixel(220, this) : 0;
        relativeParams.setMargins(0, 0, marginRight, 0);
        if (isEdit())
            updatePagerBackground();
        else
            page.setBackgroundColor(ContextCompat.getColor(TablesPopupActivity.this, R.color.white));
    }

    public void hideTable() {
        if (editedTable != null) {
            // Toggles the hidden flag, so calling it twice restores the table.
            editedTable.setHide(!editedTable.isHide());
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
        }
    }

    public boolean isEdit() {
        return editMode;
    }

    public boolean isNumber() {
        return getNumber() != null;
    }

    public boolean isOccupiedTables() {
        return occupiedTables;
    }

    public final void onGuestUpClicked(View v) {
        incrementGuests();
    }

    public final boolean onTableNumberEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Acts only on Done with a table number that exists. Integer.valueOf cannot overflow
        // because numberInputFilter allows at most five digits, that is at most 99999.
        if (actionId == EditorInfo.IME_ACTION_DONE &&
                !tableNumberInput.getText().toString().isEmpty() &&
                tablesAdapter.getTableNumbersList().contains(Integer.valueOf(tableNumberInput.getText().toString()))) {
            onAddTableNumber(findViewById(R.id.add_table_number));
        }
        // Returning false lets the keyboard's default Done handling continue.
        return false;
    }

    public void markKitchenAlert(Table table) {
        try {
            // Deactivates every kitchen alert of each order on the table and clears each order's
            // unnotified note, then redraws the table's content. An exception stops the loop and
            // skips the redraw; it is only logged.
            for (Order order : getOrdersOnTable(table)) {
                List<KitchenAlert> kitchenAlerts = PBLDbGetOrder.getKitchenAlertWithKitchenAlert(order, this);
                Date modifyDate = PBLDateUtils.getDate();
                for (KitchenAlert kitchenAlert : kitchenAlerts) {
                    kitchenAlert.setActive(false);
                    kitchenAlert.persistWithTime(modifyDate);
                }
                order.setKitchenUnnotifiedNote(null);
            }
            tablesAdapter.refreshTableViewContent(table);
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    }

    public final void onCodeAssignNetworkError() {
        hideProgressLayout();
        showToast(R.string.setting_info_network_error, 2);
        setNumber(null);
        finish();
    }

    public final void onCodeAssignSuccess() {
        hideProgressLayout();
        showToast(R.string.code_assign_success, 0);
        setNumber(null);
        finish();
    }

    @Override
    public void onAdditionalFilterSelected(int selectedAdditionalFilterPosition, String filterTitle) {
        // Tables are reloaded only when the position actually changes. The position is always
        // saved, under the class's simple name plus a suffix, with a synchronous commit.
        if (selectedAdditionalFilterPosition != selectedMainFilterAdditional) {
            selectedMainFilterAdditional = selectedAdditionalFilterPosition;
            startTablesInit();
        }
        super.onAdditionalFilterSelected(selectedAdditionalFilterPosition, filterTitle);
        getPreferencesEditor().putInt(
                this.getClass().getSimpleName() + "_selected_additional_filter", selectedMainFilterAdditional).commit();
    }

    @Override
    public void onBackPressed() {
        // When the guest count is needed, only the dialog is shown and super is not called, so the
        // screen stays open until the dialog calls back.
        if (needsGuestNumberPrompt()) {
            TableGuestsDialogFragment fragment = new TableGuestsDialogFragment();
            fragment.setOnGuestNumberListener(this);
            showDialogFragment(fragment, null);
        } else {
            finishWithoutSetGuestNumber();
            super.onBackPressed();
        }
    }

    @Override
    public void onCloseClicked() {
        // Same rule as back, but without calling super.
        if (needsGuestNumberPrompt()) {
            TableGuestsDialogFragment fragment = new TableGuestsDialogFragment();
            fragment.setOnGuestNumberListener(this);
            showDialogFragment(fragment, null);
        } else
            finishWithoutSetGuestNumber();
    }

    @Override
    public void onConflict() {
        getHandler().post(this::onCodeAssignConflict);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the drawer lists the rooms as its secondary filters in super.onCreate
        loadRooms();
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        tablesAdapter = new TablesAdapter(this, new ArrayList<>());
        currentCashier = getApp().getCurrentCashier();
        if ((getIntent().getAction() != null && getIntent().getAction().equals("occupied_tables") && savedInstanceState == null) ||
                (savedInstanceState != null
                        &&
                        savedInstanceState.getBoolean("occupied_tables")))
            occupiedTables = true;
        if (savedInstanceState != null)
            editMode = savedInstanceState.getBoolean("table_is_edit");
        // The saved zoom from preferences is clamped to 0.8 to 1.8 and rounded, so a stored 2.5
        // becomes 1.8.
        scaleFactor = (float) PBLUtils.round(Math.max(0.8f, Math.min(PBLPreferencesUtils.getTableScaleFactor(), 1.8f)));
        // A stale room index is reset to 0. Otherwise the room of the current order is preferred,
        // then the app's default room; indexOf returning -1 leaves the selection as it is.
        if (selectedSecondaryFilter >= rooms.size()) {
            selectedSecondaryFilter = 0;
        } else if (!rooms.isEmpty() && getCurrentOrder() != null && getCurrentOrder().getRoom() != null) {
            int selectedRoomPosition = new ArrayList<>(rooms).indexOf(getCurrentOrder().getRoom());
            if (selectedRoomPosition > -1) {
                onSecondaryFilterSelected(selectedRoomPosition);
            }
        } else if (!rooms.isEmpty() && getApp().getDefaultRoom() != null) {
            int selectedRoomPosition = new ArrayList<>(rooms).indexOf(getApp().getDefaultRoom());
            if (selectedRoomPosition > -1) {
                onSecondaryFilterSelected(selectedRoomPosition);
            }
        }
        if (isTm()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setTheme(R.style.AppActivityTMTheme);
        }
        // Both scroll views are given the page as their child view.
        horizontalScrollView.setChildView(page);
        scrollView.setChildView(page);
        if (getSelectedRoom() != null) {
            ((TextView) findViewById(R.id.room_name_number)).setText(getSelectedRoom().getName());
            if (findViewById(R.id.filter_name) != null)
                if (occupiedTables) {
                    ((TextView) findViewById(R.id.filter_name)).setText(
                            String.format(Locale.getDefault(), "%s  }  %s", getString(R.string.tables_filters_occupied), getSelectedRoom().getName()));
                } else {
                    ((TextView) findViewById(R.id.filter_name)).setText(
                            String.format(Locale.getDefault(), "%s  }  %s", getString(R.string.tables_filters_all), getSelectedRoom().getName()));
                }
        }
        // Occupied mode forces main filter 2, whose icon is the occupied one, locks the main
        // filter button, and shows the additional filter for orders. Otherwise additional filter
        // position 1 is used.
        if (occupiedTables) {
            onMainFilterSelected(2, getMainFiltersTitles().get(2));
            tableNumberInput.setHint(R.string.dialog_fragment_tables_find);
            mainFiltersButton.setOnClickListener(null);
            mainFiltersButton.setEnabled(false);
            updateAdditionalFiltersButton();
        } else {
            selectedMainFilterAdditional = 1;
        }
        getContentView().setOnTouchListener(keyboardHideTouchListener);
        // Registered as not exported, so only broadcasts from this app reach the receiver.
        if (orderReceiver != null) {
            IntentFilter intentFilter = buildActionFilter();
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (findViewById(R.id.more) != null) {
            findViewById(R.id.more).setOnClickListener(this::showMoreOptions);
            findViewById(R.id.ok_button).setOnClickListener(this::hideMoreOptions);
            findViewById(R.id.scale_down).setOnClickListener(this::onScaleDownClicked);
            findViewById(R.id.scale_up).setOnClickListener(this::onScaleUpClicked);
        }
        // getCurrentOrder() is dereferenced here without a check, so this screen needs a current
        // order.
        orderTable = getCurrentOrder().getTable();
        // An order with no table, in the selected room, is shown as sitting on the no-table
        // button.
        if (orderTable == null && getSelectedRoom() != null && getSelectedRoom().equals(getCurrentOrder().getRoom())) {
            orderTable = Table.noTableInstance(this);
        }
        if (!isEdit()) {
            setCurrentTable(orderTable);
            // setCurrentTable clears the flag, so it is set again afterwards; closing without
            // choosing another table then skips the guest prompt.
            guestNumberChanged = true;
        }
        frameLayout.setOnDragListener(dragListener);
        tablesAdapter.setActivity(this);
        tablesAdapter.refreshView(scaleFactor);
        guestDown.setOnClickListener(this::onGuestDownClicked);
        guestUp.setOnClickListener(this::onGuestUpClicked);
        if (isEdit()) {
            openMainFilter();
        }
        numberFilters[0] = numberInputFilter;
        tableNumberInput.setFilters(numberFilters);
        tableNumberInput.setOnEditorActionListener(this::onTableNumberEditorAction);
        findViewById(R.id.add_table_number).setOnClickListener(this::onAddTableNumber);
        // The loader stays visible and the page hidden until onTablesAndOrderReload delivers the
        // data.
        findViewById(R.id.tables_pager_loader).setVisibility(View.VISIBLE);
        page.setVisibility(View.GONE);
        noTable = Table.noTableInstance(this);
        // Carries the current filters, room, cashier and no-table instance; the result arrives in
        // onTablesAndOrderReload.
        initTablesAndOrdersTask = new InitTablesAndOrdersTask(getApp(), getCurrentOrder(), getCurrentCashier(), getSelectedRoom(), noTable, selectedMainFilter, selectedMainFilterAdditional);
        initTablesAndOrdersTask.subscribe(this);
    }

    @Override
    public void onDestroy() {
        // Detaches this activity from each running task before the screen goes away.
        if (codeAssignTask != null) {
            codeAssignTask.unsubscribe();
        }
        if (initTablesAndOrdersTask != null) {
            initTablesAndOrdersTask.unsubscribe();
        }
        if (initTablesTask != null) {
            initTablesTask.unsubscribe();
        }
        mainFiltersFragment = null;
        unregisterReceiver(orderReceiver);
        if (getCurrentOrder() != null && !getCurrentOrder().getId().equals(getCurrentOrder().getId())) {
            if (getCurrentOrder().getUser() != null) {
                if (getApp().bistroActivityPoolContainsBistroActivity(KitchenActivity.class)
                        || currentCashier != null) {
                    sendOrderThread(getCurrentOrder(), SendOrderType.HELD, PBLDateUtils.getDate());
                } else
                    showToast(R.string.bistro_toast_no_cashier, 2);
            } else if (currentCashier != null) {
                getCurrentOrder().setUser(currentCashier);
                if (getApp().bistroActivityPoolContainsBistroActivity(KitchenActivity.class)
                        || currentCashier != null) {
                    sendOrderThread(getCurrentOrder(), SendOrderType.HELD, PBLDateUtils.getDate());
                } else
                    showToast(R.string.bistro_toast_no_cashier, 2);
            } else
                showToast(R.string.bistro_toast_no_cashier, 2);
        }
        super.onDestroy();
    }

    @Override
    public void onFailed() {
        getHandler().post(this::onCodeAssignNetworkError);
    }

    @Override
    public void onFiltersChanged() {
        // Reloads the tables and updates the room labels with the same "status  }  room" text that
        // onCreate builds.
        reloadTables();
        if (getSelectedRoom() != null) {
            ((TextView) findViewById(R.id.room_name_number)).setText(getSelectedRoom().getName());
            if (findViewById(R.id.filter_name) != null)
                if (occupiedTables) {
                    ((TextView) findViewById(R.id.filter_name)).setText(
                            String.format(Locale.getDefault(), "%s  }  %s", getString(R.string.tables_filters_occupied), getSelectedRoom().getName()));
                } else {
                    ((TextView) findViewById(R.id.filter_name)).setText(
                            String.format(Locale.getDefault(), "%s  }  %s", getString(R.string.tables_filters_all), getSelectedRoom().getName()));
                }
        }

    }

    @Override
    public void onGetSafeFullOrder(Order order, Bundle data) {
        // Acts only on a result whose bundle carries the takeover flag set by
        // takeoverOrder(Order). It takes the order over for the current cashier, sends it as
        // TAKEOVER and returns it. The loading dialog is hidden in every case.
        if (order != null && data != null && data.containsKey("action_takeover_snapshot")) {
            PBLDbUtils.takeoverOrder(currentCashier, order, true, getApp());
            sendOrderThread(order, SendOrderType.TAKEOVER, PBLDateUtils.getDate());
            finishWithResultOk(order);
        }
        hideLoadingDialog();
    }

    @Override
    public void onMainFilterSelected(int selectedMainFilterPosition, String filterTitle) {
        super.onMainFilterSelected(selectedMainFilterPosition, filterTitle);
        int iconResId;
        // Position 1 shows free tables, 2 occupied tables, and 0 or any other value all tables.
        switch (selectedMainFilterPosition) {
            case 0:
            default:
                iconResId = R.drawable.ic_tables;
                break;
            case 1:
                iconResId = R.drawable.ic_tables_free;
                break;
            case 2:
                iconResId = R.drawable.ic_tables_occupied;
                break;
        }
        getMainFilterButton().setIcon(iconResId);
    }

    @Override
    public void onQuickActionCreated(CreateQuickActionTask.CreateQuickActionTaskResponse response) {
        // One order: decide at once. Several orders with a view: show the popup. Several orders
        // without a view: use the first one. No orders: show a toast.
        if (response.quickAction.getActionItemsCount() == 1) {
            Order order = response.quickAction.getActionItem(0).getOrder();
            // Any order other than the current one is refreshed before its status and owner are
            // checked.
            if (!order.equals(getCurrentOrder())) order.refresh();
            if (!order.getStatus().equals(Status.paid)) {
                if (currentCashier == null) {
                    showToast(R.string.bistro_toast_cashier_login_reminder, 0);
                } else if (order.getUser() != null && !order.getUser().equals(currentCashier) && !order.isCollective()) {
                    if (!order.consistPayments()) {
                        TakeoverOrderDialogFragment fragment = new TakeoverOrderDialogFragment();
                        setBistroDialogFragment(fragment);
                        Bundle data = new Bundle();
                        prepareBeanToPass(data, order, "bundle_order_id",
                                PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TablesPopupActivity.class.getSimpleName()));
                        showDialogFragment(fragment, data);
                    } else
                        showToast(R.string.bistro_error_order_takeover_payment, 2);
                } else {
                    // An order with payments goes back only when it belongs to this cashier or
                    // nobody; a collective order of another cashier gets the payment error toast.
                    if (order.consistPayments()) {
                        if (order.getUser() == null || order.getUser().equals(currentCashier))
                            finishWithResultOk(order);
                        else
                            showToast(R.string.bistro_error_order_takeover_payment, 2);
                    } else
                        finishWithResultOk(order);
                }
            } else {
                // A paid order opens its history details in settings, and this screen closes as
                // cancelled.
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                prepareCurrentOrderToPass(intent);
                prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details", PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                finishWithResult(RESULT_CANCELED, null, null);
            }
        } else if (response.quickAction.getActionItemsCount() > 1) {
            // onAddTableNumber passes a null view to createQuickAction, and that search path lands
            // in the else branch here.
            if (response.view != null) {
                response.quickAction.show(response.view);
            } else {
                Order order = response.quickAction.getActionItem(0).getOrder();
                if (!order.equals(getCurrentOrder())) order.refresh();
                if (!order.getStatus().equals(Status.paid)) {
                    if (currentCashier == null) {
                        showToast(R.string.bistro_toast_cashier_login_reminder, 0);
                    } else if (order.getUser() != null && !order.getUser().equals(currentCashier) && !order.isCollective()) {
                        if (!order.consistPayments()) {
                            TakeoverOrderDialogFragment fragment = new TakeoverOrderDialogFragment();
                            setBistroDialogFragment(fragment);
                            Bundle data = new Bundle();
                            prepareBeanToPass(data, order, "bundle_order_id",
                                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TablesPopupActivity.class.getSimpleName()));
                            showDialogFragment(fragment, data);
                        } else
                            showToast(R.string.bistro_error_order_takeover_payment, 2);
                    } else {
                        if (order.consistPayments()) {
                            if (order.getUser() == null || order.getUser().equals(currentCashier))
                                finishWithResultOk(order);
                            else
                                showToast(R.string.bistro_error_order_takeover_payment, 2);
                        } else
                            finishWithResultOk(order);
                    }
                } else {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    prepareCurrentOrderToPass(intent);
                    prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details", PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    finishWithResult(RESULT_CANCELED, null, null);
                }
            }
        } else {
            showToast(R.string.bistro_toast_no_orders, 0);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The occupied flag is written back from the intent so onCreate can restore it on
        // recreation.
        if (getIntent().getAction() != null && getIntent().getAction().equals("occupied_tables"))
            outState.putBoolean("occupied_tables", true);
        outState.putBoolean("table_is_edit", editMode);
        outState.putDouble("table_scale", scaleFactor);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSecondaryFilterSelected(int selectedSecondaryFilterPosition) {
        super.onSecondaryFilterSelected(selectedSecondaryFilterPosition);
    }

    @Override
    public void onSuccess(CodeAssign codeAssign) {
        if (codeAssign instanceof Table) {
            Table table = (Table) codeAssign;
            // The beacon code requested by codeAssignTask is stored on the table and persisted
            // before success is posted.
            table.setBeaconId(codeAssignTask.code);
            table.persist();
        }
        getHandler().post(this::onCodeAssignSuccess);
    }

    @Override
    public void onTablesAndOrderReload(Map<String, Set<Order>> orderMap, List<Order> orders, List<Table> tableList) {
        // Results that arrive after the screen starts closing are ignored.
        if (!isDestroyed() && !isFinishing()) {
            // The shared collections are cleared and refilled in place, so holders of the same
            // map, such as InitTablesTask, see the new contents.
            getOrderMap().clear();
            getOrderMap().putAll(orderMap);
            getOrders().clear();
            getOrders().addAll(orders);
            findViewById(R.id.tables_pager_loader).setVisibility(View.GONE);
            getPage().setVisibility(View.VISIBLE);
            getPagerAdapter().setTableList(tableList);
            refreshTables();
        }
    }

    @Override
    public void onTablesReload(List<Table> tableList) {
        // Only the table list changes here; orderMap and orders stay as they are.
        if (!isDestroyed() && !isFinishing()) {
            findViewById(R.id.tables_pager_loader).setVisibility(View.GONE);
            getPage().setVisibility(View.VISIBLE);
            getPagerAdapter().setTableList(tableList);
            refreshTables();
        }
    }

    @Override
    public void onDeactivated(CodeAssign codeAssign) {
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A touch outside the popup window closes it with the same result as close, but without
        // the guest prompt.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finishWithResult(RESULT_OK, "action_activity_tables", packDataToReturn());
            return true;
        } else
            return super.onTouchEvent(motionEvent);
    }

    public void operationOnOrderMap(Order newestOrder, TableOperation operation) {
        // Every add or remove is followed by a full redraw, so counts and highlights stay in step
        // with orderMap.
        switch (operation) {
            case add:
                putOrder(newestOrder);
                refreshTables();
                break;
            case remove:
                removeOrderFromMap(newestOrder);
                refreshTables();
                break;
        }
    }

    public final boolean onNoTableLongClick(
            Table table,
            View v
    ) {
        // A long press always lists the no-table orders, whatever the mode.
        tablesAdapter.createQuickAction(table, v);
        return true;
    }

    public final void onNoTableClick(
            Table table,
            View v
    ) {
        // In occupied mode a tap lists the orders. Otherwise it assigns the selected room's
        // no-table to the current order.
        if (isOccupiedTables())
            tablesAdapter.createQuickAction(table, v);
        else
            tablesAdapter.assignTableToOrder(getSelectedRoom(), table);
    }

    public final void startTablesInit() {
        // Needs noTable from onCreate. A running task is unsubscribed first so only the newest
        // result reaches the screen.
        if (noTable != null) {
            if (initTablesTask != null) {
                initTablesTask.unsubscribe();
            }
            findViewById(R.id.tables_pager_loader).setVisibility(View.VISIBLE);
            page.setVisibility(View.GONE);
            initTablesTask = new InitTablesTask(orderMap, getSelectedRoom(), noTable, selectedMainFilter, currentCashier, selectedMainFilterAdditional);
            initTablesTask.subscribe(this);
        }
    }

    public void refreshNoTable(Table noTable) {
        // The label is the no-table text with the order count in parentheses; three orders give
        // "label(3)".
        tableZeroView.setText(String.format(Locale.getDefault(),
                "%s(%d)", getString(R.string.dialog_fragment_no_table),
                getOrdersCountOnTable(noTable)));
        tableZeroView.setOnLongClickListener(view -> onNoTableLongClick(noTable, view));
        tableZeroView.setOnClickListener((View v) -> {
            onNoTableClick(noTable, v);
        });
        // Highlighted only when the current order sits on no-table in the selected room.
        if (orderTable != null && orderTable.isNoTable() && getSelectedRoom() != null && getSelectedRoom().equals(getCurrentOrder().getRoom())) {
            tableZeroView.setBackgroundResource(R.drawable.table_background_button_current);
        } else {
            tableZeroView.setBackgroundResource(R.drawable.table_background_button);
        }
        // Hidden when the app has no rooms; this method never shows it again.
        if (getApp().getRooms().isEmpty()) {
            tableZeroView.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshTables() {
        tablesAdapter.refreshView(scaleFactor);
    }

    @Override
    public void reloadContent(String action, Order order) {
        super.reloadContent(action, order);
        switch (action) {
            case "action_sync_service_remove_order":
            case "action_sync_device_remove_order":
                if (order == null)
                    break;
                operationOnOrderMap(order, TableOperation.remove);
                break;
            case "action_sync_service_new_held_order":
            case "action_sync_device_new_held_order":
                long s = System.currentTimeMillis();
                if (order == null)
                    break;
                if (order.equals(getCurrentOrder())) {
                    // For the current order, only a newer version is accepted, so a stale
                    // broadcast cannot overwrite it.
                    if (PBLDbUtils.isNewestOrder(getCurrentOrder(), order))
                        operationOnOrderMap(order, TableOperation.add);

                } else {
                    // Another order is removed once it is paid and taken, and added or replaced
                    // otherwise.
                    if (order.getStatus().equals(Status.paid) && order.getProgressStatus().equals(ProgressStatus.taken)) {
                        operationOnOrderMap(order, TableOperation.remove);

                    } else {
                        operationOnOrderMap(order, TableOperation.add);

                    }

                }

                // Logs how long this broadcast took to handle, in milliseconds.
                Log.i("time", System.currentTimeMillis() - s + "ms");
                break;
            case "action_sync_new_room":
                // Clearing rooms forces loadRooms to read them again. An index past the new end is
                // reset to 0 and the drawer list is rebuilt.
                rooms = null;
                loadRooms();
                if (getSelectedSecondaryFilter() >= rooms.size()) {
                    onSecondaryFilterSelected(0);
                }
                setSecondaryFiltersAdapter(new SecondaryFiltersAdapter(this, getSecondaryFiltersTitles()));
                reloadTables();
                break;
            case "action_disabled_module":
                // A disabled module closes the screen as cancelled and passes on the action.
                finishWithResult(RESULT_CANCELED, action, null);
                break;
            default:
                break;
        }
    }

    /** Rooms are loaded when not yet set: the user's chosen rooms, or all rooms when none are chosen. */
    public void loadRooms() {
        if (rooms == null) {
            if (getApp().getSelectedRooms().isEmpty())
                rooms = new LinkedHashSet<>(getApp().getRooms());
            else
                rooms = new LinkedHashSet<>(getApp().getSelectedRooms());
        }
    }

    public void reloadTables() {
        loadRooms();
        // Keeps the room index valid before the reload, because getSelectedRoom returns null past
        // the end.
        if (selectedSecondaryFilter >= rooms.size()) {
            selectedSecondaryFilter = 0;
        }
        startTablesInit();
    }

    public final void refreshEditButton() {
        // Found by the fragment's simple class name as tag; nothing happens when it is not
        // attached.
        TablesMainFiltersFragment fragment = (TablesMainFiltersFragment) getSupportFragmentManager()
                .findFragmentByTag(TablesMainFiltersFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.handleEditButton();
        }
    }

    /**
     * saveScaleFactor clamps the result: 0.8 minus 0.1 stays 0.8.
     */
    public void scaleDown() {
        scaleFactor -= 0.1f;
        saveScaleFactor();
    }

    public void scaleUp() {
        scaleFactor += 0.1f;
        saveScaleFactor();
    }

    /**
     * Both the new and the previous table are redrawn so the highlight moves. Outside edit mode
     * the guest prompt is armed again for the new table.
     */
    public void setCurrentTable(Table table) {
        final Table oldTable;
        if (isEdit()) {
            oldTable = editedTable;
            editedTable = table;
        } else {
            oldTable = orderTable;
            orderTable = table;
            guestNumberChanged = false;
        }
        updateGuestLayout();
        tablesAdapter.refreshTableViewContent(table);
        if (oldTable != null)
            tablesAdapter.refreshTableViewContent(oldTable);
        refreshEditButton();
    }

    public void setEdit(boolean value) {
        editMode = value;
        // Leaving edit mode drops the edited table, so getCurrentTable falls back to orderTable.
        if (!value) {
            editedTable = null;
        }
    }

    public void setGuestNumberChanged(boolean value) {
        guestNumberChanged = value;
    }

    public void sizeHeightDown() {
        // A size change also resizes the page, because the table's bounds may grow past it.
        if (editedTable != null) {
            editedTable.setHeightDown();
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
        }
    }

    public void sizeHeightUp() {
        if (editedTable != null) {
            editedTable.setHeightUp();
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
        }
    }

    public void sizeWidthDown() {
        if (editedTable != null) {
            editedTable.setWidthDown();
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
        }
    }

    public void sizeWidthUp() {
        if (editedTable != null) {
            editedTable.setWidthUp();
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
        }
    }

    public final void removeOrderFromMap(Order order) {
        Set<Order> orMap;
        // Uses the same key rule as the lookup in putOrder, so it finds the bucket that putOrder
        // filled.
        if (order.getTable() != null) {
            if (order.getTable().isNoTable() && order.getRoom() != null) {
                orMap = orderMap.get(buildIdForNoTable(order.getRoom()));
            } else {
                orMap = orderMap.get(order.getTable().getId().toString());
            }
        } else if (order.getRoom() != null) {
            orMap = orderMap.get(buildIdForNoTable(order.getRoom()));
        } else {
            orMap = null;
        }
        if (orMap != null) {
            orMap.remove(order);
        }
        orders.remove(order);
    }

    @Override
    public void takeoverOrder(Intent intent) {
        if (intent != null) {
            // Resolves the order passed by id under "bundle_order_id"; nothing happens without an
            // intent or order.
            Order order = getApp().getPassableOrder(intent.getStringExtra("bundle_order_id"));
            if (order != null) {
                showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
                takeoverOrder(order);
            }
        }
    }

    public void typeRomb() {
        // A shape change is persisted, resizes the page and also refreshes the edit button.
        if (editedTable != null) {
            editedTable.setTableType(Table.TableType.romb);
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
            refreshEditButton();
        }
    }

    public void typeRound() {
        if (editedTable != null) {
            editedTable.setTableType(Table.TableType.round);
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
            refreshEditButton();
        }
    }

    public void typeSquare() {
        if (editedTable != null) {
            editedTable.setTableType(Table.TableType.square);
            editedTable.persistWithTime(PBLDateUtils.getDate());
            tablesAdapter.refreshTableView(editedTable);
            tablesAdapter.adjustPageSize(getScaleFactor());
            refreshEditButton();
        }
    }

    public final void saveScaleFactor() {
        // Clamps to 0.8 to 1.8 and rounds. Example: 1.8 plus 0.1 is set back to 1.8, then saved to
        // preferences and the plan and grid are redrawn.
        scaleFactor = (float) PBLUtils.round(Math.max(0.8f, Math.min(scaleFactor, 1.8f)));
        PBLPreferencesUtils.putTableScaleFactor(scaleFactor);
        tablesAdapter.refreshView(scaleFactor);
        updatePagerBackground();
    }

    public final void updatePagerBackground() {
        if (isEdit()) {
            Bitmap bitmap = PBDisplayUtils.getBitmapFromVectorDrawable(this, R.drawable.ic_grid_fragment);
            if (bitmap != null) {
                // The grid tile is 10 pixels times the scale, so 1.5 gives a 15 by 15 tile and the
                // grid spacing follows the zoom. Only edit mode draws it.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (10 * scaleFactor), (int) (10 * scaleFactor), false);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                page.setBackground(bitmapDrawable);
            }
        }
    }

    public final void onAddTableNumber(View v) {
        String tableFindAction = getIntent().getAction();
        if (tableFindAction != null && tableFindAction.equals("occupied_tables")) {
            String tableNumberToFind = tableNumberInput.getEditableText().toString();
            // An empty field searches for -1; the quick action is built only when a table is
            // found.
            int numberToFind = Integer.parseInt(tableNumberToFind.isEmpty() ? "-1" : tableNumberToFind);
            Table table = tablesAdapter.getTableByTableNumber(numberToFind);
            if (table != null) {
                tablesAdapter.createQuickAction(table, null);
            }
        } else {
            // Empty or unparsable input throws and is caught, so the screen simply stays open. A
            // valid number assigns the table and closes.
            try {
                tablesAdapter.assignTableToOrder(
                        getSelectedRoom(), tablesAdapter.getTableByTableNumber(
                                Integer.parseInt(tableNumberInput.getEditableText().toString())));
                finishWithResult(RESULT_OK, "action_activity_tables", packDataToReturn());
            } catch (Exception ignored) {
            }
        }
    }

    public final void updateAdditionalFiltersButton() {
        if (getAdditionalFiltersTitles() == null || getAdditionalFiltersTitles().isEmpty()) {
            additionalFiltersButton.setVisibility(View.GONE);
        } else {
            // Title and icon follow the saved additional filter position. The call to
            // onAdditionalFilterSelected below saves it and reloads only when it changed.
            additionalFiltersButton.setTitle(getAdditionalFiltersTitles().get(selectedMainFilterAdditional));
            additionalFiltersButton.getIcon().setImageResource(getAdditionalFiltersIconResId());
            Fragment additionalFiltersFragment = getAdditionalFiltersFragmentInstance();

            if (additionalFiltersFragment != null && additionalFiltersFragment.isAdded()) {
                additionalFiltersButton.setSelected(true);
            }
            additionalFiltersButton.setVisibility(View.VISIBLE);
            onAdditionalFilterSelected(selectedMainFilterAdditional,
                    getAdditionalFiltersTitles().get(selectedMainFilterAdditional));
        }
    }

    @Override
    public TablesPopupViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same model instance on each call.
        return new ViewModelProvider(this).get(TablesPopupViewModel.class);
    }

    public void takeoverOrder(Order order) {
        Bundle bundle = new Bundle();
        // This flag tells onGetSafeFullOrder to run the takeover once the full order is loaded.
        bundle.putBoolean("action_takeover_snapshot", true);
        setGetSafeFullOrderTask(new GetSafeFullOrderTask(
                order, getApp(), bundle));
        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        getGetSafeFullOrderTask().subscribe(this);
    }

}
