/*
 * Loads the ingredient groups for a meal size off the calling thread and posts the resulting map
 * to a listener through the handler. subscribe stores the listener, sets active and starts the
 * thread, so it can run only once per instance. unsubscribe clears active, so a result that
 * arrives later is dropped on the handler's thread.
 */
package org.velterix.galmelor.tasks.tm;

import android.os.Handler;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;

public class TMOrderItemIngredientsTask extends Thread
        implements Subscriber<TMOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener> {
    public Handler handler;
    public OnCustomizeOrderItemIngredientsTaskListener listener;
    public AtomicBoolean active = new AtomicBoolean();
    public GalmelorApplication application;
    public Item item;
    public MealSize mealSize;

    public TMOrderItemIngredientsTask(Item item, MealSize mealSize, Handler handler, GalmelorApplication application) {
        this.item = item;
        this.mealSize = mealSize;
        this.handler = handler;
        this.application = application;
    }

    public final void deliverGroups(HashMap<IngredientGroupsItem, List<Ingredient>> groups) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable executes on the handler's thread, so an unsubscribe
                // before then suppresses the callback.
                if (active.get()) {
                    listener.onGroupsLoaded(groups);
                }
            }
        });
    }

    @Override
    public void run() {
        super.run();
        // Only application and mealSize go into the lookup. The returned map, keyed by group and
        // holding each group's ingredients, goes straight to deliverGroups.
        deliverGroups(PBLDbUtils.getIngredientsGroups(application, mealSize));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnCustomizeOrderItemIngredientsTaskListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }

    /**
     * Receives the loaded map. It is called on the handler's thread, and only while the task is
     * active.
     */
    public interface OnCustomizeOrderItemIngredientsTaskListener {
        void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> groups);
    }
}
