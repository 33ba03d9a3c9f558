// Stand-in for the SMC state machine runtime "statemap" (not served by a registry): the part of
// its API the generated *Context classes use, doing the real work (the current state and the
// transition in progress).
package statemap;

/**
 * Holds a machine's current state and the name of the transition being taken. The generated
 * code clears the state when it leaves one (so a transition fired while the state is undefined
 * fails) and sets the next one.
 */
public abstract class FSMContext {
    protected State _state;
    protected String _transition = "";

    protected FSMContext(State initState) {
        _state = initState;
    }

    public abstract void enterStartState();

    public State getState() throws StateUndefinedException {
        if (_state == null) {
            throw new StateUndefinedException();
        }
        return _state;
    }

    public void setState(State state) {
        _state = state;
    }

    public void clearState() {
        _state = null;
    }

    public boolean isInTransition() {
        return _state == null;
    }

    public String getTransition() {
        return _transition;
    }
}
