/*
 * Shows the items and note of the current order of the hosting OpenOrdersDetailsActivity. onCreate
 * first loads the item details: related item records, the order link, ingredients and applied
 * discounts. onCreateView then builds the list with an OpenOrderDetailsAdapter. The fragment
 * passes itself to that adapter as its listener, and answers its calls by asking the activity for
 * the current order. The loading must run before the list is shown, so it happens in onCreate
 * rather than onCreateView.
 */
package org.velterix.galmelor.fragments.terminal.orders;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLDbGetOrder;

import java.util.HashMap;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.adapters.OpenOrderDetailsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;

public class OpenOrderDetailsFragment extends BistroFragment implements Constants, OnOrderDetailsAdapterListener {

    @BindView(R.id.current_order_items)
    RecyclerView recyclerView;
    @BindView(R.id.current_order_note)
    TextView noteInput;
    @BindView(R.id.current_order_note_block)
    RelativeLayout noteBlock;

    public OpenOrderDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Same truncation as the cart fragment: more than three lines become the first three plus
     * "...", and the whole result is set in italics. For example, five lines keep lines one to
     * three.
     */
    public static CharSequence setTextStyleItalic(CharSequence input) {
        StyleSpan italic = new StyleSpan(Typeface.ITALIC);
        String[] splitResult = input.toString().split(System.getProperty("line.separator"));
        if (splitResult.length > 3) {
            input = splitResult[0] + System.getProperty("line.separator") + splitResult[1] + System.getProperty("line.separator") + splitResult[2] + "...";
        }
        SpannableString string = new SpannableString(input);
        string.setSpan(italic, 0, input.length(), 0);
        return string;
    }

    /**
     * Every item is refreshed and then keyed by id into one of two maps. An item whose id is
     * already in a map replaces the earlier entry.
     */
    private void loadOrderData() {
        // services, mixed pizzas and sets are loaded separately from the other items
        Map itemstToRefresh = new HashMap<>();
        Map pizzalist = new HashMap<>();
        for (OrderItem orderItem : getBistroActivity().getCurrentOrder().getOrderItems()) {
            orderItem.refresh();
            if (orderItem.isService() || orderItem.isMixedPizza() || orderItem.isSet()) {
                itemstToRefresh.put(orderItem.getId(), orderItem);
            } else {
                pizzalist.put(orderItem.getId(), orderItem);
            }
        }
        // Only services, mixed pizzas and sets are passed here, with null as the third argument.
        // The other items are merged into the map only after this call.
        PBLDbGetOrder.getOrderItems(getBistroActivity().getCurrentOrder(), itemstToRefresh, null);
        // From here on the map holds every item, so the ingredient and discount loads below cover
        // the whole order.
        itemstToRefresh.putAll(pizzalist);
        // attach the current order to the items and their set members
        for (OrderItem item : getBistroActivity().getCurrentOrder().getOrderItems()) {
            // Set members get the order too, not just the top-level items.
            item.setOrder(getBistroActivity().getCurrentOrder());
            for (OrderItem i : item.getSetMembers()) {
                i.setOrder(getBistroActivity().getCurrentOrder());
            }
        }
        // gets the ingredients of the order items
        PBLDbGetOrder.getOrderItemIngriedent(getBistroActivity().getCurrentOrder(), itemstToRefresh);

        // loads the applied discounts of the order items
        PBLDbGetOrder.getAppliedDiscount(getBistroActivity().getCurrentOrder(), itemstToRefresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the adapter sees items that are already loaded. With
        // setRetainInstance(true), onCreate is not called again on configuration changes, so the
        // load is not repeated.
        loadOrderData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_open_order_details, container, false);
        //Maintains fragment instnace upon device changes
        setRetainInstance(true);
        ButterKnife.bind(this, rootView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBistroActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets this fragment as its OnOrderDetailsAdapterListener, which is answered
        // by getCurrentOrder and hasDifferentServedOrders below.
        OpenOrderDetailsAdapter adapter = new OpenOrderDetailsAdapter(getApp(), this);
        recyclerView.setAdapter(adapter);

        Order order = getBistroActivity().getCurrentOrder();
        Note note = null;
        String text = "";

        if (order != null) {
            note = order.getOrderNote();
        }

        // The block is shown only when there is an order and it has a note. Otherwise it keeps the
        // visibility set in the layout.
        if (getBistroActivity().getCurrentOrder() != null && note != null) {
            text = note.getText();
            noteInput.setText(setTextStyleItalic(text));
            noteBlock.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public OpenOrdersDetailsActivity getBistroActivity() {
        // Narrows the return type. A host that is not an OpenOrdersDetailsActivity makes this
        // throw ClassCastException.
        return (OpenOrdersDetailsActivity) super.getBistroActivity();
    }

    @Override
    public Order getCurrentOrder() {
        return getBistroActivity().getCurrentOrder();
    }

    @Override
    public boolean hasDifferentServedOrders() {
        // Requires a current order on the activity, since the call is made on it directly.
        return getBistroActivity().getCurrentOrder().hasDifferentServedOrders();
    }
}
