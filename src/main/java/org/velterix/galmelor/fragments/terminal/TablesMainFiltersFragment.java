/*
 * Drives the filter panel of the tables screen. Outside edit mode it shows a list of main filters;
 * in edit mode it swaps the list for controls that reshape the activity's current table. The edit
 * flag and the current table both live in the TablesPopupActivity host. Each table handler
 * therefore asks the host to change the table, then rereads the table to refresh its own labels.
 * handleEditButton follows each flag change made here to keep visibility and labels in step, and
 * entering edit mode may first require a lock pattern.
 */
package org.velterix.galmelor.fragments.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Table;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.adapters.TablesMainFiltersAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;

/**
 * Fragment for {@link TablesPopupActivity} which contains list of main filters.
 */
public class TablesMainFiltersFragment extends MainFiltersFragment {

    /**
     * The filter list, visible only outside edit mode.
     */
    @BindView(R.id.list)
    protected ListView listView;
    @BindView(R.id.edit_button)
    protected LinearLayout editButton;
    /**
     * Shown only while editing with a current table.
     */
    @BindView(R.id.table_settings_container)
    protected LinearLayout tableSettingContainer;

    @BindView(R.id.scale_down)
    ImageView scaleDown;
    @BindView(R.id.scale_up)
    ImageView scaleUp;
    @BindView(R.id.table_square)
    ImageView tableSquare;
    @BindView(R.id.table_round)
    ImageView tableRound;
    @BindView(R.id.table_romb)
    ImageView tableRomb;
    @BindView(R.id.hide_button)
    Button hideButton;
    /**
     * Holds the end button and is visible exactly while in edit mode.
     */
    @BindView(R.id.end_layout)
    RelativeLayout endLayout;
    @BindView(R.id.end_button)
    Button endButton;
    @BindView(R.id.width_down)
    ImageView widthDown;
    @BindView(R.id.width_up)
    ImageView widthUp;
    @BindView(R.id.width)
    TextView width;
    /**
     * The height label and height layout are hidden together for round and romb tables.
     */
    @BindView(R.id.height_label)
    TextView heightLabel;
    @BindView(R.id.height_layout)
    RelativeLayout heightLayout;
    @BindView(R.id.height_down)
    ImageView heightDown;
    @BindView(R.id.height_up)
    ImageView heightUp;
    @BindView(R.id.height)
    TextView height;
    @BindView(R.id.chair_down)
    ImageView chairDown;
    @BindView(R.id.chair_up)
    ImageView chairUp;
    @BindView(R.id.chair)
    TextView chair;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The titles come from the listener, the same list that onFilterItemClick indexes by
        // position, so adapter rows and filter indexes line up.
        final TablesMainFiltersAdapter listAdapter = new TablesMainFiltersAdapter(getActivity(), getListener().getMainFiltersTitles());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(createItemClickListener());
        // The button's selected state mirrors the activity's edit flag, so a fragment rebuilt
        // while editing starts in edit mode.
        editButton.setSelected(getBistroActivity().isEdit());
        // Applies visibility and labels for the current flag before any click can arrive.
        handleEditButton();
        editButton.setOnClickListener(this::onEditClick);
        endButton.setOnClickListener(this::onEndClick);
        scaleDown.setOnClickListener(this::onScaleDownClick);
        scaleUp.setOnClickListener(this::onScaleUpClick);
        tableSquare.setOnClickListener(this::onSquareClick);
        tableRound.setOnClickListener(this::onRoundClick);
        tableRomb.setOnClickListener(this::onRombClick);
        hideButton.setOnClickListener(this::onHideClick);
        widthDown.setOnClickListener(this::onWidthDownClick);
        widthUp.setOnClickListener(this::onWidthUpClick);
        heightDown.setOnClickListener(this::onHeightDownClick);
        heightUp.setOnClickListener(this::onHeightUpClick);
        chairDown.setOnClickListener(this::onChairDownClick);
        chairUp.setOnClickListener(this::onChairUpClick);
		// swipeGestureListener is not declared in this class; list touches reach it as well as the
		// item click listener.
		listView.setOnTouchListener(swipeGestureListener);
    }

    @Override
    public String getGroupTitle() {
        return getString(R.string.tables_filters_group_title);
    }

    @Override
    public int getHeaderIconResId() {
        return R.drawable.ic_table;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tables_main_filters;
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        // Wraps onFilterItemClick so the list receives a plain OnItemClickListener.
        return (parent, view, position, id) -> onFilterItemClick(parent, view, position, id);
    }

    /**
     * Has no members of its own; the host's listener must implement it, because getListener casts
     * to it.
     */
    public interface OnTablesMainFiltersFragmentListener extends MainFiltersFragment.OnFilterDetailsFragmentListener {}

    @Override
    public TablesPopupActivity getBistroActivity() {
        // Narrows the host type; a host that is not a TablesPopupActivity fails here with a
        // ClassCastException.
        return (TablesPopupActivity) super.getBistroActivity();
    }

    @Override
    public OnTablesMainFiltersFragmentListener getListener() {
        // Same narrowing for the listener, with the same failure for a listener of another type.
        return (OnTablesMainFiltersFragmentListener) super.getListener();
    }
    
    public final void onFilterItemClick(AdapterView parent, View view, int position, long id) {
		// Read before onMainFilterSelected, so it holds the index that was selected before this
		// click.
		int prev = getListener().getSelectedMainFilter();
		onMainFilterSelected(position, getListener().getMainFiltersTitles().get(position));
		// getChildAt indexes visible child views, so the adapter position is offset by the first
		// visible position; a row that is not shown has no child view.
		View prevView = parent.getChildAt(prev - parent.getFirstVisiblePosition());
		// getChildAt returns null for an index outside the visible rows; for example, prev 2 with
		// first visible 5 gives -3, and then only the new row is marked.
		if (prevView != null) {
			prevView.findViewById(R.id.cell_body).setSelected(false);
			prevView.findViewById(R.id.icon_view).setVisibility(View.INVISIBLE);
		}
		// When the tapped row was already selected, prevView is this same view, and these lines
		// restore what the block above cleared.
		view.findViewById(R.id.cell_body).setSelected(true);
		view.findViewById(R.id.icon_view).setVisibility(View.VISIBLE);
	}

	public final void onEditClick(View view) {
		// Leaving edit mode never asks for a pattern. Entering asks only when
		// shouldAskForPermission requires it for updating a Table, and then the toggle waits for
		// the lock pattern screen's result.
		if (!getBistroActivity().isEdit() && shouldAskForPermission("update", "Table", getString(R.string.pattern_operation_edit_table))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_edit_table), null, "update", "Table", getString(R.string.pattern_operation_edit_table)), LockPatternActivity.class, this::onLockPatternResult);
        }
		else {
			toggleEdit();
        }
	}

	public final void onLockPatternResult(Intent data) {
        // The returned intent is not read; receiving the callback is enough to toggle.
        toggleEdit();
    }

	public final void toggleEdit() {
        // The flag is flipped first, because handleEditButton and refreshTables both read it.
        getBistroActivity().setEdit(!getBistroActivity().isEdit());
		editButton.setSelected(getBistroActivity().isEdit());
		handleEditButton();
        getBistroActivity().refreshTables();
    }

	public final void onScaleDownClick(View view) {
		getBistroActivity().scaleDown();
	}

	public final void onScaleUpClick(View view) {
		getBistroActivity().scaleUp();
	}

	public final void onSquareClick(View view) {
		getBistroActivity().typeSquare();
	}
	
	public final void onRoundClick(View view) {
		getBistroActivity().typeRound();
	}
	
	public final void onRombClick(View view) {
		getBistroActivity().typeRomb();
	}
	
	public final void onHideClick(View view) {
		// hideTable runs before the read, so the text reflects the new state: a hidden table
		// offers the show label.
		getBistroActivity().hideTable();
		// Without a current table the label stays as it was.
		if (getBistroActivity().getCurrentTable() != null) {
			hideButton.setText(getString(getBistroActivity().getCurrentTable().isHide() ? R.string.tables_settings_show : R.string.tables_settings_hide));
		}
	}
	
	public final void onWidthDownClick(View view) {
		// The width is reread from the table after the activity changes it, so the label shows the
		// stored value rather than a count kept here.
		getBistroActivity().sizeWidthDown();
        if (getBistroActivity().getCurrentTable() != null) {
			width.setText(String.valueOf(getBistroActivity().getCurrentTable().getWidth()));
		}
	}
	
	public final void onWidthUpClick(View view) {
		getBistroActivity().sizeWidthUp();
        if (getBistroActivity().getCurrentTable() != null) {
			width.setText(String.valueOf(getBistroActivity().getCurrentTable().getWidth()));
		}
	}
	
	public final void onHeightDownClick(View view) {
		// Same pattern as width: change in the activity first, then reread the height.
		getBistroActivity().sizeHeightDown();
        if (getBistroActivity().getCurrentTable() != null) {
			height.setText(String.valueOf(getBistroActivity().getCurrentTable().getHeight()));
		}
	}
	
	public final void onHeightUpClick(View view) {
		getBistroActivity().sizeHeightUp();
        if (getBistroActivity().getCurrentTable() != null) {
			height.setText(String.valueOf(getBistroActivity().getCurrentTable().getHeight()));
		}

    }

	public final void onChairDownClick(View view) {
		// Same pattern for chairs.
		getBistroActivity().chairDown();
        if (getBistroActivity().getCurrentTable() != null) {
			chair.setText(String.valueOf(getBistroActivity().getCurrentTable().getChairs()));
		}
	}
	
	public final void onChairUpClick(View view) {
		getBistroActivity().chairUp();
        if (getBistroActivity().getCurrentTable() != null) {
			chair.setText(String.valueOf(getBistroActivity().getCurrentTable().getChairs()));
		}
    }
	
	public final void onEndClick(View view) {
		// Unlike toggleEdit, this always ends edit mode and asks for no pattern.
		getBistroActivity().setEdit(false);
		editButton.setSelected(false);
		handleEditButton();
        getBistroActivity().refreshTables();
	}
	
    public void handleEditButton() {
		// The list and the end layout swap with the flag: editing hides the list and shows the end
		// layout.
		listView.setVisibility(getBistroActivity().isEdit() ? View.GONE : View.VISIBLE);
		// The settings container needs both the edit flag and a current table.
		tableSettingContainer.setVisibility(getBistroActivity().isEdit() && getBistroActivity().getCurrentTable() != null ? View.VISIBLE : View.GONE);
		endLayout.setVisibility(getBistroActivity().isEdit() ? View.VISIBLE : View.GONE);
		// With no current table, the labels and icons keep their previous values.
		if (getBistroActivity().getCurrentTable() != null) {
			// Height controls are hidden for round and romb tables.
			if (getBistroActivity().getCurrentTable().getTableType() == Table.TableType.round
					|| getBistroActivity().getCurrentTable().getTableType() == Table.TableType.romb) {
				heightLabel.setVisibility(View.GONE);
				heightLayout.setVisibility(View.GONE);
			} else {
				heightLabel.setVisibility(View.VISIBLE);
				heightLayout.setVisibility(View.VISIBLE);
			}
			// For example, a hidden square table shows the height controls and the show text.
			hideButton.setText(getString(getBistroActivity().getCurrentTable().isHide() ? R.string.tables_settings_show : R.string.tables_settings_hide));
			width.setText(String.valueOf(getBistroActivity().getCurrentTable().getWidth()));
			height.setText(String.valueOf(getBistroActivity().getCurrentTable().getHeight()));
			chair.setText(String.valueOf(getBistroActivity().getCurrentTable().getChairs()));
			updateTableTypeIcons();
		}
	    // hideMenu runs on every call, whatever the flag.
	    getBistroActivity().hideMenu();
	}
	
	/**
	 * Gives the current table's type the white icon and the other two types their normal icons.
	 */
	public final void updateTableTypeIcons() {
		if (getBistroActivity().getCurrentTable() != null) {
			switch (getBistroActivity().getCurrentTable().getTableType()) {
			case square:
				tableSquare.setImageResource(R.drawable.ic_table_type_square_white);
				tableRomb.setImageResource(R.drawable.ic_table_type_romb);
				tableRound.setImageResource(R.drawable.ic_table_type_round);
				break;
			case round:
				tableSquare.setImageResource(R.drawable.ic_table_type_square);
				tableRomb.setImageResource(R.drawable.ic_table_type_romb);
				tableRound.setImageResource(R.drawable.ic_table_type_round_white);
				break;
			case romb:
				tableSquare.setImageResource(R.drawable.ic_table_type_square);
				tableRomb.setImageResource(R.drawable.ic_table_type_romb_white);
				tableRound.setImageResource(R.drawable.ic_table_type_round);
				break;
			// Any other type leaves all three icons as they were.
			default:
				break;
			}
		}
	}
}
