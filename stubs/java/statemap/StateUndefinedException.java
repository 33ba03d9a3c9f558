// Stand-in for the SMC state machine runtime "statemap" (not served by a registry): the part of
// its API the generated *Context classes use, doing the real work (the current state and the
// transition in progress).
package statemap;

/** The machine has no current state: it is between leaving one state and entering the next. */
public class StateUndefinedException extends RuntimeException {
    public StateUndefinedException() {
        super();
    }
}
