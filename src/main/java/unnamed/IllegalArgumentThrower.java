/*
 * Throws an IllegalArgumentException with no message on every call, whatever argument is passed.
 */
package unnamed;

public abstract class IllegalArgumentThrower {

    public static void throwIllegal(Object __) {
        throw new IllegalArgumentException();
    }

}
