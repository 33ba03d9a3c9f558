/*
 * Shows a popup listing promos and recommendations for one meal size and adds a tapped entry to
 * the current order. The popup closes on outside touch, back or the close button. onCreate
 * restores the meal size and order item from the app's passable-bean store by keys taken from the
 * intent or from saved state. It then picks a full-screen transparent layout in tm mode or a 550dp
 * dialog otherwise, binds views and starts GetPromosAndRecommendationsTask. Results arrive in
 * onPromosAndRecommendationsLoaded, which fills recommendationsMap. onRecommendationClicked maps
 * group and child positions back into that map. The task is detached in onDestroy.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ItemRecommendationsViewModel;
import org.velterix.galmelor.adapters.recommendations.RecommendationsAdapter;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.interfaces.OnGetPromosAndRecommendationsListener;
import org.velterix.galmelor.interfaces.OnRecommendationsAdapterListener;
import org.velterix.galmelor.tasks.GetPromosAndRecommendationsTask;
import org.velterix.galmelor.utils.PBActivityUtils;

public class ItemRecommendationsActivity extends BaseOrderActivity implements OnGetPromosAndRecommendationsListener, OnRecommendationsAdapterListener {
	/**
	 * Static, so it is shared by every instance of this activity. It stores the event time of each
	 * outside touch already acted on, so the same outside event never triggers closeButton twice.
	 * Each onCreate empties it.
	 */
	public static final List<Long> handledMotionEvents = new ArrayList<>();
	private static final String BUNDLE_MEAL_SIZE_ID = "bundle_meal_size_id";
	private static final String BUNDLE_ORDER_ITEM_ID = "bundle_order_item_id";

	/**
	 * Only non-empty lists are inserted, so the map holds zero, one or two keys. Group positions
	 * come from the key-set iteration order.
	 */
	public final HashMap<RecommendationType, List<PromoContainer>> recommendationsMap = new HashMap<>();

	@BindView(R.id.list_view)
	ExpandableListView listView;
	@BindView(R.id.title_label)
	TextView title;

	public MealSize mealSize;
	public OrderItem orderItem;
	public RecommendationsAdapter recommendationsAdapter;
	public GetPromosAndRecommendationsTask promosAndRecommendationsTask;
	public ExpandableListView.OnChildClickListener childClickListener = this::onRecommendationClicked;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Not-touch-modal lets touches outside the window reach windows behind it.
		// Watch-outside-touch delivers ACTION_OUTSIDE to onTouchEvent, which closes the popup.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		// On first launch the bean keys come from the intent extras. After recreation they come
		// from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			mealSize = (MealSize) getApp().getPassableBean(getIntent().getStringExtra(BUNDLE_MEAL_SIZE_ID));
			orderItem = (OrderItem) getApp().getPassableBean(getIntent().getStringExtra(BUNDLE_ORDER_ITEM_ID));
		} else {
			mealSize = (MealSize) getApp().getPassableBean(savedInstanceState.getString(BUNDLE_MEAL_SIZE_ID));
			orderItem = (OrderItem) getApp().getPassableBean(savedInstanceState.getString(BUNDLE_ORDER_ITEM_ID));
		}

		super.onCreate(savedInstanceState);

		if (isTm()) {
			setContentView(R.layout.activity_tm_item_recommendations);
			Drawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
			getWindow().setBackgroundDrawable(backgroundDrawable);
			setTheme(R.style.AppActivityTMTheme);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		} else {
			setContentView(R.layout.activity_item_recommendations);
			applyDialogLayout();
		}
		ButterKnife.bind(this);

		initializeProgressLayout();
		// The served order and guest number fall back to 1 when the extras are absent.
		setOrderItemServedOrder(getIntent().getIntExtra("parameter_order_item_served_order", 1));
		setOrderItemGuestNo(getIntent().getIntExtra("parameter_order_item_guest_no", 1));

		recommendationsAdapter = new RecommendationsAdapter(this, this);
		listView.setAdapter(recommendationsAdapter);
		listView.setOnChildClickListener(childClickListener);
		// Returning true consumes group clicks, so a group header tap never collapses the groups
		// opened by expandAllGroups.
		listView.setOnGroupClickListener((expandableListView, view, i, l) -> true);

		loadPromosAndRecommendations();

		// The title uses the item name, or else the item set name. If the meal size has neither,
		// the layout's own title text stays.
		if (mealSize.getItem() != null) {
			mealSize.getItem().refresh();
			title.setText(String.format("%s: %s", getString(R.string.Recommendations), mealSize.getItem().getName()));
		} else if (mealSize.getItemSet() != null) {
			mealSize.getItemSet().refresh();
			title.setText(String.format("%s: %s", getString(R.string.Recommendations), mealSize.getItemSet().getName()));
		}

		handledMotionEvents.clear();
	}

	@Override
	public void onDestroy() {
		// The task is created in loadPromosAndRecommendations during onCreate. It is null only if
		// onCreate did not reach that call.
		if (promosAndRecommendationsTask != null) {
			promosAndRecommendationsTask.unsubscribe();
		}

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Stores both beans under the same keys that onCreate reads back after the activity is
		// recreated.
		prepareBeanToPass(outState, mealSize, BUNDLE_MEAL_SIZE_ID, PBLCommunicationUtils.getPassMealSizeForRecommendations(mealSize.getId()));
		prepareBeanToPass(outState, orderItem, BUNDLE_ORDER_ITEM_ID, PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));

		super.onSaveInstanceState(outState);
	}

	@OnClick(R.id.close_button)
	public void closeButton() {
		// Closing always reports RESULT_OK with no data, whether triggered by the button, back or
		// an outside touch.
		finishWithResult(Activity.RESULT_OK, null, null);
	}

	@Override
	public void onBackPressed() {
		closeButton();
	}

	@Override
	public String getSimpleName() {
		if (mealSize != null) {
			// For example, meal size id 42 gives "ItemRecommendationsActivity42".
			return getClass().getSimpleName() + mealSize.getId();
		} else {
			return getClass().getSimpleName();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for repeated outside events as well, so they are consumed without closing
		// again.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (!handledMotionEvents.contains(event.getEventTime())) {
				handledMotionEvents.add(event.getEventTime());
				closeButton();
			}

			return true;
		}

		return super.onTouchEvent(event);
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	public final boolean onRecommendationClicked(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// groupPosition indexes a fresh list of the map's keys. For example, with both types
		// present, position 0 is whichever key the HashMap iterates first. A missing list returns
		// false, meaning the click was not handled.
		final RecommendationType recommendationType = new ArrayList<>(getRecommendationsMap().keySet()).get(groupPosition);
		List<PromoContainer> recommendations = getRecommendationsMap().get(recommendationType);
		if (recommendations == null) {
			return false;
		}
		PromoContainer promoContainer = recommendations.get(childPosition);
		// When the promo carries a discount, the applied discount is attached to the order item
		// before the meal size is added, with quantity 1.
		if (promoContainer.discount != null && orderItem != null) {
			orderItem.addAppliedDiscount(PromoDiscountVerifier.createAppliedDiscount(promoContainer.discount, getCurrentOrder(), orderItem, getCurrentCashier()));
		}

		return PBActivityUtils.addRecommendation(
				promoContainer.getMealSize(),
				ItemRecommendationsActivity.this,
				1,
				RecommendationSource.fromRecommendation,
				getCurrentOrder().getTarget()
		);
	}

	private void applyDialogLayout() {
		// A square window of 550dp on each side, converted to pixels for the current display.
		getWindow().setLayout(
				PBLDisplayUtils.convertDpToPixel(550, this),
				PBLDisplayUtils.convertDpToPixel(550, this)
		);
	}

	public final void loadPromosAndRecommendations() {
		// The progress layout covers the list until onPromosAndRecommendationsLoaded hides it.
		showProgressLayout(null, listView);
		promosAndRecommendationsTask = new GetPromosAndRecommendationsTask(mealSize, getCurrentOrder().getTarget(), orderItem);
		promosAndRecommendationsTask.subscribe(this);
	}

	@Override
	public void onPromosAndRecommendationsLoaded(List<List<PromoContainer>> loadedPromosAndRecommendations) {
		hideProgressLayout(listView);
		// The loaded list is expected to hold promos at index 0 and recommendations at index 1.
		// Empty lists are skipped so the list shows no empty group.
		List<PromoContainer> promos = loadedPromosAndRecommendations.get(0);
		List<PromoContainer> recommendations = loadedPromosAndRecommendations.get(1);
		if (promos.size() > 0) {
			recommendationsMap.put(RecommendationType.promo, promos);
		}
		if (recommendations.size() > 0) {
			recommendationsMap.put(RecommendationType.recommendation, recommendations);
		}

		// Notifying first makes the new groups exist, so expandAllGroups sees the updated group
		// count.
		recommendationsAdapter.notifyDataSetChanged();
		expandAllGroups();
	}

	private void expandAllGroups() {
		for (int i = 0; i < recommendationsAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public HashMap<RecommendationType, List<PromoContainer>> getRecommendationsMap() {
		return recommendationsMap;
	}

	public enum RecommendationType {
		promo, recommendation;

		/**
		 * The recommendation group is labelled with R.string.prompt. The trailing null return is
		 * reached by neither of the two constants.
		 */
		public String getLocalizedName(Context context) {
			switch (this) {
				case promo:
					return context.getString(R.string.Promos);
				case recommendation:
					return context.getString(R.string.prompt);
			}

			return null;
		}
	}

	@Override
	public void reloadContent(String action, Order order) {
		// Do nothing
	}

	@Override
	public void onDeviceResult(String action, Intent resultIntent) {
		// Do nothing
	}

	@Override
	public ItemRecommendationsViewModel getViewModel() {
		// ViewModelProvider scoped to this activity returns the same instance on every call while
		// the activity's store lives.
		return new ViewModelProvider(this).get(ItemRecommendationsViewModel.class);
	}
}
