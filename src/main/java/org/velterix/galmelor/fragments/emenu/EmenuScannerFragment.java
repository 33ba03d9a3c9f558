/*
 * Lets an e-menu user attach a table to the current order, either by scanning a code with the
 * camera or by picking room, table and guest count from spinners. The view flipper shows child 1
 * while searching and child 0 for the result, which is either the table details or a not-found
 * message. A camera load reports back through onCameraLoaded to attachScanner, which starts a 60
 * second timeout. Decoded text goes through findTableByCode to a table lookup that answers in
 * onFindTableSuccess or onFindTableFailure. A chosen table is written to preferences, the activity
 * and the cart, and the lifecycle methods release the camera and unsubscribe pending tasks.
 */
package org.velterix.galmelor.fragments.emenu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.bratania.android.lockpattern.collect.Lists;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.EmenuGuestSpinnerAdapter;
import org.velterix.galmelor.adapters.emenu.EmenuRoomsSpinnerAdapter;
import org.velterix.galmelor.adapters.emenu.EmenuTablesSpinnerAdapter;
import org.velterix.galmelor.interfaces.OnCameraLoadedListener;
import org.velterix.galmelor.interfaces.OnFindTableListener;
import org.velterix.galmelor.tasks.TableFindAsyncTask;
import org.velterix.galmelor.tasks.booking.GetTablesTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardCameraLoader;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;
import org.velterix.galmelor.views.ContentViewFlipper;

