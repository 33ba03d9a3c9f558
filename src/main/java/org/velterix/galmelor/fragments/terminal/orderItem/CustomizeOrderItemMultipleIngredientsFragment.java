/*
 * Shows the ingredients of one ingredient group as a grid inside the multiple-ingredients popup.
 * onCreate reads a GroupContainer from the arguments and builds the adapter with the group, its
 * ingredients and the popup's order item. onCreateView picks the column count and spacing and
 * attaches that adapter. The host activity must be ItemMultipleIngredientsPopupActivity.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.adapters.clientdisplay.GridSpacingItemDecoration;
import org.velterix.galmelor.adapters.itemmenu.MultipleIngredientsRecyclerAdapter;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.helpers.GroupContainer;

public class CustomizeOrderItemMultipleIngredientsFragment extends CustomizeOrderItemTabFragment{

    @BindView(R.id.recycler)
    RecyclerView recycler;

    public MultipleIngredientsRecyclerAdapter ingredientsAdapter;

    public final ItemMultipleIngredientsPopupActivity getPopupActivity() {
        // A host of any other type makes this cast throw ClassCastException.
        return (ItemMultipleIngredientsPopupActivity) super.getActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GroupContainer container = (GroupContainer) this.getArguments().getSerializable("bundle_object");
        // With no container the adapter stays null and the grid shows no cells.
        if (container != null) {
            List<Ingredient> ingredientList = container.getIngredients();
            IngredientGroupsItem groupsItem = container.getGroupsItem();
            this.ingredientsAdapter = new MultipleIngredientsRecyclerAdapter(getPopupActivity(), groupsItem,ingredientList,getPopupActivity().getOrderItem());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_order_item_multiple_ingredients, container, false);
        ButterKnife.bind(this, view);
        int column = PBDisplayUtils.calculateNumberOfColumnsInMultipleIngredients(getPopupActivity());
        // In tm mode the grid is fixed at three columns with no spacing decoration; otherwise the
        // computed count is used.
        if (getPopupActivity().isTm())
        {
            column = 3;
        }
        else
        {
            // GridLayoutManager needs a span count of at least 1, so a computed 0, as on a very
            // narrow screen, becomes one column.
            if (column == 0) { column = 1; }
            recycler.addItemDecoration(new GridSpacingItemDecoration(PBDisplayUtils.calculateSpacingOfColumnsInMultipleIngredients(getPopupActivity(), column)));
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(getPopupActivity(), column);
        recycler.setLayoutManager(layoutManager);
        // Fixed size is claimed only outside tm mode, where the RecyclerView can skip relayout
        // when the adapter content changes.
        recycler.setHasFixedSize(!getPopupActivity().isTm());
        recycler.setAdapter(ingredientsAdapter);

        return view;
    }

    public void refresh(int position){

        // Redraws only the cell at that adapter position rather than the whole grid.
        ingredientsAdapter.notifyItemChanged(position);
    }
}
