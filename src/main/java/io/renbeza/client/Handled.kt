package io.renbeza.client

/** A class that holds the default [handler] and [threadNaming].
 * */
public interface Handled {

    /** Get the Handler of this class. */
    val handler: android.os.Handler?

    /** Determine whether thread naming is set or not in the class. */
    val threadNaming: Boolean

}
