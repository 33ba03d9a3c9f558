/*
 * Shows one ingredient group of an order item on the client display: its name, how many
 * ingredients are chosen, the allowed range, a green or red check, and a six-column grid of the
 * group's ingredients. When the view is created with an order item set, a background task loads
 * the groups. Its onGroupsLoaded callback stores them and calls refreshView, which picks the group
 * at the position field, updates the status views and either reuses or rebuilds the grid adapter.
 * setOrderItem and setPosition must be called before the view or a refresh needs them.
 */
package org.velterix.galmelor.fragments.clientdisplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.clientdisplay.ClientDisplayMultipleIngredientsRecyclerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;

public class ClientDisplayMultipleIngredientsFragment extends BistroFragment implements Constants, CustomizeOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener {

    @BindView(R.id.group_name)
    TextView groupName;
    @BindView(R.id.restrictions_label)
    TextView restrictionsLabel;
    @BindView(R.id.ingredient_count)
    TextView ingredientCount;
    @BindView(R.id.check_view)
    ImageView checkView;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    /**
     * Filled only by onGroupsLoaded. groupsItems is built from its key set, so the group order,
     * and so the group that position selects, follows HashMap iteration order.
     */
    public HashMap<IngredientGroupsItem, List<Ingredient>> ingredientGroupsMap;
    public List<IngredientGroupsItem> groupsItems;
    /**
     * Index into groupsItems of the group to show; refreshView does nothing while it lies outside
     * 0 to groupsItems.size() - 1.
     */
    public int position = 0;
    public OrderItem orderItem;

    public ClientDisplayMultipleIngredientsRecyclerAdapter adapter;

    /**
     * Both bounds are inclusive: with min 1 and max 3, counts 1 to 3 pass, while 0 or 4 fail.
     */
    private boolean isWithinIngredientLimits(IngredientGroupsItem groupItem) {
        int numberOfAddedIngredients = orderItem.getNumberOfAddedIngredients(groupItem, getBistroActivity());
        return (numberOfAddedIngredients >= groupItem.getMinIngredientsCount() && numberOfAddedIngredients <= groupItem.getMaxIngredientsCount());
    }

    private void updateGroupStatus(IngredientGroupsItem groupItem) {
        int numberOfAddedIngredients = orderItem.getNumberOfAddedIngredients(groupItem, getBistroActivity());
        ingredientCount.setText(String.format(Locale.getDefault(), "%d", numberOfAddedIngredients));
        if (groupItem.isIngroupedUnpushableGroup()) {
            restrictionsLabel.setVisibility(View.INVISIBLE);
        } else {
            restrictionsLabel.setVisibility(View.VISIBLE);
            // Fills the restrictions string with min and max; a max equal to 999999999 is shown as
            // the single character 0x221E instead of the number.
            restrictionsLabel.setText(getString(R.string.ingredients_ammount_restrictions, Integer.toString(groupItem.getMinIngredientsCount()), groupItem.getMaxIngredientsCount() == 999999999 ? Character.toString((char) 0x221E) : Integer.toString(groupItem.getMaxIngredientsCount())));
        }
        // Colour and check icon follow the same inclusive range test, so the count turns green
        // exactly when min <= count <= max.
        if (isWithinIngredientLimits(groupItem)) {
            ingredientCount.setTextColor(getResources().getColor(R.color.emenu_text_green));
            checkView.setImageResource(R.drawable.check_emenu_green);
        } else {
            ingredientCount.setTextColor(getResources().getColor(R.color.emenu_text_red));
            checkView.setImageResource(R.drawable.check_emenu_red);
        }
    }

    public final void showGroupIngredients(IngredientGroupsItem groupItem, int position) {
        // Reuses the current adapter only for the same group and a position inside its item count,
        // updating just that row and scrolling to it. A -1 position, a different group or no
        // adapter yet takes the rebuild branch.
        if (position > -1 && adapter != null && adapter.getGroupsItem() != null && adapter.getGroupsItem().equals(groupItem) && position < adapter.getItemCount()) {
            adapter.setOrderItem(orderItem);
            recycler.smoothScrollToPosition(position);
            adapter.notifyItemChanged(position);
        } else {
            adapter = new ClientDisplayMultipleIngredientsRecyclerAdapter(getBistroActivity(), groupItem, ingredientGroupsMap.get(groupItem), orderItem);
            GridLayoutManager llm = new GridLayoutManager(getBistroActivity(), 6);
            recycler.setLayoutManager(llm);
            recycler.setHasFixedSize(true);
            recycler.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_display_multiple_ingredients, container, false);
        // The retained instance keeps orderItem, position and the loaded groups on the same
        // fragment object across a configuration change.
        setRetainInstance(true);
        ButterKnife.bind(this, view);
        if(orderItem != null) {
            // Loading starts only here, so orderItem must be set before the view is created; the
            // task reports back through onGroupsLoaded.
            CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, null, orderItem.getItem(), orderItem.getMealSize());
            getThreadPoolExecutor().execute(task);

        }
        return view;
    }

    public void refreshView(int position) {
        // Guards against an unattached fragment, unbound views, groups not yet loaded and an
        // out-of-range position field. The argument only chooses the row passed on to
        // showGroupIngredients.
        if (isAdded() && recycler !=null && ingredientGroupsMap != null && groupsItems != null && groupsItems.size() > 0 && this.position > -1 && this.position < groupsItems.size()) {
            IngredientGroupsItem groupItem = groupsItems.get(this.position);
            updateGroupStatus(groupItem);
            if (!groupItem.isIngroupedUnpushableGroup()) {
                groupItem.getIngredientGroup().refresh();
            }
            groupName.setText(groupItem.getIngredientGroup().getName());
            showGroupIngredients(groupItem, position);
        }
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> groups, CartItem cartItem) {
        ingredientGroupsMap = groups;
        Set<IngredientGroupsItem> groupsItemsSet = ingredientGroupsMap.keySet();
        groupsItems = new ArrayList<>(groupsItemsSet);
        // Passing -1 makes showGroupIngredients rebuild the adapter for the newly loaded data
        // instead of updating one row.
        refreshView(-1);
    }
}
