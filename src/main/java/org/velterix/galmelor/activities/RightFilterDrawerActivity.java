package org.velterix.galmelor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galmelor.poslib.db.beans.Order;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.SecondaryFiltersAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.views.FiltersGroupButton;

import java.util.List;

/**
 * An order screen with a filter drawer at its right edge: the main filters (a MainFiltersFragment
 * opened from the main filters button), optional additional filters, and a list of secondary
 * filters. The selected main and secondary filters are kept per screen in the preferences
 * (keys "<screen>_selected_main_filter", "<screen>_selected_secondary_filter").
 * The screen's content is getContentResId(); getViewId(), when not 0, is a panel shown in the
 * drawer above the secondary filters.
 */
public abstract class RightFilterDrawerActivity extends BaseOrderActivity
        implements MainFiltersFragment.OnFilterDetailsFragmentListener, SecondaryFiltersAdapter.OnFiltersAdapterListener {

    public int selectedMainFilter;
    public int selectedMainFilterAdditional;
    public int selectedSecondaryFilter;
    public int pagesCount;
    public SecondaryFiltersAdapter secondaryFiltersAdapter;
    public ListView filtersListView;
    public FiltersGroupButton mainFiltersButton;
    public FiltersGroupButton additionalFiltersButton;
    public View buttonClose;
    public View buttonSettings;

    private DrawerLayout drawerLayout;
    private FrameLayout contentLayout;
    private FrameLayout rightTopCorner;
    private FrameLayout rightBottomCorner;
    private LinearLayout drawerPanel;
    private int mainFiltersContainerId;
    private int additionalFiltersContainerId;

    public abstract int getContentResId();

    public abstract int getMainFiltersIconResId();

    public abstract List<String> getMainFiltersTitles();

    public abstract MainFiltersFragment getMainFiltersFragmentInstance();

    public abstract List<String> getSecondaryFiltersTitles();

    public abstract int[] getSecondaryFiltersIcons();

    /** The selection changed: the screen reloads its content. */
    public abstract void onFiltersChanged();

    /** Layout of a panel shown in the drawer above the secondary filters; 0 for none. */
    public int getViewId() {
        return 0;
    }

    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    public boolean isSecondaryFiltersEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        selectedMainFilter = getPreferences().getInt(getClass().getSimpleName() + "_selected_main_filter", 0);
        selectedSecondaryFilter = getPreferences().getInt(getClass().getSimpleName() + "_selected_secondary_filter", 0);
        super.onCreate(savedInstanceState);
        setContentView(createDrawer());

        filtersListView = findViewById(R.id.filters_list);
        if (filtersListView == null) {
            filtersListView = new ListView(this);
            drawerPanel.addView(filtersListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (isSecondaryFiltersEnabled()) {
            setSecondaryFiltersAdapter(new SecondaryFiltersAdapter(this, getSecondaryFiltersTitles()));
            filtersListView.setOnItemClickListener((parent, view, position, id) -> onSecondaryFilterSelected(position));
        }

        MainFiltersFragment mainFilters = getMainFiltersFragmentInstance();
        if (mainFilters != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(mainFiltersContainerId, mainFilters).commitAllowingStateLoss();
        }
        MainFiltersFragment additionalFilters = getAdditionalFiltersFragmentInstance();
        if (additionalFilters != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(additionalFiltersContainerId, additionalFilters).commitAllowingStateLoss();
        } else if (additionalFilters == null) {
            additionalFiltersButton.setVisibility(View.GONE);
        }
        mainFiltersButton.setIcon(getMainFiltersIconResId());
        List<String> titles = getMainFiltersTitles();
        if (titles != null && selectedMainFilter >= 0 && selectedMainFilter < titles.size()) {
            mainFiltersButton.setTitle(titles.get(selectedMainFilter));
        }
        mainFiltersButton.setOnClickListener(v -> openMainFilter());
        buttonClose.setOnClickListener(v -> onCloseClicked());
        buttonSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        buttonSettings.setVisibility(View.GONE);
    }

    private View createDrawer() {
        drawerLayout = new DrawerLayout(this);
        // The content frame sits in a RelativeLayout: the kitchen's pickup board and the tables
        // screen change its RelativeLayout.LayoutParams (rules, margins).
        RelativeLayout content = new RelativeLayout(this);
        contentLayout = new FrameLayout(this);
        getLayoutInflater().inflate(getContentResId(), contentLayout, true);
        content.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout corners = new LinearLayout(this);
        corners.setOrientation(LinearLayout.VERTICAL);
        mainFiltersButton = createFiltersButton();
        corners.addView(mainFiltersButton);
        rightTopCorner = new FrameLayout(this);
        // the kitchen's white clock stands here: on the side menu's dark colour, also where the
        // pickup board hides that menu and the corner is over the page
        rightTopCorner.setBackgroundColor(0xFF263238);
        corners.addView(rightTopCorner);
        RelativeLayout.LayoutParams cornersParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cornersParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cornersParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        content.addView(corners, cornersParams);
        rightBottomCorner = new FrameLayout(this);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        content.addView(rightBottomCorner, bottomParams);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        drawerPanel = new LinearLayout(this);
        drawerPanel.setOrientation(LinearLayout.VERTICAL);
        drawerPanel.setBackgroundColor(0xFFFFFFFF);
        LinearLayout buttons = new LinearLayout(this);
        buttonClose = createButton(R.drawable.drawer_close, "Close");
        buttonSettings = createButton(R.drawable.button_settings, "Settings");
        buttons.addView(buttonClose);
        buttons.addView(buttonSettings);
        drawerPanel.addView(buttons);
        FrameLayout mainFiltersContainer = new FrameLayout(this);
        mainFiltersContainerId = View.generateViewId();
        mainFiltersContainer.setId(mainFiltersContainerId);
        drawerPanel.addView(mainFiltersContainer);
        additionalFiltersButton = createFiltersButton();
        drawerPanel.addView(additionalFiltersButton);
        FrameLayout additionalFiltersContainer = new FrameLayout(this);
        additionalFiltersContainerId = View.generateViewId();
        additionalFiltersContainer.setId(additionalFiltersContainerId);
        drawerPanel.addView(additionalFiltersContainer);
        if (getViewId() != 0) {
            getLayoutInflater().inflate(getViewId(), drawerPanel, true);
        }
        DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(
                (int) (320 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        drawerParams.gravity = Gravity.END;
        drawerLayout.addView(drawerPanel, drawerParams);
        return drawerLayout;
    }

    private FiltersGroupButton createFiltersButton() {
        FiltersGroupButton button = new FiltersGroupButton(this);
        button.setOrientation(LinearLayout.HORIZONTAL);
        // the title beside the icon, clear of the screen's edge
        button.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        ImageView icon = new ImageView(this);
        icon.setId(R.id.icon_view);
        TextView title = new TextView(this);
        title.setId(R.id.title_label);
        title.setPadding((int) (4 * getResources().getDisplayMetrics().density), 0, 0, 0);
        button.addView(icon);
        button.addView(title);
        return button;
    }

    private View createButton(int iconResId, String description) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconResId);
        button.setContentDescription(description);
        return button;
    }

    public View getContentView() {
        return contentLayout;
    }

    public FiltersGroupButton getMainFilterButton() {
        return mainFiltersButton;
    }

    public ListView getFiltersListView() {
        return filtersListView;
    }

    public SecondaryFiltersAdapter getSecondaryFiltersAdapter() {
        return secondaryFiltersAdapter;
    }

    public void setSecondaryFiltersAdapter(SecondaryFiltersAdapter adapter) {
        secondaryFiltersAdapter = adapter;
        filtersListView.setAdapter(adapter);
    }

    public void replaceRightTopCornerView(View view) {
        rightTopCorner.removeAllViews();
        rightTopCorner.addView(view);
    }

    public void replaceRightBottomCornerView(View view) {
        rightBottomCorner.removeAllViews();
        rightBottomCorner.addView(view);
    }

    public void openMainFilter() {
        drawerLayout.openDrawer(Gravity.END);
    }

    public void closeMainFilterDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    public boolean areMainFiltersOpened() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    /** Orders changed elsewhere: the screen reloads its content as for a new selection. */
    @Override
    public void reloadContent(String action, Order order) {
        onFiltersChanged();
    }

    /** The close button: leaves the screen. */
    public void onCloseClicked() {
        finish();
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    @Override
    public int getSelectedMainFilter() {
        return selectedMainFilter;
    }

    @Override
    public int getAdditionalMainFilter() {
        return selectedMainFilterAdditional;
    }

    public int getSelectedAdditionalFilter() {
        return selectedMainFilterAdditional;
    }

    @Override
    public int getSelectedSecondaryFilter() {
        return selectedSecondaryFilter;
    }

    public void setSelectedSecondaryFilter(int selectedSecondaryFilter) {
        this.selectedSecondaryFilter = selectedSecondaryFilter;
    }

    @Override
    public int getSecondaryFilterIconResId(int filterId) {
        int[] icons = getSecondaryFiltersIcons();
        return icons != null && filterId >= 0 && filterId < icons.length ? icons[filterId] : 0;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    @Override
    public void onMainFilterSelected(int position, String title) {
        selectedMainFilter = position;
        mainFiltersButton.setTitle(title);
        onFiltersChanged();
        closeMainFilterDrawer();
    }

    @Override
    public void onAdditionalFilterSelected(int position, String title) {
        selectedMainFilterAdditional = position;
        additionalFiltersButton.setTitle(title);
        onFiltersChanged();
        closeMainFilterDrawer();
    }

    public void onSecondaryFilterSelected(int position) {
        selectedSecondaryFilter = position;
        getPreferencesEditor().putInt(getClass().getSimpleName() + "_selected_secondary_filter", position).apply();
        if (secondaryFiltersAdapter != null) {
            secondaryFiltersAdapter.notifyDataSetChanged();
        }
        onFiltersChanged();
        closeMainFilterDrawer();
    }

    @Override
    public void onMainFiltersSwipedRight() {
        closeMainFilterDrawer();
    }
}
