/*
 * Settings screen for starting the e-menu: the operator ticks the menus to offer, picks a colour,
 * a mode and a set of options, optionally a presentation timer and a room and table, and then
 * launches EmenuActivity. onCreateView builds one checkbox per menu and one per EmenuOption and
 * restores stored values. A mode change resets the option boxes through refreshOptionBoxes, and
 * ticking an option goes through onOptionChecked; both decide whether the room/table block is
 * shown. Tables are fetched by GetTablesTask per room and arrive in onTablesLoaded. The start
 * button writes every choice to preferences before launching the e-menu.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.EmenuColor;
import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.adapters.emenu.EmenuRoomsSpinnerAdapter;
import org.velterix.galmelor.adapters.emenu.EmenuTablesSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.tasks.booking.GetTablesTask;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * Receives loaded tables as the GetTablesTask listener; the listener is registered in loadTables
 * and dropped in onDestroy.
 */
public class StartEmenuSettingsFragment extends AbstractSettingsFragment implements Constants, GetTablesTask.OnGetTablesTaskListener {

    @BindView(R.id.menu_container)
    LinearLayout menuContainer;

    @BindView(R.id.blue)
    ImageView blue;

    @BindView(R.id.red)
    ImageView red;

    @BindView(R.id.pink)
    ImageView pink;

    @BindView(R.id.green)
    ImageView green;

    @BindView(R.id.yellow)
    ImageView yellow;

    @BindView(R.id.button_setting_run_emenu)
    Button buttonEmenu;

    @BindView(R.id.room_spinner)
    Spinner roomSpinner;

    @BindView(R.id.table_spinner)
    Spinner tableSpinner;

    @BindView(R.id.emenu_mode_spinner)
    Spinner emenuModeSpinner;

    @BindView(R.id.table_layout)
    View tableLayout;

    @BindView(R.id.emenu_options_layout)
    TableLayout emenuOptionsLayout;

    @BindView(R.id.mode_description)
    TextView modeDescriptionTextView;

    @BindView(R.id.emenu_timer)
    Spinner emenuTimer;

    @BindView(R.id.checkbox_emenu_start)
    CheckBox emenuStart;

    @BindView(R.id.emenu_timer_label)
    TextView emenuStartLabel;

    @BindView(R.id.scroller)
    ScrollView scrollView;

    /**
     * Built over the tables list itself, so onTablesLoaded refills that list in place instead of
     * replacing it.
     */
    private EmenuTablesSpinnerAdapter tablesAdapter;
    /**
     * Null until the mode spinner first reports a selection; refreshOptionBoxes and the start
     * button read it.
     */
    private EmenuMode emenuMode;
    private List<Table> tables = new ArrayList<>();
    private List<Room> rooms = new ArrayList<>();
    /**
     * The stored table read before the first table load, so onTablesLoaded can store it again if
     * nothing is stored by then; cleared when the room changes.
     */
    private Table pendingTable;
    private User currentUser;
    private GetTablesTask tablesTask;
    /**
     * Holds the id strings that the menu checkboxes carry as tags; the set ignores duplicate adds,
     * so ticking the same box twice stores its id once.
     */
    private Set<String> selectedMenuIds = new HashSet<>();
    /**
     * One box per EmenuOption value, each tagged with its option; option handlers find related
     * boxes by comparing tags.
     */
    private List<CheckBox> optionBoxes = new ArrayList<>();
    /**
     * Insertion ordered, so the options are stored in the order they were ticked.
     */
    private LinkedHashSet<EmenuOption> selectedOptions = new LinkedHashSet<>();

    /**
     * True only for the first refreshOptionBoxes run, which restores the stored option states over
     * the mode defaults.
     */
    private boolean firstRefresh = true;

