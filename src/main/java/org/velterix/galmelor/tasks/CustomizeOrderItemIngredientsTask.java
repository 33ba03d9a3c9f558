/*
 * Loads the ingredient groups for a meal size off the main thread and returns them on the main
 * looper to whichever kind of listener built the task. Each of the four constructors takes one
 * listener interface and fills the fields that listener expects. notifyListener then picks the
 * callback by testing the listener's type. The database lookup uses only the listener's
 * application and the meal size; the item, cart item, order item and source are only passed back.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.enums.RecommendationSource;

public class CustomizeOrderItemIngredientsTask implements Runnable {

  public interface OnGetCartItemIngredientsTaskListener extends OnBaseIngredientsTaskListener {
    void onGroupsLoaded(Item item, MealSize mealSize,
        HashMap<IngredientGroupsItem, List<Ingredient>> array);
  }

  public interface OnCustomizeOrderItemIngredientsTaskListener
      extends OnBaseIngredientsTaskListener {
    void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> array, CartItem cartItem);
  }

  /**
   * Shared base interface that lets run reach the application whatever listener was given.
   */
  public interface OnBaseIngredientsTaskListener {
    GalmelorApplication getApp();
  }

  public interface OnGetOrderItemIngredientsTaskListener extends OnBaseIngredientsTaskListener {

    void onGroupsLoaded(OrderItem orderItem,
        HashMap<IngredientGroupsItem, List<Ingredient>> array, RecommendationSource source);
  }

  public interface OnGetUpMenuCartItemIngredientsTaskListener
      extends OnBaseIngredientsTaskListener {

    void onGroupsLoaded(CartItem cartItem,
        HashMap<IngredientGroupsItem, List<Ingredient>> array);
  }

  public final Item item;
  public final OrderItem orderItem;
  public final CartItem cartItem;
  public final MealSize mealSize;
  public final OnBaseIngredientsTaskListener listener;
  public final RecommendationSource source;

  /**
   * Used when no cart or order item exists yet, so both are left null.
   */
  public CustomizeOrderItemIngredientsTask(OnGetCartItemIngredientsTaskListener listener, Item item,
      MealSize mealSize) {
    this.listener = listener;
    this.item = item;
    this.orderItem = null;
    this.cartItem = null;
    this.mealSize = mealSize;
    this.source = RecommendationSource.normal;
  }

  public CustomizeOrderItemIngredientsTask(OnCustomizeOrderItemIngredientsTaskListener listener,
      CartItem cartItem, Item item, MealSize mealSize) {
    this.listener = listener;
    this.item = item;
    this.orderItem = null;
    this.cartItem = cartItem;
    this.mealSize = mealSize;
    this.source = RecommendationSource.normal;
  }

  public CustomizeOrderItemIngredientsTask(OnGetUpMenuCartItemIngredientsTaskListener listener,
      CartItem cartItem, Item item, MealSize mealSize) {
    this.listener = listener;
    this.item = item;
    this.orderItem = null;
    this.cartItem = cartItem;
    this.mealSize = mealSize;
    this.source = RecommendationSource.normal;
  }

  /**
   * orderItem must not be null, since the item and meal size are read from it.
   */
  public CustomizeOrderItemIngredientsTask(OnGetOrderItemIngredientsTaskListener listener,
      OrderItem orderItem, RecommendationSource source) {
    this.listener = listener;
    this.orderItem = orderItem;
    this.cartItem = null;
    this.item = orderItem.getItem();
    this.mealSize = orderItem.getMealSize();
    this.source = source;
  }

  public final void deliverGroups(HashMap<IngredientGroupsItem, List<Ingredient>> groups) {
    notifyListener(groups);
  }

  public final void notifyListener(HashMap<IngredientGroupsItem, List<Ingredient>> groups) {
    // The checks run in this order, so a listener that implements several of these interfaces gets
    // only the first matching callback. An up-menu listener with a null cart item skips its own
    // branch and is served only if it also implements a later interface; otherwise nothing is
    // called.
    if (listener instanceof OnGetUpMenuCartItemIngredientsTaskListener && cartItem != null) {
      ((OnGetUpMenuCartItemIngredientsTaskListener) listener).onGroupsLoaded(cartItem, groups);
    } else if (listener instanceof OnGetOrderItemIngredientsTaskListener) {
      ((OnGetOrderItemIngredientsTaskListener) listener).onGroupsLoaded(orderItem, groups, source);
    } else if (listener instanceof OnCustomizeOrderItemIngredientsTaskListener) {
      ((OnCustomizeOrderItemIngredientsTaskListener) listener).onGroupsLoaded(groups, cartItem);
    } else if (listener instanceof OnGetCartItemIngredientsTaskListener) {
      ((OnGetCartItemIngredientsTaskListener) listener).onGroupsLoaded(item, mealSize, groups);
    }
  }

  @Override
  public void run() {
    PBLUtils.setThreadName(this);

    final HashMap<IngredientGroupsItem, List<Ingredient>> array =
        PBLDbUtils.getIngredientsGroups(listener.getApp(), mealSize);

    // A handler bound to the main looper is made on each run, so delivery happens on the main
    // thread whatever thread ran this task.
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> deliverGroups(array));
  }
}
