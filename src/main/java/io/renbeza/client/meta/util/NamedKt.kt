/*
 * Factory helpers for Named values; namedLike copies an existing lock under a new name.
 */
package io.renbeza.client.meta.util

fun named(string : String) = object : Named {
    override val name: String = string
    override fun toString(): String {
        return name
    }
}

fun LockedNamed.namedLike(name: String): LockedNamed = namedLocked(name, lock)

fun namedLocked(name: String, lock: Any? = null): LockedNamed = LockedNamedImpl(name, lock)

/**
 * The builder's output is the format pattern for name; receivers that are not Named yield an empty
 * string.
 */
inline fun Any?.formatName(builder: () -> String): String = if (this is Named) builder().format(this.name) else ""
