/*
 * Base for managers that expose observer registration while forwarding every call to a supplied
 * ObservableController. Thread safety and side effects, such as registering a receiver, come from
 * that controller.
 */
package pl.dortanex.mpos.communication.bluetooth.android.observers;

public abstract class ObservableManager<K> implements ObservableControllerInterface<K> {
    /**
     * Public and non-final, so whichever controller is stored here receives all forwarded calls.
     */
    public ObservableController<K> observerController;

    public ObservableManager(ObservableController<K> observerController){
        this.observerController = observerController;
    }

    @Override
    public void addStateObserver(K observerK) {
        observerController.addStateObserver(observerK);
    }

    @Override
    public void removeStateObserver(K observerK) {
        observerController.removeStateObserver(observerK);
    }

    @Override
    public void removeAllStateObservers() {
        observerController.removeAllStateObservers();
    }

    @Override
    public int getObserversSize() {
        return observerController.getObserversSize();
    }
}
