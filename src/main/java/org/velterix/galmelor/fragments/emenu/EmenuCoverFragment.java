/*
 * Shows a full-screen cover image, with the configured cover colour as its background, and turns a
 * tap anywhere on it into entry to the emenu. On each tap it resolves the menus to offer. When
 * there is exactly one menu, it opens that menu's categories screen directly; otherwise it opens
 * the menu list. Any failure during the tap is logged and the cover stays shown.
 */
package org.velterix.galmelor.fragments.emenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

public class EmenuCoverFragment extends AbstractEmenuFragment {

    @BindView(R.id.background)
    ImageView background;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emenu_cover, container, false);
        ButterKnife.bind(this, view);

        // The cover image is loaded into the view, and the cover colour is then set as the view
        // background, so it shows behind the image.
        PBEmenuDisplayUtils.setCover(background, getApp());
        background.setBackgroundColor(PBLEmenuDisplayUtils.getCoverColor(getBistroActivity()));

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<Menu> menus;
                    // In simple access mode the menu ids come from the activity's current list;
                    // otherwise they come from the emenu list stored in preferences.
                    menus = Menu.getMenusByIds(getBistroActivity().isSimpleAccess() ?
                            getBistroActivity().getCurrentMenuList() :
                            PBLPreferencesUtils.getEmenuMenusList(), getApp());
                    // With a single menu, skip the menu list and open its categories directly
                    if (menus.size() == 1) {
                        EmenuCategoriesFragment fragmentManager = new EmenuCategoriesFragment();
                        Bundle bundle = new Bundle();
                        // The single menu is passed as a serializable argument, together with a
                        // flag that marks the one-menu case.
                        bundle.putSerializable("bundle_current_menu_fragment", menus.get(0));
                        bundle.putBoolean("bundle_one_menu", true);
                        fragmentManager.setArguments(bundle);
                        getBistroActivity().injectEmenuFragment(fragmentManager, true);
                    } else {
                        getBistroActivity().injectEmenuFragment(new EmenuMenuFragment(), true);
                    }

                } catch (Exception e) {
                    // Any exception from the lookup or the fragment injection is only logged, so
                    // the tap has no further effect.
                    Log.e("OrderApp", e.toString(), e);
                }
            }
        });

        return view;
    }

    @Override
    public int getRadioButtonId() {
        return R.id.menu;
    }
}
