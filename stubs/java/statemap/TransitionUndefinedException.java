// Stand-in for the SMC state machine runtime "statemap" (not served by a registry): the part of
// its API the generated *Context classes use, doing the real work (the current state and the
// transition in progress).
package statemap;

/** A transition that the current state does not define. */
public class TransitionUndefinedException extends RuntimeException {
    public TransitionUndefinedException(String message) {
        super(message);
    }
}
