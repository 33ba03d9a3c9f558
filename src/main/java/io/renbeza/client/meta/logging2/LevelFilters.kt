package io.renbeza.client.meta.logging2

import io.renbeza.client.meta.logging3.LevelFilterImpl

/**
 * Uses this range to create a filter by using a minimum [level] value
 *
 */
fun LevelScale.filterByLevel(level: Int = min): LevelFilter = LevelFilterImpl(this, level)


/**
 * Creates a filter for the level range of these options,
 * using the given [level] or the options' minimum level if none is given
 */
fun LogOptions2.filterByLevelOrDefault(level: Int? = null): LevelFilter = levelRange.filterByLevel(level ?: minLevel)
