package io.renbeza.client.meta.util

/** Returns whether [this] is a disposed [Disposable], or [ifNull] when [this] is null. */
fun Any?.isDisposedOr(ifNull: Boolean = true): Boolean = if (this == null) ifNull else (this as? Disposable)?.disposed == true
