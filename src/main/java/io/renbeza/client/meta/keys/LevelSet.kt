package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.ModuleId

/**
 * Levels all use module 0; the numbers are not in size order, e.g. HIGH_LEVEL 30 sits below
 * MID_LEVEL 50.
 */
interface LevelSet {

  /** The levels of this set. */
  companion object LevelTable : MessageIdSet {
    /**
     * The module of all levels in this table, `0`.
     */
    private const val SIZE = 0

    private val BASE_LEVEL = ModuleId(10, SIZE)
    private val LOW_LEVEL = ModuleId(20, SIZE)
    private val MID_LEVEL = ModuleId(50, SIZE)
    private val HIGH_LEVEL = ModuleId(30, SIZE)
    private val TOP_LEVEL = ModuleId(100, SIZE)
    private val DEFAULT_LEVEL = ModuleId(110, SIZE)
    private val MIN_LEVEL = ModuleId(150, SIZE)
    private val MAX_LEVEL = ModuleId(200, SIZE)

    /** All levels of this set. */
    private val ALL_LEVELS = setOf(BASE_LEVEL, LOW_LEVEL, HIGH_LEVEL, MID_LEVEL, DEFAULT_LEVEL, TOP_LEVEL, MIN_LEVEL, MAX_LEVEL)

    /**
     * The count, 8, must match ALL_LEVELS; RateSet copies from these values, so this table loads
     * first.
     */
    init {
      MessageIdSets.check(this, 8)
    }

    /** The module of this table, `0`. */
    override val size: Int
      get() = SIZE

    override fun iterator(): Iterator<ModuleId> {
      return allIds.iterator()
    }

    override val allIds: Set<ModuleId>
      get() = ALL_LEVELS

    /** This table, under the name its callers use. */
    val defaults: LevelTable get() = this

    // The connection's own messages: acknowledgements, status replies and pings.
    val ackModule get() = BASE_LEVEL

    val statusModule get() = LOW_LEVEL

    fun pingRequest() = MID_LEVEL

    /** This table, under the name its callers use. */
    val instance: LevelTable get() = this

    val baseLevel get() = BASE_LEVEL

    val lowLevel get() = LOW_LEVEL

    val midLevel get() = MID_LEVEL

    val highLevel get() = HIGH_LEVEL

    val topLevel get() = TOP_LEVEL

    val defaultLevel get() = DEFAULT_LEVEL

    val minLevel get() = MIN_LEVEL

    val maxLevel get() = MAX_LEVEL
  }
}
