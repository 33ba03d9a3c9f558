/*
 * Shows an order item's ingredient groups in an expandable list and sends child taps to a shared
 * ingredient-click helper. onCreate builds the adapter, and onCreateView attaches it to the bound
 * list. onViewCreated shows a progress view and runs a background task for the item and meal size.
 * The task calls back onGroupsLoaded, which fills the parallel groups and ingredientLists,
 * refreshes the adapter and sets each group's expansion. The adapter reads the data back through
 * getGroups and getIngredients(int).
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.adapters.CustomizeOrderItemIngredientsAdapter;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.utils.PBItemDetailsUtils;

public class CustomizeOrderItemIngredientsFragment extends CustomizeOrderItemTabFragment implements
        CustomizeOrderItemIngredientsAdapter.OnCustomizeOrderItemIngredientsAdapterListener,
        CustomizeOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener{

    @BindView(R.id.list_view)
    ExpandableListView listView;

    @BindView(R.id.progress_view)
    ImageView progressView;

    /**
     * Entry i holds the ingredients of the group at index i in groups; onGroupsLoaded fills both
     * from one map so the positions line up.
     */
    public List ingredientLists;
    public ArrayList groups;
    public CustomizeOrderItemIngredientsAdapter ingredientsAdapter;
    public static CustomizeOrderItemIngredientsFragment instance;

    /**
     * The group and child positions index straight into groups and ingredientLists, so a tap
     * before onGroupsLoaded has filled them would find no entry.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // Written as a negation so that a NaN quantity is also rejected; returning true marks
            // the tap as handled and nothing changes. Example: quantity 0.0 gives 0.0>0.0 false,
            // so the tap is ignored.
            if(!(getOrderItem().getQuantity()>0.0))
            {
                return true;
            }

            Ingredient ingredient = (Ingredient) ((List) ingredientLists.get(groupPosition)).get(childPosition);
            IngredientGroupsItem groupsItem = (IngredientGroupsItem) groups.get(groupPosition);
            OrderItem orderItem = getOrderItem();
            Order order = getCurrentOrder();
            GalmelorApplication application = getApp();
            // Stays null unless the host is the customize popup, so the helper gets either that
            // activity or null beside the plain host activity.
            CustomizeOrderItemPopupActivity popupActivity = null;
            if(getBistroActivity() instanceof CustomizeOrderItemPopupActivity)
                popupActivity = (CustomizeOrderItemPopupActivity) getBistroActivity();
            // The helper's boolean is returned as this listener's "handled" result.
            return PBItemDetailsUtils.onChildIngredientClick(order,orderItem,ingredient,groupsItem,application,popupActivity, ingredientsAdapter,getBistroActivity());
        }
    };

    @Override
    public void setChange(boolean change)
    {
        getBistroActivity().setChange(change);
    }

    @Override
    public void updatePriceLabel()
    {
        getBistroActivity().updatePriceLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.groups = new ArrayList<>();
        this.ingredientLists = new ArrayList<>();
        // Created before any view exists so onCreateView can attach it; it shows nothing until
        // onGroupsLoaded fills the lists it reads.
        this.ingredientsAdapter = new CustomizeOrderItemIngredientsAdapter(getBistroActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_order_item_ingredients, container, false);
        ButterKnife.bind(this, view);
        initializeProgressLayout(view);
        this.listView.setAdapter(ingredientsAdapter);
        this.listView.setOnChildClickListener(childClickListener);
        return view;
    }

    /**
     * Must run after notifyDataSetChanged, because expandGroup and collapseGroup act on positions
     * the list already knows.
     */
    private void expandGroups() {
        for (int i = 0; i < groups.size(); i++) {
           // The group whose id equals this fixed string is always expanded; every other group
           // follows its own isExpanded flag.
           if(!"12345678-1234-5678-1234-567812345678".equals(((IngredientGroupsItem)groups.get(i)).getId().toString()))
            {
                if(((IngredientGroupsItem)groups.get(i)).isExpanded())
                    listView.expandGroup(i);
                else
                    listView.collapseGroup(i);

            }
            else
            listView.expandGroup(i);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress view covers the list until onGroupsLoaded hides it.
        showProgressLayout(null,listView);
        // The task runs on the shared thread pool and reports back through onGroupsLoaded on this
        // fragment.
        CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this,null,this.getOrderItem().getItem(),getOrderItem().getMealSize());
        getThreadPoolExecutor().execute(task);
    }

    @Override
    public void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> ingredientsList, CartItem cartItem) {
        // keySet and values of the same HashMap iterate in matching order, so group i pairs with
        // ingredient list i; that order is the map's, not a sorted one.
        groups.clear();
        groups.addAll(ingredientsList.keySet());
        ingredientLists.clear();
        ingredientLists.addAll(ingredientsList.values());
        // Hidden before the adapter refresh and expansion, so the list is visible when groups
        // open.
        hideProgressLayout(listView);
        ingredientsAdapter.notifyDataSetChanged();
        expandGroups();

    }

    @Override
    public ArrayList<IngredientGroupsItem> getGroups() {
        return groups;
    }

    public List<List<Ingredient>> getIngredients() {
        return ingredientLists;
    }

    @Override
    public List<Ingredient> getIngredients(int position)
    {
        return (List) ingredientLists.get(position);
    }

    public void refresh(){

       ingredientsAdapter.notifyDataSetChanged();
    }

    public Order getCurrentOrder(){

        return getAaActivity().getCurrentOrder();
    }

    @Override
    public BaseOrderActivity getAaActivity()
    {
        return (BaseOrderActivity) super.getAaActivity();
    }
}
