/*
 * Shows the current location's name, description and background above a grid of menus, and opens a
 * categories screen for the menu that is tapped. onCreateView inflates and binds the layout,
 * styles the texts with the e-menu display helpers, and builds the MenuAdapter. It then sizes the
 * grid: calculateColumnCount picks a column count from screen density, width and orientation, and
 * that same count sets the vertical spacing. The adapter is kept in a public field because
 * itemClickListener looks up the tapped menu in it by position.
 */
package org.velterix.galmelor.fragments.emenu;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.io.Serializable;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.MenuAdapter;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

public class EmenuMenuFragment extends AbstractEmenuFragment {
    @BindView(R.id.menu_container)
    GridView         gridMenus;
    @BindView(R.id.localization_name)
    TextView         textLocalizationName;
    @BindView(R.id.localization_about)
    TextView         descriptionTextView;
    @BindView(R.id.background_image)
    ImageView        background;
    /**
     * Assigned on both the normal and the fallback path of onCreateView, so it is never null once
     * the view exists; itemClickListener reads menus from it by grid position.
     */
    public MenuAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emenu_main, container, false);
        // Binding must come before any use of the annotated view fields below, which stay null
        // until then.
        ButterKnife.bind(this, rootView);

        PBEmenuDisplayUtils.setBackgroundIcon(this.background, getApp());
        this.textLocalizationName.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
        this.textLocalizationName.setText(getApp().getCurrentLocation().getName());
        this.textLocalizationName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
        this.textLocalizationName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));
        // Without a description, the view keeps whatever text the layout gives it.
        if (getApp().getCurrentLocation().getDescription() != null) {
            this.descriptionTextView.setText(getApp().getCurrentLocation().getDescription());
        }
        this.descriptionTextView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.description));
        this.descriptionTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.description));
        // In simple-access mode the menu ids come from the activity's current list, otherwise from
        // the stored e-menu preference, and they are resolved to Menu objects. Any exception on
        // that path, from either source or from the lookup, is logged and falls back to every menu
        // in the database, so the grid still gets an adapter.
        try {
            List<String> menuList = getBistroActivity().isSimpleAccess() ? getBistroActivity().getCurrentMenuList()
                    : PBLPreferencesUtils.getEmenuMenusList();

            this.menuAdapter = new MenuAdapter(getBistroActivity(), 0, Menu.getMenusByIds(menuList, getApp()));
        } catch (Exception ex) {
            this.menuAdapter = new MenuAdapter(getBistroActivity(), 0, PBLDbUtils.getMenus());
            Log.e("GalmeLor", ex.toString(), ex);
        }

        // The adapter is attached first because its item count caps the column count computed
        // next.
        this.gridMenus.setAdapter(this.menuAdapter);
        int columns = calculateColumnCount(getBistroActivity(), this.menuAdapter.getCount());
        this.gridMenus.setNumColumns(columns);
        this.gridMenus.setOnItemClickListener(this.itemClickListener);

        // Spacing is the display width minus the scroll-bar dimension, split across the columns,
        // minus one cell's width. Example: a 1200 px display, a 40 px scroll bar, 2 columns and a
        // 400 px cell give 1160 / 2 - 400 = 180 px in portrait, and half of that, 90 px, in
        // landscape. columns is at least 1 here, so the division is never by zero.
        Point displayPoint = new Point();
        getBistroActivity().getWindowManager().getDefaultDisplay().getSize(displayPoint);
        int sizeOfScrollBar = (int) getResources().getDimension(R.dimen.emenu_scroll_menu);
        int widthWithoutSizeOfScrollBar = displayPoint.x - sizeOfScrollBar;
        int sizeOfOneCellMenu = (int) getResources().getDimension(R.dimen.emenu_cell);

        if (PBLDisplayUtils.isPortrait(getBistroActivity())) {
            this.gridMenus.setVerticalSpacing(widthWithoutSizeOfScrollBar / columns - sizeOfOneCellMenu);
        } else {
            this.gridMenus.setVerticalSpacing((widthWithoutSizeOfScrollBar / columns - sizeOfOneCellMenu) / 2);
        }

        return rootView;
    }

    /**
     * Portrait always gives 2 columns before capping. In landscape, a density of at least 170 dpi
     * or a width of at least 1200 dp gives 4 columns above 1200 dp, 3 from 950 dp up, and
     * otherwise keeps 2. A lower density with a width under 1200 dp gives 3. A positive maxColumns
     * then caps the result, and 0 leaves it unchanged. Example: landscape at 240 dpi and 1280 dp
     * wide gives 4, cut to 3 when only 3 menus exist.
     */
    public final int calculateColumnCount(Context context, int maxColumns) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        // The width in dp is truncated to an int, so 950.9 dp compares as 950.
        int widthDp = (int) PBLDisplayUtils.convertPixelsToDp(displayMetrics.widthPixels, context);
        int columns = 2;
        if (!PBLDisplayUtils.isPortrait(context)) {
            if (dpi >= 170 || widthDp >= 1200) {

                if ((dpi < 170 && widthDp > 1800) || widthDp > 1200) {
                    columns = 4;
                } else {
                    if (widthDp > 950) {
                        columns = 3;
                    } else if (widthDp >= 950) {
                        columns = 3;
                    }
                }
            } else {
                columns = 3;
            }
        }
        if (maxColumns > 0) {
            if (maxColumns < columns) {
                columns = maxColumns;
            }
        }
        return columns;
    }

    @Override
    public int getRadioButtonId() {
        return R.id.menu;
    }

    /**
     * The Menu at the tapped adapter position is put into a new EmenuCategoriesFragment's
     * arguments under "bundle_current_menu_fragment", and that fragment is passed to the
     * activity's injectEmenuFragment with false. The cast requires adapter items to be
     * Serializable; any other item throws ClassCastException.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                                          @Override
                                                          public void onItemClick(AdapterView<?> parent, View view,
                                                                  int position, long id) {
                                                              Fragment fragment = new EmenuCategoriesFragment();
                                                              Bundle bundle = new Bundle();
                                                              bundle.putSerializable("bundle_current_menu_fragment",
                                                                      (Serializable) EmenuMenuFragment.this.menuAdapter.getItem(position));

                                                              fragment.setArguments(bundle);
                                                              EmenuMenuFragment.this.getBistroActivity().injectEmenuFragment(
                                                                      fragment, false);
                                                          }
                                                      };

}
