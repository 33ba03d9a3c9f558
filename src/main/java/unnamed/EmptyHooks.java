/*
 * onStart and onStop both have empty bodies, so calling either does nothing.
 */
package unnamed;

public abstract class EmptyHooks {

    public static void onStart() {
    }

    public static void onStop() {
    }

}
