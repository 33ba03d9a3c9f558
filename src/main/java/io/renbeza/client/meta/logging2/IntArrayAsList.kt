/*
 * Views an IntArray as a list; any other value, including null, yields null.
 */
package io.renbeza.client.meta.logging2

internal object IntArrayAsList: (Any?) -> List<Any?>? {
    override fun invoke(value: Any?): List<Any?>? {
        return (value as? IntArray)?.asList()
    }
}
