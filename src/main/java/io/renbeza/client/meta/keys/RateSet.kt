package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.ModuleId

/**
 * Table of ids that all share module PAGE_SIZE, 20; four of them reuse LevelSet values with only
 * the module changed.
 */
interface RateSet {

  /** The ids of this set. */
  companion object RateTable : MessageIdSet {

    /** Module shared by all ids of this table. */
    private const val PAGE_SIZE = 20

    /**
     * Copies keep the level's number but move it to module 20, so they do not equal the LevelSet
     * ids with module 0.
     */
    private val DEFAULT_RATE = LevelSet.topLevel.copy(module = PAGE_SIZE)

    private val FIRST_PAGE = LevelSet.defaultLevel.copy(module = PAGE_SIZE)

    private val OVERFLOW_RATE = LevelSet.minLevel.copy(module = PAGE_SIZE)

    private val RETRY_RATE = LevelSet.maxLevel.copy(module = PAGE_SIZE)

    private val SMALL_RATE = ModuleId(500, PAGE_SIZE)

    private val HEADER_RATE = ModuleId(1000, PAGE_SIZE)

    private val FILTER_RATE = ModuleId(1010, PAGE_SIZE)

    private val SEARCH_RATE = ModuleId(1100, PAGE_SIZE)

    private val FOOTER_RATE = ModuleId(1200, PAGE_SIZE)

    private val LENIENT_RATE = ModuleId(2000, PAGE_SIZE)

    private val BATCH_RATE = ModuleId(2100, PAGE_SIZE)

    private val PREVIEW_RATE = ModuleId(3000, PAGE_SIZE)

    private val IMPORT_RATE = ModuleId(3010, PAGE_SIZE)

    private val EXPORT_RATE = ModuleId(3100, PAGE_SIZE)

    private val SYNC_RATE = ModuleId(3500, PAGE_SIZE)

    private val MEDIUM_RATE = ModuleId(4000, PAGE_SIZE)

    private val LAST_PAGE = ModuleId(4100, PAGE_SIZE)

    private val BULK_RATE = ModuleId(4200, PAGE_SIZE)

    private val STRICT_RATE = ModuleId(4900, PAGE_SIZE)

    private val LARGE_RATE = ModuleId(5000, PAGE_SIZE)

    private val ARCHIVE_RATE = ModuleId(9000, PAGE_SIZE)

    /** All ids of this set. */
    private val ALL_RATES = setOf(
      IMPORT_RATE,
      PREVIEW_RATE,
      EXPORT_RATE,
      FILTER_RATE,
      HEADER_RATE,
      SEARCH_RATE,
      FOOTER_RATE,
      SYNC_RATE,
      ARCHIVE_RATE,
      LENIENT_RATE,
      BATCH_RATE,
      SMALL_RATE,
      LARGE_RATE,
      MEDIUM_RATE,
      LAST_PAGE,
      BULK_RATE,
      STRICT_RATE,
      DEFAULT_RATE,
      FIRST_PAGE,
      OVERFLOW_RATE,
      RETRY_RATE
    )

    /**
     * Runs when the companion is first loaded; the count, 21, must match ALL_RATES, so adding an
     * id means updating both.
     */
    init {
      MessageIdSets.check(this, 21)
    }

    /** The module of this table, [PAGE_SIZE]. */
    override val size: Int get() = PAGE_SIZE
    /**
     * Iteration walks ALL_RATES in its order.
     */
    override fun iterator(): Iterator<ModuleId> = allIds.iterator()

    override val allIds: Set<ModuleId> get() = ALL_RATES

    /** This table, under the name its callers use. */
    val defaults: RateTable get() = this

    val strictRate get() = STRICT_RATE

    val lenientRate get() = LENIENT_RATE

    val batchRate get() = BATCH_RATE

    val overflowRate get() = OVERFLOW_RATE

    val firstPage get() = FIRST_PAGE

    val lastPage get() = LAST_PAGE

    val headerRate get() = HEADER_RATE

    val footerRate get() = FOOTER_RATE

    val searchRate get() = SEARCH_RATE

    val filterRate get() = FILTER_RATE

    val smallRate get() = SMALL_RATE

    val mediumRate get() = MEDIUM_RATE

    val largeRate get() = LARGE_RATE

    val previewRate get() = PREVIEW_RATE

    val exportRate get() = EXPORT_RATE

    val importRate get() = IMPORT_RATE

    val archiveRate get() = ARCHIVE_RATE

    /** Based on [LevelSet.topLevel] with module [PAGE_SIZE]. */
    val defaultRate get() = DEFAULT_RATE

    val retryRate get() = RETRY_RATE

    val bulkRate get() = BULK_RATE

    val syncRate get() = SYNC_RATE
  }
}
