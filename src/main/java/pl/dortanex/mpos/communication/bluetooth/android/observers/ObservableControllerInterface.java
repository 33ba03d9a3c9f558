/*
 * Observer registration contract shared by the controllers and by the managers that delegate to
 * them.
 */
package pl.dortanex.mpos.communication.bluetooth.android.observers;

public interface ObservableControllerInterface<L> {

    void addStateObserver(L observer);

    void removeStateObserver(L observer);

    void removeAllStateObservers();

    int getObserversSize();
}