public class EmenuScannerFragment extends AbstractEmenuFragment
  implements OnCameraLoadedListener, OnFindTableListener, GetTablesTask.OnGetTablesTaskListener,
    SensorEventListener, DecodeCallback, ErrorCallback {

    /**
     * Bound views are null until ButterKnife.bind runs on the first onCreateView call.
     */
    @BindView(R.id.scanner_layout) FrameLayout scannerLayout;
    @BindView(R.id.scan_code) TextView scanCodeTextView;
    @BindView(R.id.viewFlipper1) ContentViewFlipper flipper;
    @BindView(R.id.text_searching_by_camera) TextView searchingTextView;
    @BindView(R.id.search_by_beacon) TextView searchByBeaconTextView;
    @BindView(R.id.button_find_again) TextView findAgainTextView;
    @BindView(R.id.not_found) TextView notFoundTextView;
    @BindView(R.id.title_label) TextView titleTextView;
    @BindView(R.id.table_label) TextView titleLabelTextView;
    @BindView(R.id.room_label) TextView roomLabelTextView;
    @BindView(R.id.table_label_text) TextView tableLabelTextView;
    @BindView(R.id.room) TextView roomTextView;
    @BindView(R.id.table) TextView tableTextView;
    @BindView(R.id.guests) TextView guestsTextView;
    @BindView(R.id.button_remove_table) TextView removeTableTextView;
    @BindView(R.id.background_image) ImageView background;

    @BindView(R.id.table_layout) View tableLayout;
    @BindView(R.id.linear_room) LinearLayout roomLinearLayout;
    @BindView(R.id.linear_table) LinearLayout tableLinearLayout;
    @BindView(R.id.linear_guest) LinearLayout guestLinearLayout;
    @BindView(R.id.table_spinner) Spinner tableSpinner;
    @BindView(R.id.room_spinner) Spinner roomSpinner;
    @BindView(R.id.guest_spinner) Spinner guestSpinner;
    @BindView(R.id.button_set_table) Button setTableButton;

    /**
     * Cached between onCreateView calls: inflation, binding and the choice of starting page happen
     * only while this is null, while the styling further down runs on every call.
     */
    public View rootView;

    public TableFindAsyncTask findTableTask;
    public CodeScanner codeScanner;
    /**
     * The pending scan timeout. Replacing it always goes through cancel(), so a copy already
     * queued on the handler becomes a no-op.
     */
    public CameraRunnable cameraRunnable;
    /**
     * One final instance, so the runnable posted in onResume is the same object that onPause
     * removes from the handler.
     */
    private final Runnable startPreviewRunnable = this::startPreview;
    public SensorManager sensorManager;
    public LoyaltyCardCameraLoader cardCameraLoader;
    public EmenuTablesSpinnerAdapter tableAdapter;
    /**
     * Shared with tableAdapter. onTablesLoaded refills this list in place so the adapter sees the
     * new rows.
     */
    public final List<Table> tables = new ArrayList<>();
    public final List<Room> rooms = new ArrayList<>();
    public boolean cameraEnabled = true;
    public GetTablesTask getTablesTask;

    /**
     * A guest count maps to spinner position count - 1; for example, 4 guests is position 3.
     */
    public final Integer[] guestCounts = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public final List<Integer> guestCountList = Lists.newArrayList(guestCounts);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(false);
        // Re-read on every view creation, so a changed camera option takes effect the next time
        // the view is built.
        cameraEnabled = PBLEmenuUtils.checkEmenuOption(EmenuOption.camera);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_emenu_scanner, container, false);
            ButterKnife.bind(this, rootView);
            // With a table already set, open on the result page with its details. Otherwise open
            // on the searching page and start the camera if it is enabled.
            Table table = getBistroActivity().getTable();
            if (table != null) {
                flipper.setDisplayedChild(0);
                setTableSectionVisible(true);
                showTableInfo(table);
            } else {
                if (cameraEnabled) {
                    startCameraLoad();
                } else {
                    scanCodeTextView.setVisibility(View.GONE);
                    scannerLayout.setVisibility(View.GONE);
                }
                flipper.setDisplayedChild(1);
            }
        }

        PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());

        titleTextView.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));

        prepareViews(notFoundTextView, roomLabelTextView, roomTextView, searchingTextView, tableTextView
                , titleLabelTextView, scanCodeTextView, tableLabelTextView, guestsTextView);
        titleTextView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        titleTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

        PBLEmenuDisplayUtils.changeBackgroundCTA(findAgainTextView, getBistroActivity());
        PBLEmenuDisplayUtils.changeBackgroundCTA(searchByBeaconTextView, getBistroActivity());
        PBLEmenuDisplayUtils.changeBackgroundCTA(setTableButton, getBistroActivity());
        findAgainTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        searchByBeaconTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        setTableButton.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        findAgainTextView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        searchByBeaconTextView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        setTableButton.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        removeTableTextView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        removeTableTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(removeTableTextView, getBistroActivity());
        // The picker needs both the table_picker option and at least one room. Without them the
        // whole table section is hidden.
        if (PBLEmenuUtils.checkEmenuOption(EmenuOption.table_picker) && getApp().getRooms() != null
                && !getApp().getRooms().isEmpty()) {
            // rooms is cleared first, so if this code runs again on the same instance the rooms
            // are not appended a second time.
            rooms.clear();
            rooms.addAll(getApp().getRooms());

            // The adapter starts on the empty shared list and fills once loadTables answers in
            // onTablesLoaded.
            tableAdapter = new EmenuTablesSpinnerAdapter(getBistroActivity(), tables);
            roomSpinner.setAdapter(new EmenuRoomsSpinnerAdapter(getBistroActivity(), rooms));
            tableSpinner.setAdapter(tableAdapter);


            guestSpinner.setAdapter(new EmenuGuestSpinnerAdapter(getBistroActivity(), guestCountList));

            // The preselected room is the current table's room when it is in the list. Otherwise
            // it is the app's default room when that is listed. If neither applies, nothing is
            // selected and no tables are loaded.
            if (getBistroActivity().getTable() != null) {
                Room room = getBistroActivity().getTable().getRoom();
                if (room != null && rooms.contains(room)) {
                    roomSpinner.setSelection(rooms.indexOf(room));
                    loadTables(room);
                } else if (getApp().getDefaultRoom() != null && rooms.contains(getApp().getDefaultRoom())) {
                    roomSpinner.setSelection(rooms.indexOf(getApp().getDefaultRoom()));
                    loadTables(getApp().getDefaultRoom());
                }
            } else if (getApp().getDefaultRoom() != null && rooms.contains(getApp().getDefaultRoom())) {
                roomSpinner.setSelection(rooms.indexOf(getApp().getDefaultRoom()));
                loadTables(getApp().getDefaultRoom());
            }
            guestSpinner.setSelection(guestCountList.indexOf(PBLPreferencesUtils.getEmenuGuestCount()));
            // Listeners are attached in a later message-loop pass, after the selections made
            // above, rather than during this call.
            rootView.post(this::attachSpinnerListeners);
        } else {
            tableLayout.setVisibility(View.GONE);
        }

        searchByBeaconTextView.setVisibility(View.GONE);
        // Registered for rotation-vector updates at normal rate and unregistered in onDestroy.
        sensorManager = (SensorManager) getBistroActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_NORMAL);
        }
        return rootView;
    }

    @Override
    public int getRadioButtonId() {
        return R.id.scanner;
    }

    /**
     * One shared listener serves all three spinners. It tells them apart by the parent view.
     */
    public final void attachSpinnerListeners() {
        roomSpinner.setOnItemSelectedListener(spinnerListener);
        tableSpinner.setOnItemSelectedListener(spinnerListener);
        guestSpinner.setOnItemSelectedListener(spinnerListener);
    }

    /**
     * Choosing a room reloads its tables and resets the table spinner to position 0. Choosing a
     * guest count stores it, updates the label and updates the cart. Table spinner changes do
     * nothing here, because a table is only committed by onSetTableClick.
     */
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.equals(roomSpinner)) {
                Room room = (Room) parent.getAdapter().getItem(position);
                loadTables(room);
                tableSpinner.setSelection(0);
            } else if (parent.equals(guestSpinner)) {
                // Position converts back to a count through the list; for example, position 2
                // stores 3 guests.
                PBLPreferencesUtils.putEmenuGuestCount(guestCountList.get(position));
                guestsTextView.setText(getString(R.string.guest_count, PBLPreferencesUtils.getEmenuGuestCount()));
                if (getBistroActivity().getCart() != null) {
                    getBistroActivity().getCart().setGuestCount(PBLPreferencesUtils.getEmenuGuestCount());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Each call starts a new task and overwrites the reference, so onDestroy unsubscribes only the
     * latest. Results arrive in onTablesLoaded.
     */
    public void loadTables(Room room) {
        getTablesTask = new GetTablesTask(room);
        getTablesTask.subscribe(EmenuScannerFragment.this);
    }

    @Override
    public void onCameraLoaded(CodeScanner codeScanner, CodeScannerView codeScannerView) {
        // The callback can arrive after the fragment is removed, and its thread is not guaranteed
        // to be the UI thread. So it returns when the fragment is detached and otherwise hands the
        // view work to the UI thread.
        if (!isAdded()) {
            return;
        }
        getBistroActivity().runOnUiThread(() -> attachScanner(codeScanner, codeScannerView));
    }

    @Override
    public void onDecoded(@NonNull Result result) {
        if (!isAdded()) {
            return;
        }
        getBistroActivity().runOnUiThread(() -> onCodeDecoded(result));
    }

    /**
     * An earlier loader is unsubscribed first so only one camera load can report back to this
     * fragment. The camera load starts with a delay of 1000 ms.
     */
    private void startCameraLoad() {
        if (cardCameraLoader != null) {
            cardCameraLoader.unsubscribe();
        }
        cardCameraLoader = new LoyaltyCardCameraLoader(this, getApp());
        cardCameraLoader.execute(1000L);
    }

    @OnClick(R.id.button_find_again)
    public void onFindAgainButtonClick() {
        if (cameraEnabled) {
            // A press starts a camera load while no scanner is attached; later presses reuse the
            // existing scanner and restart the 60 second timeout.
            if (cardCameraLoader == null || codeScanner == null) {
                startCameraLoad();
            } else {
                restartPreviewIfReady();
                restartScanTimer();
            }
        } else {
            // With the camera disabled, the scanner area stays hidden, but the searching page is
            // still shown.
            scanCodeTextView.setVisibility(View.GONE);
            scannerLayout.setVisibility(View.GONE);
        }
        flipper.setDisplayedChild(1);
    }

    @Override
    public void onError(@NonNull Throwable t) {
        if (!isAdded()) {
            return;
        }
        getBistroActivity().runOnUiThread(this::showCameraError);
    }

    @Override
    public void onFindTableFailure() {
        if (getBistroActivity() == null || !isAdded()) {
            return;
        }
        getBistroActivity().hideLoadingDialog();
        flipper.setDisplayedChild(0);
        setTableSectionVisible(false);
    }

    @Override
    public void onFindTableSuccess(Table table) {
        if (table == null || getBistroActivity() == null || !isAdded()) {
            return;
        }
        // The table is stored in the activity and, as its id string, in preferences. If a cart
        // exists, its table, room and stored guest count are updated too.
        getBistroActivity().hideLoadingDialog();
        flipper.setDisplayedChild(0);
        setTableSectionVisible(true);
        getBistroActivity().setTable(table);
        PBLPreferencesUtils.setEmenuTable(table.getId().toString());
        showTableInfo(table);
        if (getBistroActivity().getCart() != null) {
            getBistroActivity().getCart().setTable(table);
            getBistroActivity().getCart().setRoom(table.getRoom());
            getBistroActivity().getCart().setGuestCount(PBLPreferencesUtils.getEmenuGuestCount());
        }
    }

    @OnClick(R.id.button_remove_table)
    public void onRemoveTableButtonClick() {
        // Clears the table everywhere, then returns to searching. The cart's guest count drops to
        // 1, but the stored guest preference is left as it was.
        getBistroActivity().setTable(null);
        PBLPreferencesUtils.setEmenuTable(null);
        onFindAgainButtonClick();
        if (getBistroActivity().getCart() != null) {
            getBistroActivity().getCart().setTable(null);
            getBistroActivity().getCart().setRoom(null);
            getBistroActivity().getCart().setGuestCount(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a delayed preview start, frees the camera and unsubscribes the loader, so a load
        // that finishes while paused cannot attach a scanner.
        getBistroActivity().getHandler().removeCallbacks(startPreviewRunnable);
        if (codeScanner != null) {
            codeScanner.releaseResources();
        }
        if (cardCameraLoader != null) {
            cardCameraLoader.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (codeScanner != null) {
            // The preview restarts 1000 ms after resuming, and only once a scanner has been
            // attached.
            getBistroActivity().getHandler().postDelayed(startPreviewRunnable, 1000L);
        }
    }

    @OnClick(R.id.button_set_table)
    public void onSetTableClick() {
        // Takes the spinner's current table; a null selection skips storing and showing. The table
        // section is made visible in either case.
        Table table = (Table) tableSpinner.getSelectedItem();
        if (table != null) {
            storeSelectedTable(table);
            showTableInfo(table);
            flipper.setDisplayedChild(0);
        }
        setTableSectionVisible(true);
    }

    /**
     * Applies the same preference, activity and cart updates as a successful scan.
     */
    private void storeSelectedTable(Table table) {
        PBLPreferencesUtils.setEmenuTable(table.getId().toString());
        getBistroActivity().setTable(table);
        if (getBistroActivity().getCart() != null) {
            getBistroActivity().getCart().setTable(table);
            getBistroActivity().getCart().setRoom(table.getRoom());
            getBistroActivity().getCart().setGuestCount(PBLPreferencesUtils.getEmenuGuestCount());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the preview released in onStop, but only if the camera is enabled and a scanner
        // exists.
        if (cameraEnabled && codeScanner != null) {
            codeScanner.startPreview();
        }
    }

    @Override
    public void onStop() {
        if (codeScanner != null) {
            codeScanner.releaseResources();
        }
        super.onStop();
    }

    @Override
    public void onTablesLoaded(List<Table> newTables) {
        // Results can arrive after the fragment has left its activity; in that case they are
        // dropped.
        if (getActivity() == null || isDetached()) {
            return;
        }
        tables.clear();
        tables.addAll(newTables);
        tableAdapter.notifyDataSetChanged();
        // Keeps the activity's current table selected when it appears in the refreshed room.
        if (!tables.isEmpty() && tables.contains(getBistroActivity().getTable())) {
            tableSpinner.setSelection(tables.indexOf(getBistroActivity().getTable()));
        }
    }

    /**
     * Unsubscribes any earlier lookup so only the latest code can answer. The loading dialog shown
     * here is hidden by the success or failure callback.
     */
    public final void findTableByCode(String code) {
        if (getBistroActivity() == null || !isAdded()) {
            return;
        }
        if (findTableTask != null) {
            findTableTask.unsubscribe();
        }
        getBistroActivity().showLoadingDialog(getString(R.string.emenu_find_table_loader_title));
        findTableTask = new TableFindAsyncTask(code);
        findTableTask.subscribe(EmenuScannerFragment.this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (codeScanner != null) {
            codeScanner.releaseResources();
            // The scanner's flash and autofocus states are saved to the loyalty card camera
            // preferences, so they carry over to the next scanner.
            PBLPreferencesUtils.putLoyaltyCardSearchingCameraFlash(codeScanner.isFlashEnabled());
            PBLPreferencesUtils.putLoyaltyCardSearchingCameraAutoFocus(codeScanner.isAutoFocusEnabled());
        }
    }

    @Override
    public void onDestroy() {
        if (getBistroActivity() != null) {
            // Drops the pending scan timeout. The other tasks are unsubscribed so their results
            // cannot reach a destroyed fragment.
            getBistroActivity().getHandler().removeCallbacks(cameraRunnable);
        }
        if (findTableTask != null) {
            findTableTask.unsubscribe();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        if (getTablesTask != null) {
            getTablesTask.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Replaces whatever the scanner area showed, such as an earlier scanner or an error text. It
     * cancels the old timeout, routes decode and error callbacks to this fragment, and starts a
     * fresh 60 second timer with the preview.
     */
    public final void attachScanner(CodeScanner codeScanner, CodeScannerView codeScannerView) {
        this.codeScanner = codeScanner;
        scannerLayout.removeAllViews();
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        codeScanner.setErrorCallback(this);
        codeScanner.setDecodeCallback(this);
        scannerLayout.addView(codeScannerView);
        restartScanTimer();
    }

    public final void onCodeDecoded(Result result) {
        findTableByCode(result.getText());
    }

    public final void showCameraError() {
        // Removes the scanner view and stops the timeout, so the error text is not replaced by the
        // not-found page.
        scannerLayout.removeAllViews();
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        TextView tv = new TextView(getApp());
        tv.setText(getString(R.string.loyalty_card_camera_error));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.list_item_font_color_name));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F);
        scannerLayout.addView(tv);
    }

    public final void startPreview() {
        codeScanner.startPreview();
    }

    /**
     * Needs codeScanner to be set. If the activity is gone, the new runnable is never posted and
     * the preview is not started.
     */
    public final void restartScanTimer() {
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        cameraRunnable = new CameraRunnable();
        if (getBistroActivity() != null) {
            getBistroActivity().getHandler().postDelayed(cameraRunnable, 60000L);
            codeScanner.startPreview();
        }
    }

    public final void restartPreviewIfReady() {
        if (codeScanner != null) {
            codeScanner.startPreview();
        }
    }

    public final void showTableInfo(Table table) {
        // Refreshes the room before its name is read for display.
        table.getRoom().refresh();
        roomTextView.setText(table.getRoom().getName());
        tableTextView.setText(String.valueOf(table.getNumber()));
        guestsTextView.setText(getString(R.string.guest_count, PBLPreferencesUtils.getEmenuGuestCount()));
    }

    /**
     * true shows the room, table and guest rows plus the remove button, and relabels the
     * find-again button as a table change. false shows the not-found text and relabels it as a new
     * search. It does nothing once the activity is gone or the fragment is detached.
     */
    public final void setTableSectionVisible(boolean visible) {
        if (getBistroActivity() == null || getBistroActivity().isDestroyed() || !isAdded()) {
            return;
        }
        if (visible) {
            roomLinearLayout.setVisibility(View.VISIBLE);
            tableLinearLayout.setVisibility(View.VISIBLE);
            guestLinearLayout.setVisibility(View.VISIBLE);
            notFoundTextView.setVisibility(View.GONE);
            removeTableTextView.setVisibility(View.VISIBLE);
            findAgainTextView.setText(getString(R.string.emenu_change_table_label));
        } else {
            roomLinearLayout.setVisibility(View.GONE);
            tableLinearLayout.setVisibility(View.GONE);
            guestLinearLayout.setVisibility(View.GONE);
            notFoundTextView.setVisibility(View.VISIBLE);
            removeTableTextView.setVisibility(View.GONE);
            findAgainTextView.setText(getString(R.string.loyalty_card_filter_search_card_again));
        }
    }

    // Stops scanning and shows the "not found" state when the scan timer runs out.
    public class CameraRunnable implements Runnable {

        /**
         * Volatile so a cancel() is seen by run(). The handler may still run a cancelled instance,
         * which then does nothing.
         */
        public volatile boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // Acts only while the searching page is still shown, so a timeout cannot hide a table
            // that was found before it fired.
            if (!cancelled && flipper.getDisplayedChild() != 0) {
                if (codeScanner != null) {
                    codeScanner.stopPreview();
                    flipper.setDisplayedChild(0);
                    setTableSectionVisible(false);
                }
            }
        }
    }

}
