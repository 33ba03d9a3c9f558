package io.renbeza.client.meta.common

import io.renbeza.client.meta.util.formatNamed

/** Describes this object as [name] with [args], the way [formatNamed] does. */
fun Any.describeNamed(name: String, vararg args: Any?): String = formatNamed(this, name, args)
