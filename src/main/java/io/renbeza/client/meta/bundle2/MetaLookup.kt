/*
 * Converts objects to meta values. A NamedMeta is returned as is. An object whose class implements
 * exactly one interface is resolved through MetaCache by that interface and its toString() text.
 * Anything else gives null.
 */
package io.renbeza.client.meta.bundle2

internal fun Any.asMeta(): Any? {
    return if (this is NamedMeta) this else {
        val interfaces = javaClass.interfaces
        if (interfaces.size == 1) {
            try {
                // Any Throwable from the lookup gives null instead of propagating.
                MetaCache.resolve(interfaces[0], toString())
            } catch (t: Throwable) {
                null
            }
        } else null
    }
}

internal fun <T> String?.resolveAs(type: Class<T>): T = MetaCache.resolve<T>(type, this)

/** [resolveAs] in the form that takes the name first. */
internal fun <T> resolveAs(name: Any?, type: Class<T>): T = MetaCache.resolve(type, name)
