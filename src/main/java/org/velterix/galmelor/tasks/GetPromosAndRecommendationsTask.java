/*
 * Loads promotions and recommendations for a meal size on a background thread and delivers them to
 * a listener on the main thread. subscribe stores the listener and starts the thread, so each
 * instance can be subscribed only once, because a Thread can be started only once. unsubscribe
 * clears the flag, and the result is then dropped whether it is still being computed or already
 * queued. The listener receives one list holding exactly two elements: the sorted promotions
 * first, then the recommendations.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnGetPromosAndRecommendationsListener;

public class GetPromosAndRecommendationsTask extends Thread implements Subscriber<OnGetPromosAndRecommendationsListener> {
    public static final String LOG_TAG = GetPromosAndRecommendationsTask.class.getSimpleName();
    public final MealSize mealSize;
    public final Target target;
    public final OrderItem orderItem;
    public final Handler handler;
    /**
     * Checked both before posting and again on the main thread, so an unsubscribe in between still
     * suppresses delivery.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    /**
     * Set by subscribe before start, so run and the posted callback see it.
     */
    public OnGetPromosAndRecommendationsListener listener;

    public GetPromosAndRecommendationsTask(MealSize mealSize, Target target, OrderItem orderItem) {
        this.target = target;
        this.mealSize = mealSize;
        this.orderItem = orderItem;
        handler = new Handler(Looper.getMainLooper());
    }

    public GetPromosAndRecommendationsTask(MealSize mealSize, Target target) {
        this.target = target;
        this.mealSize = mealSize;
        // Without an order item, promotions are looked up for the meal size alone.
        this.orderItem = null;
        handler = new Handler(Looper.getMainLooper());
    }

    private void notifyListener(List promos) {
        if (subscribed.get()) {
            listener.onPromosAndRecommendationsLoaded(promos);
        }
    }

    private void postResults(List promos) {
        if (subscribed.get()) {
            handler.post(() -> notifyListener(promos));
        }
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);
        List promosAndRecommendations = new ArrayList<>();
        List promos = PBLDbUtils.getPromos(orderItem, mealSize);
        // Natural ordering, so the promo elements must be Comparable.
        Collections.sort(promos);
        Category category;
        // The meal size must have either an item or an item set; when the item is null the item
        // set is dereferenced, and a null item set throws.
        if (mealSize.getItem() != null) {
            mealSize.getItem().refresh();
            category = mealSize.getItem().getCategory();
        } else {
            mealSize.getItemSet().refresh();
            category = mealSize.getItemSet().getCategory();
        }
        List<PromoContainer> recommendations = PBLDbUtils.getRecommendations(mealSize, category, target, false);
        promosAndRecommendations.add(promos);
        promosAndRecommendations.add(recommendations);
        postResults(promosAndRecommendations);
        // Logs elapsed nanoseconds for the whole load.
        Log.i(LOG_TAG, "" + (System.nanoTime() - startTime));
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnGetPromosAndRecommendationsListener listener) {
        this.listener = listener;
        subscribed.set(true);
        // Starting here means a second subscribe on the same instance throws
        // IllegalThreadStateException.
        this.start();
    }
}
