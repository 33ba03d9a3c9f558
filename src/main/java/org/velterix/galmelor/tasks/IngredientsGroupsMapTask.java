/*
 * A worker thread that loads the ingredient groups for an order item's meal size and passes the
 * map to a listener on the main thread. The subscribed flag is checked before the post and again
 * on the main thread, so an unsubscribed listener gets nothing. Subscribing starts the thread, so
 * each instance runs once.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnIngredientsGroupsMapTaskListener;

public class IngredientsGroupsMapTask extends Thread
	implements Subscriber<OnIngredientsGroupsMapTaskListener>
{
	public static final String LOG_TAG = "IngredientsGroupsMapTask";

    public final GalmelorApplication application;
    public final OrderItem orderItem;
    public final boolean withIngredients;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnIngredientsGroupsMapTaskListener listener;

    public IngredientsGroupsMapTask(GalmelorApplication app, OrderItem orderItem,
        boolean withIngredients)
    {
        this.application = app;
        this.orderItem = orderItem;
        this.withIngredients = withIngredients;
        this.handler = new Handler(Looper.getMainLooper());
    }

	public final void deliverIngredientsGroups(HashMap map)
	{
		// Rechecked on the main thread, since unsubscribe may land between the post and this call.
		if (subscribed.get())
			listener.onIngredientsGroupLoaded(map);
	}

    public final void postIngredientsGroups(final HashMap map)
    {
        if (subscribed.get())
            handler.post(() -> deliverIngredientsGroups(map));
    }

	@Override
	public void run()
	{
		long timer = System.nanoTime();
		PBLUtils.setThreadName(this);
		
		// Without ingredients the database is not queried; the listener gets an empty
		// LinkedHashMap rather than null.
		if (withIngredients == false)
			postIngredientsGroups(new LinkedHashMap<>());
		else
			postIngredientsGroups(PBLDbUtils.getIngredientsGroups(application, orderItem.getMealSize()));
		
		Log.i(LOG_TAG, "" + (System.nanoTime() - timer));
	}

    @Override
    public void unsubscribe()
    {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnIngredientsGroupsMapTaskListener listener)
    {
        this.listener = listener;
        subscribed.set(true);
        start();
    }
}
