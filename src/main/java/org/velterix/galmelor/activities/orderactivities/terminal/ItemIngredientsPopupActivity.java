/*
 * A popup that lets the user customise the ingredients of one order item. The item is looked up by
 * key in the app's passable-bean store before super.onCreate runs. Editing happens in a fragment
 * declared in the layout, which also acts as the adapter listener and supplies the groups and the
 * edited item. Closing by the button, Back or a touch outside the window validates the ingredient
 * count first: a passing count finishes at once, and a failing one opens a dialog whose
 * confirmation finishes anyway. Finishing broadcasts action_update_order and returns the
 * fragment's item under the same key used to receive it.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.viewmodels.ItemIngredientsPopupViewModel;
import org.velterix.galmelor.adapters.CustomizeOrderItemIngredientsAdapter;
import org.velterix.galmelor.fragments.dialogs.NotEnoughIngredientsDialogFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class ItemIngredientsPopupActivity extends AbstractOrderItemPopupActivity implements NotEnoughIngredientsDialogFragment.OnNotEnoughIngredientsDialogFragmentListener {

    private static final String K_BUNDLE_MAIN_ACTIVITY_ITEM = "bundle_main_activity_item";
    @BindView(R.id.item_name)
    TextView itemName;
    @BindView(R.id.list_view)
    ExpandableListView listView;
    public CustomizeOrderItemIngredientsAdapter.OnCustomizeOrderItemIngredientsAdapterListener ingredientsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it.
        // WATCH_OUTSIDE_TOUCH makes this window still receive ACTION_OUTSIDE, which onTouchEvent
        // turns into a close; both flags are set before any content exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        if(savedInstanceState == null) {
            // The inherited orderItem is resolved before super.onCreate so it is already set while
            // the base setup runs; it is resolved from the intent key on a fresh start.
            orderItem = (OrderItem) getApp().getPassableBean(getIntent().getStringExtra(K_BUNDLE_MAIN_ACTIVITY_ITEM));
        } else {
            // On recreation the key comes from the saved state written by onSaveInstanceState, so
            // the same bean is looked up again.
            orderItem = (OrderItem) getApp().getPassableBean(savedInstanceState.getString(K_BUNDLE_MAIN_ACTIVITY_ITEM));
        }
        super.onCreate(savedInstanceState);
        if (isTm()) {
            // In TM mode the window background is made transparent and the TM theme is applied;
            // setTheme must precede setContentView to affect the inflated layout.
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(cd);
            setTheme(R.style.AppActivityTMTheme);
        }
        setContentView(isTm() ? R.layout.activity_tm_item_ingredients : R.layout.activity_item_ingredients);
        ButterKnife.bind(this);
        initViews();
        adjustWindowSize();
        // The receiver is registered only when the base class supplied one, and onDestroy
        // unregisters it under the same check.
        if (this.orderReceiver != null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("action_sync_remove_order");
            ContextCompat.registerReceiver(this, orderReceiver, filter,ContextCompat.RECEIVER_EXPORTED);
        }
        // The outside-touch dedup list is static and shared with ItemRecommendationsActivity;
        // clearing it here means this popup starts with no recorded event times.
        ItemRecommendationsActivity.handledMotionEvents.clear();
    }

    private void initViews() {
        if (orderItem.getItemSetGroup() != null && !TextUtils.isEmpty(orderItem.getItemSetGroup().getName())) {
            itemName.setText(String.format("%s: %s", orderItem.getItemSetGroup().getName(), orderItem.getItemName()));
        } else {
            itemName.setText(orderItem.getItemName());
        }
        // The fragment must be looked up after setContentView, because the layout is what creates
        // it. closeButton, finishWithOkResult and onSaveInstanceState all read the groups and the
        // edited item from it, not from orderItem.
        ingredientsFragment = (CustomizeOrderItemIngredientsAdapter.OnCustomizeOrderItemIngredientsAdapterListener) getSupportFragmentManager().findFragmentById(R.id.fragment_customize_orderitem_ingredients);
    }

    @OnClick(R.id.close_button)
    public void closeButton() {
        // Validation checks the fragment's groups against the fragment's copy of the item; a
        // failing count does not block closing outright, it asks for confirmation first.
        if(PBLUtils.validateIngredientsNumber(this, ingredientsFragment.getGroups(), ingredientsFragment.getOrderItem())) {
            finishWithOkResult();
        } else {
            showDialogFragment(new NotEnoughIngredientsDialogFragment(), null);
        }
    }

    @Override
    public void onNotEnoughIngredientsConfirmed() {
        finishWithOkResult();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same validation as the close button instead of finishing directly.
        closeButton();
    }

    public void finishWithOkResult() {
        final Bundle data = new Bundle();
        if (this.ingredientsFragment.getOrderItem() != null) {
            // The edited item is returned only when the fragment holds one; otherwise the result
            // bundle is empty.
            prepareBeanToPass(data, ingredientsFragment.getOrderItem(), K_BUNDLE_MAIN_ACTIVITY_ITEM, PBLCommunicationUtils.getPassOrderItemToItemIngredients(ingredientsFragment.getOrderItem().getId()));
        }
        final Intent intent = new Intent();
        // The update broadcast goes out before the activity finishes, so receivers can refresh the
        // order as the result is delivered.
        intent.setAction("action_update_order");
        sendBroadcast(intent);
        finishWithResult(Activity.RESULT_OK, getIntent().getAction(), data);
    }

    @Override
    public ItemIngredientsPopupViewModel getViewModel() {
        return new ViewModelProvider(this).get(ItemIngredientsPopupViewModel.class);
    }

    @Override
    public void onDeviceResult(String action, Intent data) {
    }

    @Override
    public void updatePriceLabel() {
    }

    @Override
    public void setChange(boolean change) {
    }

    @Override
    public void reloadContent(String action, Order order) {
        // A sync that removes the order closes the popup without returning a result.
        if("action_sync_remove_order".equals(action)) {
            finish();
        }
    }

    @Override
    public void handleUserRemovesItem(Intent data) {
    }

    @Override
    public void handleItemQuantityDecrease(Intent data) {
    }

    @Override
    public void handleUserRemovesItemFailure(Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.orderReceiver != null) {
            unregisterReceiver(orderReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The fragment's current item is saved under the key that onCreate reads on recreation, so
        // edits made so far survive.
        prepareBeanToPass(outState, ingredientsFragment.getOrderItem(), K_BUNDLE_MAIN_ACTIVITY_ITEM, PBLCommunicationUtils.getPassOrderItemToItemIngredients(ingredientsFragment.getOrderItem().getId()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getSimpleName() {
        // Appending the item id gives popups for different items distinct names.
        return getClass().getSimpleName() + orderItem.getId();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same outside tap can arrive at more than one popup window. Its event time is
        // recorded in the shared list, so only the first delivery runs closeButton. Later
        // deliveries with the same time are still consumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            final List<Long> handledMotionEvents = ItemRecommendationsActivity.handledMotionEvents;
            if (!handledMotionEvents.contains(event.getEventTime())) {
                handledMotionEvents.add(event.getEventTime());
                closeButton();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * In TM mode the width is 80% of the screen, for example 1080 px becomes 864 px, with
     * wrap-content height. Otherwise the popup is 600 dp wide; it is 600 dp tall in portrait and
     * 95% of the screen height in landscape, for example 800 dp becomes 760 dp.
     */
    private void adjustWindowSize() {
        if(isTm()) {
            getWindow().setLayout((int) (getApp().getScreenWidthInPixels() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if(PBLDisplayUtils.isPortrait(this)){
                getWindow().setLayout(PBLDisplayUtils.convertDpToPixel(600, this), PBLDisplayUtils.convertDpToPixel(600, this));
            } else {
                getWindow().setLayout(PBLDisplayUtils.convertDpToPixel(600, this), PBLDisplayUtils.convertDpToPixel(PBDisplayUtils.getScreenHeightInDp(this) * 0.95f, this));
            }
        }
    }
}
