/*
 * Filter panel for previous orders that shows the main filter list and a row of source checkboxes
 * led by an all-sources box. The selection lives in the host OpenOrdersActivity's selected-sources
 * set: each checkbox change edits that set and writes it to preferences, and closing the view
 * tells the activity that the filters changed. The all box stands for every source: when it turns
 * on, it unchecks the single boxes, fills the set with allSources and stays unclickable until a
 * single box is checked. checkSyncEnabled stops the two listeners from triggering each other while
 * one of them sets boxes in code.
 */
package org.velterix.galmelor.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.adapters.PreviousOrdersMainFiltersAdapter;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class PreviousOrdersMainFilterFragment extends MainFiltersFragment
    implements
        PreviousOrdersMainFiltersAdapter.OnPreviousOrdersMainFiltersAdapterListener {

    /**
     * Filled by the ButterKnife.bind call in the base onCreateView; these views sit in the child
     * layout that call adds.
     */
    @BindView(R.id.list) ListView listView;
    @BindView(R.id.sources_layout) LinearLayout sourcesLayout;
    @BindView(R.id.checkbox_all_sources) CheckBox allSourcesCheckBox;

    public PreviousOrdersMainFiltersAdapter mainFiltersAdapter;
    public List<CheckBox> sourceCheckBoxes = new ArrayList<>();
    /**
     * Checkbox order follows insertion order and duplicates collapse; boxes are built from
     * whatever the set holds when onViewCreated runs.
     */
    public LinkedHashSet<PushableAbstractBean.Source> allSources = new LinkedHashSet<>();
    // Disabled while checkboxes are toggled programmatically, so the listeners don't fight each other
    public boolean checkSyncEnabled = true;

    public LinkedHashSet<PushableAbstractBean.Source> getAllSources() {
        return this.allSources;
    }

    @Override
    public String getGroupTitle() {
        return getString(R.string.previous_orders_filters_group_title);
    }

    @Override
    public int getHeaderIconResId() {
        return R.drawable.ic_user;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_open_orders_main_filters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the boxes of the destroyed view so a recreated view doesn't keep them alongside
        // its new ones.
        this.sourceCheckBoxes.clear();
        getBistroActivity().onFiltersChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mainFiltersAdapter = new PreviousOrdersMainFiltersAdapter(getActivity(),
                getListener().getMainFiltersTitles());
        this.listView.setAdapter(this.mainFiltersAdapter);
        this.listView.setOnItemClickListener(this.mainFilterClickListener);
        // The box is unchecked before its listener is attached, so this reset doesn't touch the
        // selected set.
        allSourcesCheckBox.setChecked(false);
        this.allSourcesCheckBox.setOnCheckedChangeListener(this.allSourcesCheckedListener);
        PBDisplayUtils.fixCheckboxMargins(this.allSourcesCheckBox, getBistroActivity());
        buildSourceCheckBoxes();
    }

    @Override
    public OpenOrdersActivity getBistroActivity() {
        return (OpenOrdersActivity) super.getBistroActivity();
    }

    public AdapterView.OnItemClickListener mainFilterClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title is fetched again from the listener by position, matching the list the
            // adapter was built from.
            onMainFilterSelected(
                    position, getListener().getMainFiltersTitles().get(position));
            mainFiltersAdapter.notifyDataSetChanged();
        }
    };

    public CompoundButton.OnCheckedChangeListener allSourcesCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                checkSyncEnabled = false;
                // Single boxes are unchecked only when some source is selected; their listener
                // then sees the all box already checked and leaves the set unchanged.
                if (!getBistroActivity().getSelectedSources().isEmpty() && isChecked) {
                    for (CheckBox sourceCheckBox : sourceCheckBoxes) {
                        if (sourceCheckBox.isChecked()) {
                            sourceCheckBox.setChecked(false);
                        }
                    }
                }
                if (isChecked) {
                    // Made unclickable so the user can't turn the all box off directly;
                    // onSourceCheckedChanged makes it clickable again.
                    allSourcesCheckBox.setClickable(false);
                    getBistroActivity().getSelectedSources().clear();
                    // Example: with allSources {A, B, C} and a selection of {B}, the set becomes
                    // {A, B, C}.
                    getBistroActivity().getSelectedSources().addAll(allSources);
                    PBLPreferencesUtils.putSelectedSourcesInOpenOrdersSet(
                            getBistroActivity().getSelectedSources());
                }
                // An uncheck does nothing here beyond setting the flag; onSourceCheckedChanged
                // manages the set in that case.
                checkSyncEnabled = true;
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }
    };

    public final void buildSourceCheckBoxes() {
        for (PushableAbstractBean.Source source : this.allSources) {
            CheckBox checkBox = new CheckBox(getBistroActivity());
            if (getBistroActivity().getSelectedSources().contains(source)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setText(PBLStringUtils.getSourceString(source, getBistroActivity()));
            checkBox.setTextColor(getResources().getColor(R.color.white));
            checkBox.setButtonDrawable(R.drawable.checkbox_open_orders_source);
            // Padding is in raw pixels, not dp.
            checkBox.setPadding(15, 0, 0, 0);
            // The tag carries the source so onSourceCheckedChanged can read it back from the
            // button.
            checkBox.setTag(source);
            checkBox.setOnCheckedChangeListener((checkedBox,
                    isChecked) -> onSourceCheckedChanged(checkedBox, isChecked));
            PBDisplayUtils.fixCheckboxMargins(checkBox, getBistroActivity());
            this.sourceCheckBoxes.add(checkBox);
            this.sourcesLayout.addView(checkBox);
        }
        if (allSourcesCheckBox.isChecked()) {
            this.checkSyncEnabled = false;
            for (CheckBox sourceCheckBox : sourceCheckBoxes) {
                if (sourceCheckBox.isChecked()) {
                    sourceCheckBox.setChecked(false);
                }
            }
            this.allSourcesCheckBox.setClickable(false);
            this.checkSyncEnabled = true;
        } else if (!getBistroActivity().getSelectedSources().isEmpty()
                && allSourcesCheckBox.isChecked()) {
            allSourcesCheckBox.setChecked(false);
            allSourcesCheckBox.setClickable(true);
        } else if (allSourcesSelected() && !allSourcesCheckBox.isChecked()) {
            allSourcesCheckBox.setChecked(true);
            allSourcesCheckBox.setClickable(false);
        }
    }

    public final boolean allSourcesSelected() {
        // Compares counts only, so it assumes the selected set holds nothing outside allSources;
        // two empty sets also count as all selected.
        return this.allSources.size() == getBistroActivity().getSelectedSources().size();
    }

    public final void onSourceCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!allSourcesCheckBox.isClickable())
            allSourcesCheckBox.setClickable(true);
        PushableAbstractBean.Source filterValue = (PushableAbstractBean.Source) button.getTag();
        button.setClickable(true);
        if (isChecked) {
            // A full set stands for the all box, so the first single pick replaces it: with all of
            // {A, B, C} selected, checking B leaves {B}.
            if (allSourcesSelected()) {
                getBistroActivity().getSelectedSources().clear();
            }
            getBistroActivity().getSelectedSources().add(filterValue);
        } else {
            // While the all box is checked, the set stands for all sources, so unchecking a single
            // box leaves the set unchanged.
            if (!this.allSourcesCheckBox.isChecked())
                getBistroActivity().getSelectedSources().remove(filterValue);
        }
        // Any single pick turns the all box off; that listener's uncheck path only sets the flag.
        if (this.checkSyncEnabled && getBistroActivity().getSelectedSources().size() > 0
                && allSourcesCheckBox.isChecked()) {
            this.allSourcesCheckBox.setChecked(false);
        } else {
            // An empty set, or one as large as allSources, switches back to the all box. Example:
            // unchecking B from {B} leaves {}, so the all box is checked and its listener refills
            // the set with every source.
            if (this.checkSyncEnabled && (allSourcesSelected() || getBistroActivity().getSelectedSources().isEmpty())) {
                if (!allSourcesCheckBox.isChecked()) {
                    allSourcesCheckBox.setChecked(true);
                }
            }
        }
        try {
            // The set is written after every change; if the write fails, the error is logged and
            // the in-memory set is kept.
            PBLPreferencesUtils.putSelectedSourcesInOpenOrdersSet(
                    getBistroActivity().getSelectedSources());
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }
}
