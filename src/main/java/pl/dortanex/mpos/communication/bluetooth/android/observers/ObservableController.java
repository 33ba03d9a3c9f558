/*
 * Keeps a thread-safe observer set and offers add, remove, clear and dispatch to every observer,
 * with all of these synchronized on the controller.
 */
package pl.dortanex.mpos.communication.bluetooth.android.observers;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ObservableController<L> implements
        ObservableControllerInterface<L> {

    /**
     * Backed by a ConcurrentHashMap: an observer added twice is kept once, a null observer throws
     * NullPointerException, and iteration tolerates removals made during dispatch.
     */
    public Set<L> observers = Collections.
            newSetFromMap(new ConcurrentHashMap<L, Boolean>());

    @Override
    public synchronized void addStateObserver(L o) {
        observers.add(o);
    }

    @Override
    public synchronized void removeStateObserver(L o) {
        observers.remove(o);
    }

    @Override
    public synchronized void removeAllStateObservers() {
        Iterator<L> iterator = observers.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    @Override
    public synchronized int getObserversSize() {
        return observers.size();
    }

    /**
     * Call given function on observers. Function is called as callback.
     */
    public synchronized void launchFunctionOnObservers(
            FunctionCallback<L> function
    ) {
        // The lock is reentrant, so an observer may remove itself from inside the callback on the
        // same thread without a ConcurrentModificationException.
        for (L observer : observers) {
            function.call(observer);
        }
    }
}
