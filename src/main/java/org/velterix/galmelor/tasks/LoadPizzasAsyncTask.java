/*
 * Loads the pizza items for a meal size's type and menu on a background thread and posts the list
 * to the main thread. The subscribed flag is checked both before posting and again on the main
 * thread, so a caller that unsubscribes in between receives nothing. Unlike the order tasks there
 * is no finished flag, and subscribe starts the thread, so each instance runs once.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnLoadPizzasAsyncTaskListener;

public class LoadPizzasAsyncTask extends Thread implements Subscriber<OnLoadPizzasAsyncTaskListener> {

    public static final String LOG_TAG = LoadPizzasAsyncTask.class.getSimpleName();

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public OnLoadPizzasAsyncTaskListener listener;
    public final MealSize mealSize;
    public final Handler mainHandler;

    public LoadPizzasAsyncTask(MealSize mealSize) {
        this.mealSize = mealSize;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private void deliverPizzas(List pizzasIngredientsToAdd) {
        if (subscribed.get()) {
            listener.onPizzasLoaded(pizzasIngredientsToAdd);
        }
    }

    private void postPizzas(List pizzasIngredientsToAdd) {
        if (subscribed.get()) {
            mainHandler.post(() -> deliverPizzas(pizzasIngredientsToAdd));
        }
    }

    @Override
    public void run() {
        long t1 = System.nanoTime();
        PBLUtils.setThreadName(this);
        // Both the type and the menu come from the meal size given at construction.
        List pizzasIngredientsToAdd = PBLDbUtils.getPizzaItems(mealSize.getMealSizeType(), mealSize.getMenu());
        postPizzas(pizzasIngredientsToAdd);
        long t2 = System.nanoTime();
        Log.i(LOG_TAG, "" + ((t2 - t1)));
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnLoadPizzasAsyncTaskListener listener) {
        this.listener = listener;
        subscribed.set(true);
        start();
    }
}
