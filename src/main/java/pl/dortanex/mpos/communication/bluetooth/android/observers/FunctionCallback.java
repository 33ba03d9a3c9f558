/*
 * Single action that launchFunctionOnObservers applies to each observer.
 */
package pl.dortanex.mpos.communication.bluetooth.android.observers;

public interface FunctionCallback<T> {
    void call(T object);
}
