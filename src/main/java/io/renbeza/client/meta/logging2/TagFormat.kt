package io.renbeza.client.meta.logging2

import io.renbeza.client.meta.logging3.Logger3

/**
 * Formats a tag from this base tag and the given [tag], using the given [tagMapper] if any
 */
fun String?.formatTag(tag: Any?, tagMapper: TagFormatter? = null) = Logger3.buildTag(tagMapper, baseTag = this, tagOverride = tag?.toString())