    CompoundButton.OnCheckedChangeListener menuCheckListener = (button, isChecked) -> onMenuChecked(button, isChecked);

    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The e-menu starts only with 1 to 6 menus ticked; with 0 or 7 ticked a hint toast is
            // shown and nothing is stored.
            if (selectedMenuIds.size() >= 1 && selectedMenuIds.size() <= 6) {
                // If any write throws IOException, the writes after it and the launch are skipped
                // and the error is only logged.
                try {
                    PBLPreferencesUtils.putEmenuMenusList(selectedMenuIds);
                    // Records e-menu as the active module before the e-menu's own settings are
                    // written.
                    Preferences.getPreferences().setModule(Module.emenu.getIndex()).persist();
                    PBLPreferencesUtils.putEmenuUserId(currentUser.getId());
                    PBLPreferencesUtils.putSelectedEmenuOptionsSet(selectedOptions);
                    PBLPreferencesUtils.putEmenuMode(emenuMode);
                    // The guest count is always reset to 1 on start.
                    PBLPreferencesUtils.putEmenuGuestCount(1);
                    // The flags clear the current task, so the new activity replaces this settings
                    // screen instead of sitting on top of it.
                    getBistroActivity().startActivity(new Intent(getActivity(), EmenuActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("user", currentUser));
                    getBistroActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                } catch (IOException e) {
                    Log.e(BistroFragment.LOG_TAG, e.toString(), e);
                }
            } else {
                getApp().showToast(R.string.start_emenu_select_menu_info, 0);
            }

        }
    };

    /**
     * Keeps selectedMenuIds in step with the menu boxes; the tag is the menu id string set in
     * onCreateView.
     */
    private void onMenuChecked(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            selectedMenuIds.add((String) button.getTag());
        } else {
            String tag = (String) button.getTag();
            selectedMenuIds.remove(tag);
        }
    }

    /**
     * selectedOptions is updated first, so every dependency check below already sees this change.
     * table_picker, beacon and camera let the e-menu find the table: ticking one hides the
     * room/table block unless call_waiter still needs it, and unticking shows the block only when
     * neither of the other two is still ticked.
     */
    private void onOptionChecked(EmenuOption option, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            selectedOptions.add(option);
        } else {
            selectedOptions.remove(option);
        }

        // Enum constants are singletons, so the tag comparisons with == in this method match the
        // exact option.
        switch (option) {
            case table_picker:
                if (isChecked) {
                    if (!selectedOptions.contains(EmenuOption.call_waiter)) {
                        hideTableLayout();
                    }
                } else {
                    if (!selectedOptions.contains(EmenuOption.beacon)
                            && !selectedOptions.contains(EmenuOption.camera)) {
                        showTableLayout();
                    }
                }
                break;

            case beacon:
                if (isChecked) {
                    if (!selectedOptions.contains(EmenuOption.call_waiter)) {
                        hideTableLayout();
                    }
                } else {
                    if (!selectedOptions.contains(EmenuOption.table_picker)
                            && !selectedOptions.contains(EmenuOption.camera)) {
                        showTableLayout();
                    }
                }
                break;

            case camera:
                if (isChecked) {
                    if (!selectedOptions.contains(EmenuOption.call_waiter)) {
                        hideTableLayout();
                    }
                } else {
                    if (!selectedOptions.contains(EmenuOption.beacon)
                            && !selectedOptions.contains(EmenuOption.table_picker)) {
                        showTableLayout();
                    }
                }
                break;

            case payment:
                // Unticking payment also unticks the two options that depend on it; each
                // setChecked(false) re-enters this method and removes that option from
                // selectedOptions.
                if (!isChecked) {
                    if (selectedOptions.contains(EmenuOption.only_order_with_payment)) {
                        for (CheckBox box : optionBoxes) {
                            if (box.getTag() == EmenuOption.only_order_with_payment) {
                                box.setChecked(false);
                            }
                        }
                    }
                    if (selectedOptions.contains(EmenuOption.accept_cash)) {
                        for (CheckBox box : optionBoxes) {
                            if (box.getTag() == EmenuOption.accept_cash) {
                                box.setChecked(false);
                            }
                        }
                    }
                }

                // Dependent options are shown in white while payment is ticked and in the list
                // grey otherwise, whether or not they are ticked.
                for (CheckBox box : optionBoxes) {
                    if (box.getTag() == EmenuOption.accept_cash || box.getTag() == EmenuOption.only_order_with_payment) {
                        box.setTextColor(isChecked ? ContextCompat.getColor(getBistroActivity(), R.color.white) :
                                ContextCompat.getColor(getBistroActivity(), R.color.list_item_font_color_name));
                    }
                }
                break;

            case only_order_with_payment:
                // Ticking this without payment undoes the tick; the setChecked(false) re-enters
                // this method with isChecked false and removes the option again.
                if (isChecked) {
                    if (!selectedOptions.contains(EmenuOption.payment)) {
                        button.setChecked(false);
                    }
                }
                break;

            case call_waiter:
                // Calling the waiter needs a known table, so ticking it always shows the block.
                if (isChecked) {
                    showTableLayout();
                } else {
                    // On untick, the block stays only in order mode with no table-locating option
                    // left; when a locating option is ticked, the block is hidden because the
                    // table is found that way.
                    if (!selectedOptions.contains(EmenuOption.beacon)
                            && !selectedOptions.contains(EmenuOption.camera)
                            && !selectedOptions.contains(EmenuOption.table_picker)) {
                        if (emenuMode == EmenuMode.order_emenu) {
                            showTableLayout();
                        } else {
                            hideTableLayout();
                        }
                    } else {
                        hideTableLayout();
                    }
                }
                break;

            case accept_cash:
                // Same rule as only_order_with_payment: cash can be accepted only when payment is
                // ticked.
                if (isChecked) {
                    if (!selectedOptions.contains(EmenuOption.payment)) {
                        button.setChecked(false);
                    }
                }
                break;
        }
    }

    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch highlights the tapped swatch with a white background, dims the other
            // four to translucent and stores that colour; if storing fails, the highlight stays
            // but only a log entry is written.
            if (v.equals(blue)) {
                blue.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                green.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                pink.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                yellow.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                red.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                try {
                    PBLPreferencesUtils.putEmenuColor(EmenuColor.blue);
                } catch (Exception e) {
                    Log.e("GalmeLor", e.toString(), e);
                }

            } else if (v.equals(green)) {
                blue.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                green.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                pink.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                yellow.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                red.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                try {
                    PBLPreferencesUtils.putEmenuColor(EmenuColor.green);
                } catch (Exception e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else if (v.equals(pink)) {
                blue.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                green.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                pink.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                yellow.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                red.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                try {
                    PBLPreferencesUtils.putEmenuColor(EmenuColor.pink);
                } catch (Exception e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else if (v.equals(red)) {
                blue.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                green.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                pink.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                yellow.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                red.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                try {
                    PBLPreferencesUtils.putEmenuColor(EmenuColor.red);
                } catch (Exception e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else if (v.equals(yellow)) {
                blue.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                green.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                pink.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                yellow.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                red.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
                try {
                    PBLPreferencesUtils.putEmenuColor(EmenuColor.yellow);
                } catch (Exception e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start_emenu, container, false);
        // Binds the annotated view fields; none of them may be used before this call.
        ButterKnife.bind(this, v);

        // Initialize menu list
        List<Menu> menus = PBLDbUtils.getMenus();

        // Stays null if reading the stored list fails, and then no menu starts ticked.
        List<String> emenuMenusList = null;

        try {
            emenuMenusList = PBLPreferencesUtils.getEmenuMenusList();
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }

        for (Menu m : menus) {
            CheckBox checkBox = new CheckBox(getBistroActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // params is a RelativeLayout type passed to a LinearLayout; addView converts it,
            // keeping the 5 dp left margin.
            params.setMargins(PBLDisplayUtils.convertDpToPixel(5.0f, getBistroActivity()), 0, 0, 0);
            checkBox.setText(m.getName());
            checkBox.setTag(m.getId().toString());
            checkBox.setCompoundDrawablePadding(PBLDisplayUtils.convertDpToPixel(10.0f, getBistroActivity()));
            checkBox.setPadding(PBLDisplayUtils.convertDpToPixel(10.0f, getBistroActivity()), 0, 0, 0);
            checkBox.setButtonDrawable(R.drawable.checkbox_active_printer);
            checkBox.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
            checkBox.setBackgroundResource(R.drawable.list_row_item_background);

            menuContainer.addView(checkBox, params);

            // The listener is attached before the stored menus are ticked, so restoring a tick
            // also adds the id to selectedMenuIds; reversing these two steps would leave the set
            // empty.
            checkBox.setOnCheckedChangeListener(menuCheckListener);

            if (emenuMenusList != null && emenuMenusList.contains(m.getId().toString())) {
                checkBox.setChecked(true);
            }

            PBDisplayUtils.fixCheckboxMargins(checkBox, getBistroActivity());
        }

        buttonEmenu.setOnClickListener(startClickListener);

        // Retrieve current user
        if (savedInstanceState != null) {
            // A saved state wins over the arguments, so a recreated fragment keeps the user
            // written in onSaveInstanceState.
            currentUser = (User) savedInstanceState.getSerializable("user");
        } else if (getArguments() != null) {
            currentUser = (User) this.getArguments().getSerializable("user");
        }

        blue.setOnClickListener(colorClickListener);
        pink.setOnClickListener(colorClickListener);
        green.setOnClickListener(colorClickListener);
        yellow.setOnClickListener(colorClickListener);
        red.setOnClickListener(colorClickListener);

        // Only the stored colour, or blue when none is stored, is highlighted here; the other
        // swatches keep their layout background until one is tapped.
        switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
            case blue:
                blue.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                break;
            case green:
                green.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                break;
            case pink:
                pink.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                break;
            case yellow:
                yellow.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                break;
            case red:
                red.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
                break;
        }

        // Boxes are created in enum order and left unticked; their starting states come from
        // refreshOptionBoxes once the mode spinner reports its first selection.
        for (final EmenuOption option : EmenuOption.values()) {
            CheckBox box = new CheckBox(getBistroActivity());
            box.setText(getString(option.getStringId()));
            box.setButtonDrawable(R.drawable.checkbox_printer);
            box.setPadding(5, 0, 0, 0);
            box.setTag(option);
            box.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.white));

            if (option == EmenuOption.accept_cash || option == EmenuOption.only_order_with_payment) {
                // The layout params exist only after addView below, so the 60 px indent for the
                // two payment-dependent options is applied in a posted runnable.
                box.post(() -> {
                    TableLayout.LayoutParams params = (TableLayout.LayoutParams) box.getLayoutParams();
                    params.setMargins(60, 0, 0, 0);
                });
            }

            box.setOnCheckedChangeListener((button, isChecked) -> onOptionChecked(option, button, isChecked));

            PBDisplayUtils.fixCheckboxMargins(box, getBistroActivity());
            optionBoxes.add(box);
            emenuOptionsLayout.addView(box);
        }

        // Mode spinner
        String[] modes = {getString(R.string.only_emenu), getString(R.string.emenu_settings_order), getString(R.string.selfservice)};
        // The position is later used directly as an index into EmenuMode.values(), so these three
        // labels must stay in the enum's declaration order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBistroActivity(), R.layout.spinner_item, android.R.id.text1, modes);
        adapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
        EmenuMode mode = PBLPreferencesUtils.getEmenuMode(EmenuMode.only_emenu);
        emenuModeSpinner.setAdapter(adapter);
        // A stored mode whose index is 3 or more has no label and falls back to the first entry;
        // for example a stored index of 4 selects position 0.
        emenuModeSpinner.setSelection(mode.getIndex() < 3 ? mode.getIndex() : 0);
        emenuModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is where emenuMode is first set; the description and the option boxes
                // follow from it.
                emenuMode = EmenuMode.values()[position];
                switch (emenuMode) {
                    case only_emenu:
                        modeDescriptionTextView.setText(R.string.emenu_mode_description_only_emenu);
                        break;

                    case order_emenu:
                        modeDescriptionTextView.setText(R.string.emenu_mode_description_order_emenu);
                        break;

                    case selfservice_emenu:
                        modeDescriptionTextView.setText(R.string.emenu_mode_description_selfservice_emenu);
                        break;
                }

                // Every mode change resets the option boxes to that mode's defaults, dropping
                // manual ticks.
                refreshOptionBoxes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Presentations
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.presentations, getApp().getCurrentLocation())) {
            emenuStart.setVisibility(View.VISIBLE);
            emenuTimer.setVisibility(View.VISIBLE);
            emenuStartLabel.setVisibility(View.VISIBLE);
            emenuStart.setChecked(PBLPreferencesUtils.isShowEMenuPresentation());
            // Changes are stored immediately; the start button does not write this flag.
            emenuStart.setOnCheckedChangeListener((buttonView, isChecked) ->
                    PBLPreferencesUtils.putShowEMenuPresentation(isChecked));

            ArrayAdapter<String> adapterTimers = new ArrayAdapter<>(getApp(), R.layout.spinner_item, PresentationRoleFragment.getTimes());
            adapterTimers.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
            emenuTimer.setAdapter(adapterTimers);
            PresentationRoleFragment.setEmenuTimerSelection(emenuTimer);
            emenuTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    PresentationRoleFragment.saveEMenuTime(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            emenuStart.setVisibility(View.GONE);
            emenuTimer.setVisibility(View.GONE);
            emenuStartLabel.setVisibility(View.GONE);
            PBLPreferencesUtils.putShowEMenuPresentation(false);
        }

        rooms.addAll(getApp().getRooms());

        tablesAdapter = new EmenuTablesSpinnerAdapter(getBistroActivity(), tables);

        // Load rooms
        roomSpinner.setAdapter(new EmenuRoomsSpinnerAdapter(getBistroActivity(), rooms));
        tableSpinner.setAdapter(tablesAdapter);

        // Falls back to the app's default room when none is stored; the index lookup relies on
        // Room equality against the rooms list.
        Room room = PBLPreferencesUtils.getEmenuRoom(rooms, getApp().getDefaultRoom());

        if (room != null) {
            int roomIndex = rooms.indexOf(room);

            roomSpinner.setSelection(roomIndex);

            // Read before loadTables so onTablesLoaded can store this table again if the stored
            // one is cleared in the meantime.
            pendingTable = PBLPreferencesUtils.getEmenuTable();

            loadTables(room);
        }

        // The room and table listeners are attached in a posted runnable, after the setSelection
        // calls made during creation have been issued.
        v.post(() -> StartEmenuSettingsFragment.this.attachSpinnerListeners());

        return v;
    }

    /**
     * Showing the block also stores the room and table currently shown, using position 0 when a
     * spinner has no selection, so what is visible matches what is stored.
     */
    private void showTableLayout() {
        tableLayout.setVisibility(View.VISIBLE);

        if (roomSpinner.getAdapter().getCount() > 0) {
            Room room = (Room) roomSpinner.getAdapter().getItem(roomSpinner.getSelectedItemPosition() > -1 ? roomSpinner.getSelectedItemPosition() : 0);
            if (room != null) {
                PBLPreferencesUtils.setEmenuRoom(room);
            }
        }

        if (tableSpinner.getAdapter().getCount() > 0) {
            Table table = (Table) tableSpinner.getAdapter().getItem(tableSpinner.getSelectedItemPosition() > -1 ? tableSpinner.getSelectedItemPosition() : 0);
            if (table != null) {
                PBLPreferencesUtils.setEmenuTable(table.getId().toString());
            }
        }

        // Posted so the scroll runs after the newly visible block has been laid out.
        scrollView.post(() -> StartEmenuSettingsFragment.this.scrollToBottom());
    }

    /**
     * A hidden block means no fixed table, so the stored room and table are cleared.
     */
    private void hideTableLayout() {
        tableLayout.setVisibility(View.GONE);
        PBLPreferencesUtils.setEmenuRoom(null);
        PBLPreferencesUtils.setEmenuTable(null);
    }

    /**
     * Resets every option box for the current mode: the table-locating options appear only in
     * order mode and start unticked; order and table are hidden boxes whose value follows the mode
     * (order outside only_emenu, table only in order mode); payment starts ticked only in
     * self-service; its dependents and call_waiter start unticked.
     */
    private void refreshOptionBoxes() {
        for (CheckBox checkBox : optionBoxes) {
            switch ((EmenuOption) checkBox.getTag()) {
                case table_picker:
                    checkBox.setChecked(false);
                    checkBox.setVisibility(emenuMode == EmenuMode.order_emenu ? View.VISIBLE : View.GONE);
                    // setChecked above already updates selectedOptions through onOptionChecked;
                    // this call sets the same value explicitly.
                    setOptionSelected(EmenuOption.table_picker, false);
                    break;

                case beacon:
                    checkBox.setChecked(false);
                    checkBox.setVisibility(emenuMode == EmenuMode.order_emenu ? View.VISIBLE : View.GONE);
                    setOptionSelected(EmenuOption.beacon, false);
                    break;

                case camera:
                    checkBox.setChecked(false);
                    checkBox.setVisibility(emenuMode == EmenuMode.order_emenu ? View.VISIBLE : View.GONE);
                    setOptionSelected(EmenuOption.camera, false);
                    break;

                case order:
                    checkBox.setChecked(emenuMode != EmenuMode.only_emenu);
                    checkBox.setVisibility(View.GONE);
                    setOptionSelected(EmenuOption.order, emenuMode != EmenuMode.only_emenu);
                    break;

                case table:
                    checkBox.setChecked(emenuMode == EmenuMode.order_emenu);
                    checkBox.setVisibility(View.GONE);
                    setOptionSelected(EmenuOption.table, emenuMode == EmenuMode.order_emenu);
                    break;

                case payment:
                    if (emenuMode == EmenuMode.only_emenu) {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.GONE);

                        selectedOptions.remove(EmenuOption.payment);
                    } else if (emenuMode == EmenuMode.selfservice_emenu) {
                        checkBox.setChecked(true);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setEnabled(true);

                        selectedOptions.add(EmenuOption.payment);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setEnabled(true);

                        selectedOptions.remove(EmenuOption.payment);
                    }
                    break;

                case only_order_with_payment:
                    if (emenuMode == EmenuMode.only_emenu) {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.GONE);

                        selectedOptions.remove(EmenuOption.only_order_with_payment);
                    } else if (emenuMode == EmenuMode.selfservice_emenu) {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setEnabled(true);

                        selectedOptions.remove(EmenuOption.only_order_with_payment);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setEnabled(true);

                        selectedOptions.remove(EmenuOption.only_order_with_payment);
                    }
                    break;

                case call_waiter:
                    checkBox.setChecked(false);
                    checkBox.setVisibility(View.VISIBLE);
                    setOptionSelected(EmenuOption.call_waiter, false);
                    break;

                case accept_cash:
                    if (emenuMode == EmenuMode.only_emenu) {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.GONE);

                        selectedOptions.remove(EmenuOption.accept_cash);
                    } else if (emenuMode == EmenuMode.selfservice_emenu) {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setEnabled(true);

                        selectedOptions.remove(EmenuOption.accept_cash);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setEnabled(true);

                        selectedOptions.remove(EmenuOption.accept_cash);
                    }
                    break;
            }

            // On the first run the stored state of each option replaces the mode default, and when
            // payment is stored as off its dependents are greyed as onOptionChecked would do.
            if (firstRefresh) {
                checkBox.setChecked(PBLEmenuUtils.checkEmenuOption((EmenuOption) checkBox.getTag()));

                if (EmenuOption.payment == checkBox.getTag() && !checkBox.isChecked()) {
                    for (CheckBox selectedCheckBox : optionBoxes) {
                        if (selectedCheckBox.getTag() == EmenuOption.accept_cash || selectedCheckBox.getTag() == EmenuOption.only_order_with_payment) {
                            selectedCheckBox.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.list_item_font_color_name));
                        }
                    }
                }
            }
        }

        // Reads the stored flags rather than selectedOptions. Example: order mode with camera,
        // beacon and table_picker all stored as off shows the block; in any other mode the block
        // is shown only when call_waiter is ticked, and otherwise it is hidden, clearing the
        // stored room and table.
        if (!PBLEmenuUtils.checkEmenuOption(EmenuOption.camera) && !PBLEmenuUtils.checkEmenuOption(EmenuOption.beacon)
                && !PBLEmenuUtils.checkEmenuOption(EmenuOption.table_picker) && emenuMode == EmenuMode.order_emenu) {
            showTableLayout();
        } else if (selectedOptions.contains(EmenuOption.call_waiter)) {
            showTableLayout();
        } else {
            hideTableLayout();
        }

        firstRefresh = false;
    }

    private void setOptionSelected(EmenuOption option, boolean selected) {
        if (selected) {
            selectedOptions.add(option);
        } else {
            selectedOptions.remove(option);
        }
    }

    /**
     * Each call unsubscribes the previous task before replacing the reference, so onDestroy only
     * needs to unsubscribe the latest one.
     */
    public void loadTables(Room room) {
        if (tablesTask != null) {
            tablesTask.unsubscribe();
        }
        tablesTask = new GetTablesTask(room);
        tablesTask.subscribe(StartEmenuSettingsFragment.this);
    }

    @Override
    public void onDestroy() {
        if (tablesTask != null) {
            tablesTask.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("user", currentUser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTablesLoaded(List<Table> loadedTables) {
        if (getActivity() != null && !isDetached()) {
            tables.clear();
            tables.addAll(loadedTables);

            // Restores the table read at creation if nothing is stored by the time the tables
            // arrive.
            if (PBLPreferencesUtils.getEmenuTable() == null && pendingTable != null) {
                PBLPreferencesUtils.setEmenuTable(pendingTable.getId().toString());
            }

            // Looks up the stored table among the loaded tables; a table from another room gives
            // null.
            Table table = PBLPreferencesUtils.getEmenuTable(tables);
            if (table != null) {
                tableSpinner.setSelection(tables.indexOf(table));
            } else if (tableLayout.getVisibility() == View.VISIBLE && !tables.isEmpty()) {
                // No table of this room is stored (the room was just changed): the first one is
                // shown and stored, as showTableLayout stores what is shown.
                tableSpinner.setSelection(0);
                onTableSelected(tables.get(0));
            }

            // Called after the list changes and the selection is set, so the spinner redraws from
            // the new contents.
            tablesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both spinners share one listener, which tells them apart by the parent view.
     */
    private void attachSpinnerListeners() {
        roomSpinner.setOnItemSelectedListener(itemSelectedListener);
        tableSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.equals(tableSpinner)) {
                Table table = (Table) parent.getAdapter().getItem(position);
                onTableSelected(table);
            } else if (parent.equals(roomSpinner)) {
                // A room change is handled only when the table spinner has entries; while it is
                // empty, picking a room neither stores the room nor loads its tables.
                if (!tableSpinner.getAdapter().isEmpty()) {
                    Room room = (Room) parent.getAdapter().getItem(position);
                    onRoomSelected(room);
                    loadTables(room);
                    // The current list still holds the previous room's tables until loadTables
                    // finishes, so the stored table is cleared; onTablesLoaded stores the first one.
                    pendingTable = null;
                    PBLPreferencesUtils.setEmenuTable(null);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The placeholder "no room" entry is stored as no room rather than as a room.
     */
    private void onRoomSelected(Room room) {
        if (!room.isNoRoom()) {
            PBLPreferencesUtils.setEmenuRoom(room);
        } else {
            PBLPreferencesUtils.setEmenuRoom(null);
        }
    }

    /**
     * Same rule for tables: the placeholder entry clears the stored table.
     */
    private void onTableSelected(Table table) {
        if (!table.isNoTable()) {
            PBLPreferencesUtils.setEmenuTable(table.getId().toString());
        } else {
            PBLPreferencesUtils.setEmenuTable(null);
        }
    }

    /**
     * Brings the room/table block into view after showTableLayout makes it visible.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
