// Stand-in for the SMC state machine runtime "statemap" (not served by a registry): the part of
// its API the generated *Context classes use, doing the real work (the current state and the
// transition in progress).
package statemap;

/** A state of a generated state machine, named and numbered. */
public abstract class State {
    private final String name;
    private final int id;

    protected State(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
