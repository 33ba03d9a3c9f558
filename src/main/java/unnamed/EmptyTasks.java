/*
 * doNothing has an empty body, so calling it has no effect.
 */
package unnamed;

public abstract class EmptyTasks {

    public static void doNothing() {
    }

}
