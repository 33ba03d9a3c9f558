/*
 * Settings screen where the user picks a menu layout style, the menu shown for ordering and, when
 * the layout has that control, a menu size factor. Radio-row clicks store a numeric layout code
 * and swap a preview image, and onCreateView reads that code back to check the matching row. The
 * menu spinner writes its choice to the app object and to preferences right away. onCreate
 * remembers the menu active on entry so that onDestroyView can persist the menu and broadcast a
 * reload only when it changed. The size spinner stores the chosen factor as a double.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.ChangeMenuAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnRadioButtonClickListener;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.RadioRowsGroup;

public class ChangeMenuFragment extends AbstractSettingsFragment implements Constants, OnRadioButtonClickListener {
    public static final String TAG = "ChangeMenuFragment";

    @BindView(R.id.group_change_menu)    RadioRowsGroup changeMenuGroup;
    @BindView(R.id.menu_preview_image)   ImageView      menuPreviewImage;
    @BindView(R.id.change_menu)          Spinner        changeMenuSpinner;
    @BindView(R.id.menu_size) @Nullable  Spinner        menuSizeSpinner;

    /**
     * Built in onCreateView over PBLDbUtils.getMenus(). menuListener reads the chosen item from it
     * by position.
     */
    public ChangeMenuAdapter menuAdapter;
    /**
     * Menu active when the fragment was created. onDestroyView compares it with the app's current
     * menu to detect a change. It stays null if the lookup in onCreate fails.
     */
    public Menu menu;

    /**
     * Size factors shown by the size spinner. Each is parsed with Double.valueOf both when stored
     * and when matched against the saved size, so every entry must be a numeric string.
     */
    public String[] menuSizes = new String[]{"0.6", "0.8", "1.0", "1.2", "1.4"};

    public AdapterView.OnItemSelectedListener menuSizeListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos indexes menuSizes directly because the spinner's adapter is built from that same
            // array; for example, position 3 stores 1.2.
            PBLPreferencesUtils.putMenuSize(Double.valueOf(menuSizes[pos]));
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public AdapterView.OnItemSelectedListener menuListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Menu m = menuAdapter.getItem(pos);
            // The changed flag and the current menu are set on the app before the null check, so a
            // null item still replaces the app's current menu.
            getApp().setMenuChanged(true);
            getApp().setCurrentMenu(m);

            if (m != null) {
                // The default menu is kept as an absent preference rather than as its id, so
                // choosing it clears the stored value.
                if (m.isDefault()) {
                    PBLPreferencesUtils.clearMenu();
                } else {
                    PBLPreferencesUtils.putMenu(m.getId());
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void attachMenuListener() {
        changeMenuSpinner.setOnItemSelectedListener(menuListener);
    }

    /**
     * Maps the clicked radio row to a layout code (0 to 7, or 9) and a preview image. The codes
     * must match the switch in onCreateView that restores the checked row. A view id outside the
     * known rows leaves the preview unchanged and stores 0.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        int selectedMenu = 0;

        switch (viewId) {

            case R.id.menu_category:
                menuPreviewImage.setImageResource(R.drawable.menu_categories);
                break;

            case R.id.menu_alphabetical:
                menuPreviewImage.setImageResource(R.drawable.menu_alphabetical);
                selectedMenu = 1;
                break;

            case R.id.menu_tiles:
                menuPreviewImage.setImageResource(R.drawable.menu_tiles);
                selectedMenu = 2;
                break;

            case R.id.menu_small_categories:
                menuPreviewImage.setImageResource(R.drawable.menu_small_categories);
                selectedMenu = 3;
                break;

            case R.id.menu_big_categories:
                menuPreviewImage.setImageResource(R.drawable.menu_big_categories);
                selectedMenu = 4;
                break;

            case R.id.menu_tiles_with_text:
                menuPreviewImage.setImageResource(R.drawable.menu_text_and_tiles);
                selectedMenu = 5;
                break;

            case R.id.menu_categories_to_items:
                menuPreviewImage.setImageResource(R.drawable.menu_categories_to_items);
                selectedMenu = 6;
                break;

            case R.id.menu_items_with_sizes:
                menuPreviewImage.setImageResource(R.drawable.menu_items_with_sizes);
                selectedMenu = 7;
                break;

            case R.id.menu_image_categories_and_items:
                menuPreviewImage.setImageResource(R.drawable.menu_image_categories_and_items);
                selectedMenu = 9;
                break;

            default:
                break;

        }

        PBLPreferencesUtils.putCurrentMenuFragment(selectedMenu);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Failure here is only logged and leaves menu null, which turns off the persist step in
        // onDestroyView.
        try {
            menu = getApp().getCurrentMenu();
        } catch (Exception e) {
            Log.e(TAG, "error retrieving menu", e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // isTm selects between two layout variants. menuSizeSpinner may be absent from the
        // inflated one, hence its null check below.
        View row = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_tm_settings_change_menu : R.layout.fragment_settings_change_menu, container, false);

        ButterKnife.bind(this, row);

        // Defaults to 0, the category layout, when no code has been stored.
        int currentMenu = PBLPreferencesUtils.getCurrentMenuFragment(0);

        // Radio buttons may sit directly in the group or one level down inside a nested ViewGroup.
        // Only these two depths get their margins adjusted.
        for (int i = 0; i < changeMenuGroup.getChildCount(); i++) {

            if (changeMenuGroup.getChildAt(i) instanceof RadioButton) {
                PBDisplayUtils.fixCheckboxMargins((RadioButton) changeMenuGroup.getChildAt(i), getActivity());
            } else if (changeMenuGroup.getChildAt(i) instanceof ViewGroup) {
                for (int y = 0; y < ((ViewGroup) changeMenuGroup.getChildAt(i)).getChildCount(); y++) {
                    if (((ViewGroup) changeMenuGroup.getChildAt(i)).getChildAt(y) instanceof RadioButton) {
                        PBDisplayUtils.fixCheckboxMargins((RadioButton) ((ViewGroup) changeMenuGroup.getChildAt(i)).getChildAt(y), getActivity());
                    }
                }
            }

        }

        changeMenuGroup.setOnRadioButtonClickListener(this);

        // Restores the checked row and preview from the stored code. An unknown code checks the
        // category row but keeps the layout's own preview image.
        switch (currentMenu) {
            case 0:
                menuPreviewImage.setImageResource(R.drawable.menu_categories);
                changeMenuGroup.check(R.id.menu_category);
                break;
            case 1:
                menuPreviewImage.setImageResource(R.drawable.menu_alphabetical);
                changeMenuGroup.check(R.id.menu_alphabetical);
                break;
            case 2:
                menuPreviewImage.setImageResource(R.drawable.menu_tiles);
                changeMenuGroup.check(R.id.menu_tiles);
                break;
            case 3:
                menuPreviewImage.setImageResource(R.drawable.menu_small_categories);
                changeMenuGroup.check(R.id.menu_small_categories);
                break;
            case 4:
                menuPreviewImage.setImageResource(R.drawable.menu_big_categories);
                changeMenuGroup.check(R.id.menu_big_categories);
                break;
            case 5:
                menuPreviewImage.setImageResource(R.drawable.menu_text_and_tiles);
                changeMenuGroup.check(R.id.menu_tiles_with_text);
                break;
            case 6:
                menuPreviewImage.setImageResource(R.drawable.menu_categories_to_items);
                changeMenuGroup.check(R.id.menu_categories_to_items);
                break;
            case 7:
                menuPreviewImage.setImageResource(R.drawable.menu_items_with_sizes);
                changeMenuGroup.check(R.id.menu_items_with_sizes);
                break;
            case 9:
                menuPreviewImage.setImageResource(R.drawable.menu_image_categories_and_items);
                changeMenuGroup.check(R.id.menu_image_categories_and_items);
                break;
            default:
                changeMenuGroup.check(R.id.menu_category);
                break;
        }

        List<Menu> menuList = PBLDbUtils.getMenus();
        int selectedMenu = 0;

        int i = 0;
        // Finds the position of the entry menu using equals. i ends at menuList.size() when
        // nothing matches, e.g. 3 for a three-item list, and the next step turns that into 0.
        for (Menu m : menuList) {
            if (m.equals(menu))
                break;
            i++;
        }
        // fall back to the first entry when the current menu is not in the list
        selectedMenu = i < menuList.size() ? i : 0;

        menuAdapter = new ChangeMenuAdapter(getBistroActivity(), android.R.id.text1, menuList, getBistroActivity().isTm());
        menuAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        changeMenuSpinner.setAdapter(menuAdapter);
        changeMenuSpinner.setSelection(selectedMenu);
        // The menu listener is attached in a posted runnable after setSelection, which defers it
        // to a later turn of the main thread's queue, after the selection restored here has been
        // set.
        changeMenuSpinner.post(() -> attachMenuListener());

        if (menuSizeSpinner != null) {

            ArrayAdapter adapter = new ArrayAdapter<>(
                    getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, menuSizes);

            adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

            // 1.0 is used when no size is stored.
            double size = PBLPreferencesUtils.getMenuSize(1.0);

            menuSizeSpinner.setAdapter(adapter);

            // If the stored size equals none of the entries, no selection is made and the spinner
            // stays on its first entry, 0.6.
            for (int y = 0; y < menuSizes.length; y++) {
                if (Double.valueOf(menuSizes[y]) == size) {
                    menuSizeSpinner.setSelection(y);
                    break;
                }
            }
            menuSizeSpinner.setOnItemSelectedListener(menuSizeListener);
        }

        return row;
    }

    /**
     * Persists the menu and asks the activity to reload categories and items only when the app's
     * current menu differs from the one captured in onCreate. All of this runs before
     * super.onDestroyView.
     */
    @Override
    public void onDestroyView() {

        Menu m = null;

        try {
            m = getApp().getCurrentMenu();
        } catch (Exception e) {
            Log.e(TAG, "error retrieving menu", e);
        }

        if (menu != null && !menu.equals(m)) {
            // setup menu
            try {
                // Reads getCurrentMenu again rather than reusing m. Any exception while persisting
                // or broadcasting is logged, and the view is still destroyed.
                Preferences.getPreferences()
                        .setMenu(getApp().getCurrentMenu())
                        .persist();

                Intent intent = new Intent();
                intent.setAction("action_reload_categories_and_items");
                getBistroActivity().sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        super.onDestroyView();
    }

}
