/*
 * Declares one read-only name for objects that carry a label.
 */
package io.renbeza.client.meta.util

interface Named {

    val name : String

}
