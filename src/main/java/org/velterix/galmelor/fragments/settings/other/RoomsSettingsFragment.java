/*
 * Lets the user choose a default room from a spinner and pick rooms with one checkbox per room
 * plus an "all rooms" checkbox, keeping getApp().getSelectedRooms(), the local id set and the
 * stored preferences in step. onCreateView builds the spinner adapter and the checkboxes from
 * getApp().getRooms() in the same order, so a position means the same room in checkBoxes, the
 * spinner and the room list. An empty selection stands for all rooms, and checking every room one
 * by one collapses back to empty. The three listeners trigger each other through setChecked, and
 * checkedChangeEnabled stops the per-room listener from flipping the all-rooms box during bulk
 * unchecks.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.settings.DefaultRoomAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class RoomsSettingsFragment extends AbstractSettingsFragment {

  @BindView(R.id.default_room)
  Spinner defaultRoomSpinner;

  @BindView(R.id.checkbox_all_rooms)
  CheckBox allRoomsCheckBox;

  /**
   * One checkbox per room, index i matching getApp().getRooms() index i; filled in onCreateView,
   * so the listeners rely on it existing.
   */
  public List<CheckBox> checkBoxes;
  /**
   * Id strings of individually picked rooms, in insertion order; empty means all rooms and is what
   * gets saved to preferences.
   */
  public final LinkedHashSet<String> selectedRoomIds = new LinkedHashSet<>();
  /**
   * While false, enablingCheckedChangeListener leaves the all-rooms checkbox alone, so mass
   * unchecking does not re-toggle it.
   */
  public boolean checkedChangeEnabled = true;
  /**
   * True until the first onItemSelected finishes, so the initial selection callback does not force
   * the default room's box on.
   */
  public boolean spinnerInitializing = true;

  /**
   * Only the checked case acts: unchecking "all rooms" happens when a room box is checked, and
   * this listener then does nothing.
   */
  public CompoundButton.OnCheckedChangeListener allRoomsCheckedChangeListener =
      new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      try {
        // Set before unchecking boxes so each resulting per-room callback skips its all-rooms
        // sync; those callbacks also skip removal because the all-rooms box is checked.
        checkedChangeEnabled = false;
        if (isChecked) {
          for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
              checkBox.setChecked(false);
            }
          }
          // Locked so the user cannot uncheck "all rooms" directly; it is unlocked when any room
          // box changes.
          allRoomsCheckBox.setClickable(false);
          getApp().getSelectedRooms().clear();
          selectedRoomIds.clear();
          // Saves the now empty list with the current date; a save failure lands in the catch and
          // is only logged.
          PBLPreferencesUtils.putSelectedRoomsList(selectedRoomIds, PBLDateUtils.getDate());
        }
      } catch (Exception e) {
        Log.e(BistroFragment.LOG_TAG, e.toString(), e);
      } finally {
        // Restored in finally so a failed save cannot leave the per-room listener permanently
        // muted.
        checkedChangeEnabled = true;
      }
    }
  };

  public AdapterView.OnItemSelectedListener spinnerItemSelectedListener =
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

          // Spinner positions index both lists directly because the adapter was built from the
          // same room list.
          CheckBox checkBox = checkBoxes.get(position);
          Room room = getApp().getRooms().get(position);

          // After start-up, choosing a default room checks its box unless all rooms are selected;
          // that setChecked runs enablingCheckedChangeListener, which adds the room to the
          // selection.
          if (!spinnerInitializing && !checkBox.isChecked() && !allRoomsCheckBox.isChecked()) {
            checkBox.setChecked(true);
          }
          // The default room's box cannot be unchecked by tapping while it is checked.
          if (checkBox.isChecked()) {
            checkBox.setClickable(false);
          }

          // When the default moves to another room, the previous default's box becomes tappable
          // again.
          if (getApp().getDefaultRoom() != null
              && !getApp().getDefaultRoom().equals(room)) {
            int roomDefaultPosition = getApp().getRooms().indexOf(getApp().getDefaultRoom());
            if (roomDefaultPosition >= 0) {
              CheckBox checkBoxDefault = checkBoxes.get(roomDefaultPosition);
              if (checkBoxDefault != null) {
                checkBoxDefault.setClickable(true);
              }
            }
          }
          getApp().setDefaultRoom(room);
          PBLPreferencesUtils.putDefaultRoom(getApp().getDefaultRoom().getId().toString());
          // The current order gets the new default room when it has no room, a no-room room, or a
          // room with table number 0; e.g. an order in some room at table 0 is moved, one at table
          // 5 is not.
          if (getBistroActivity().getCurrentOrder() != null
              && (getBistroActivity().getCurrentOrder().getRoom() == null
              || getBistroActivity().getCurrentOrder().getRoom().isNoRoom()
              || (getBistroActivity().getCurrentOrder().getRoom() != null
              && getBistroActivity().getCurrentOrder().getTableNo() == 0))) {
            getBistroActivity().getCurrentOrder().assignRoom(getApp().getDefaultRoom());
          }
          spinnerInitializing = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // nothing to do
        }
      };

  @OnClick(R.id.back_button)
  @Optional
  public void onBackButtonClick() {
    getBistroActivity().returnToPreviousFragment();
  }

  private CompoundButton.OnCheckedChangeListener enablingCheckedChangeListener =
      new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Any change to a room box unlocks the all-rooms checkbox that allRoomsCheckedChangeListener
      // locked.
      if (!allRoomsCheckBox.isClickable()) {
        allRoomsCheckBox.setClickable(true);
      }
      Room room = (Room) buttonView.getTag();
      // Reset first, then locked again below if this room is the default.
      buttonView.setClickable(true);
      if (isChecked) {
        // Checking a room while the selection means "all" starts a fresh selection that includes
        // the default room. Example with rooms R1 (default), R2, R3 and an empty set: checking R2
        // clears, checks R1's box, whose nested callback adds R1, then R2 is added, giving {R1,
        // R2}.
        if (isAllRoomsSelected()) {
          getApp().getSelectedRooms().clear();
          selectedRoomIds.clear();
          if (getApp().getDefaultRoom() != null
              && !getApp().getDefaultRoom().equals(room)) {
            int roomDefaultPosition = getApp().getRooms().indexOf(getApp().getDefaultRoom());
            if (roomDefaultPosition >= 0) {
              CheckBox checkBoxDefault = checkBoxes.get(roomDefaultPosition);
              if (checkBoxDefault != null) {
                checkBoxDefault.setChecked(true);
                checkBoxDefault.setClickable(false);
              }
            }
          }
        }
        if (getApp().getDefaultRoom() != null
            && getApp().getDefaultRoom().equals(room)) {
          buttonView.setClickable(false);
        }
        selectedRoomIds.add(room.getId().toString());
        // Picking the last missing room collapses the set to empty; e.g. with 3 rooms, adding the
        // third makes sizes equal and both collections are cleared.
        if (getApp().getRooms().size() == selectedRoomIds.size()) {
          getApp().getSelectedRooms().clear();
          selectedRoomIds.clear();
        } else {
          getApp().getSelectedRooms().add(room);
        }
      } else {
        // Unchecks made while "all rooms" is on are bulk clears, and the selection is already
        // empty then, so nothing is removed.
        if (!allRoomsCheckBox.isChecked()) {
          getApp().getSelectedRooms().remove(room);
          selectedRoomIds.remove(room.getId().toString());
        }
      }

      // A non-empty selection unchecks "all rooms"; an empty or complete one checks it, which
      // fires allRoomsCheckedChangeListener and clears every room box.
      if (checkedChangeEnabled && !selectedRoomIds.isEmpty()
          && allRoomsCheckBox.isChecked()) {
        allRoomsCheckBox.setChecked(false);
      } else if (checkedChangeEnabled && isAllRoomsSelected()
          && !allRoomsCheckBox.isChecked()) {
        allRoomsCheckBox.setChecked(true);
      }
      try {
        // Saved after every change; an IOException is logged and the in-memory selection is kept.
        PBLPreferencesUtils.putSelectedRoomsList(selectedRoomIds, PBLDateUtils.getDate());
      } catch (IOException e) {
        Log.e(BistroFragment.LOG_TAG, e.toString(), e);
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view;
    // The tm layout variant also changes checkbox drawables, padding and margins below.
    if (getBistroActivity().isTm()) {
      view = inflater.inflate(R.layout.fragment_settings_rooms_tm, container, false);
    } else {
      view = inflater.inflate(R.layout.fragment_settings_rooms, container, false);
    }
    ButterKnife.bind(this, view);
    // selectedRoomIds is a final set and is not emptied here, so ids already present are ignored
    // rather than duplicated.
    checkBoxes = new ArrayList<>();
    for (Room room : getApp().getSelectedRooms()) {
      selectedRoomIds.add(room.getId().toString());
    }
    DefaultRoomAdapter spinnerArrayAdapter = createRoomAdapter();

    defaultRoomSpinner.setAdapter(spinnerArrayAdapter);
    // Position of the current default room, or 0 when none is set.
    int defaultRoomSelectedPosition =
        getApp().getDefaultRoom() != null
                ? getApp().getRooms().indexOf(getApp().getDefaultRoom())
                : 0;
    defaultRoomSpinner.setSelection(defaultRoomSelectedPosition);

    // Attached after setSelection; the first selection callback still arrives with
    // spinnerInitializing true.
    defaultRoomSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);

    // Set before its listener is attached, so nothing is cleared here and the room boxes do not
    // exist yet.
    allRoomsCheckBox.setChecked(isAllRoomsSelected());
    allRoomsCheckBox.setOnCheckedChangeListener(allRoomsCheckedChangeListener);
    PBDisplayUtils.fixCheckboxMargins(allRoomsCheckBox, getBistroActivity());

    LinearLayout roomListLayout =
            view.findViewById(R.id.rooms_list_layout);
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
    // These margins are used only for the tm layout, where each checkbox is added with
    // layoutParams.
    layoutParams.leftMargin =
            PBLDisplayUtils.convertDpToPixel(10.0F, getBistroActivity());

    layoutParams.topMargin =
            PBLDisplayUtils.convertDpToPixel(10.0F, getBistroActivity());

    for (Room room: getApp().getRooms()) {
      CheckBox newCheckBox = new CheckBox(getBistroActivity());
      // Checked state is set before the listener is attached, so building the list triggers no
      // callbacks.
      newCheckBox.setChecked(selectedRoomIds.contains(room.getId().toString()));
      newCheckBox.setText(room.getName());
      if (getBistroActivity().isTm()) {
        newCheckBox.setButtonDrawable(R.drawable.checkbox_printer_tm);
        newCheckBox.setPadding(
                PBLDisplayUtils.convertDpToPixel(10.0F, getBistroActivity()),0 ,0, 0);
      } else {
        newCheckBox.setButtonDrawable(R.drawable.checkbox_printer);
        newCheckBox.setPadding(5, 0, 0, 0);
      }
      // The Room tag is how enablingCheckedChangeListener knows which room a box stands for.
      newCheckBox.setTag(room);
      newCheckBox.setOnCheckedChangeListener(enablingCheckedChangeListener);
      PBDisplayUtils.fixCheckboxMargins(newCheckBox, getBistroActivity());
      checkBoxes.add(newCheckBox);
      if (getBistroActivity().isTm()) {
        roomListLayout.addView(newCheckBox, layoutParams);
      } else {
        roomListLayout.addView(newCheckBox);
      }

    }

    // With all rooms on, room boxes that start checked (a full selection) are unchecked with the
    // flag muted, and the all-rooms box is locked as in its listener.
    if (allRoomsCheckBox.isChecked()) {
      checkedChangeEnabled = false;
      for (CheckBox checkBox : checkBoxes) {
        if (checkBox.isChecked()) {
          checkBox.setChecked(false);
        }
      }
      allRoomsCheckBox.setClickable(false);
      checkedChangeEnabled = true;
    } else if (!selectedRoomIds.isEmpty() && allRoomsCheckBox.isChecked()) {
      allRoomsCheckBox.setChecked(false);
      allRoomsCheckBox.setClickable(true);
    } else if (isAllRoomsSelected() && !allRoomsCheckBox.isChecked()) {
      allRoomsCheckBox.setChecked(true);
      allRoomsCheckBox.setClickable(false);
    }

    return view;
  }

  public final DefaultRoomAdapter createRoomAdapter() {
    DefaultRoomAdapter spinnerArrayAdapter;
    // Copied into a new list in getRooms() order so spinner positions still match checkBoxes.
    List<Room> rooms = new ArrayList<>(getApp().getRooms());
    if (getBistroActivity().isTm()) {
      spinnerArrayAdapter =
          new DefaultRoomAdapter(
              getActivity(), R.layout.spinner_tm_item, android.R.id.text1, rooms);
      spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_tm_settings_dropdown_item);
    } else {
      spinnerArrayAdapter = new DefaultRoomAdapter(getActivity(), R.layout.spinner_item, rooms);
      spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
    }
    return spinnerArrayAdapter;
  }

  private boolean isAllRoomsSelected() {
    // Empty or complete counts as all rooms; e.g. 4 rooms with 4 ids gives true, with 2 ids false.
    return selectedRoomIds.isEmpty() || getApp().getRooms().size() == selectedRoomIds.size();
  }
}
