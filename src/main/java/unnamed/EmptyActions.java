package unnamed;

public abstract class EmptyActions {

    /**
     * Intentionally empty; calling it has no effect.
     */
    public static void doNothing() {
    }

}
