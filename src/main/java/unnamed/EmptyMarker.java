package unnamed;

/**
 * Holds only a method that does nothing.
 */
public abstract class EmptyMarker {

    /**
     * This public method intentionally does nothing.
     */
    public static void doNothing() {}
}
