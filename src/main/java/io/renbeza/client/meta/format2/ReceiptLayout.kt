/*
 * Holds an ordered list of receipt row groups and ties each row to a block template while the
 * layout is built. The primary constructor walks the rows once. For each row it removes the
 * Template items, carries the last block seen forward to rows that name none, and calls
 * pushTemplate with that block. It also renames any BLOCK field refs after the block. The queries
 * then read the processed rows: collecting fields, filtering by block or state, and giving 1-based
 * numbers to indexed rows. toText and toBytes write an options header plus each row's template
 * text. The Presets companion lazily builds fixed layouts from shared block templates.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.BatchStatus
import io.renbeza.client.meta.format.CurrencyCode
import io.renbeza.client.meta.format.FieldMap
import io.renbeza.client.meta.format.Localiser
import io.renbeza.client.meta.format.ReceiptFields
import io.renbeza.client.meta.format.pushTemplate
import java.nio.charset.CharacterCodingException
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import kotlin.collections.Collection
import kotlin.collections.List
import kotlin.collections.Map
import kotlin.collections.Set

// -----------------------------------------------------------------------------------------------
// Receipt Layout
// -----------------------------------------------------------------------------------------------

public class ReceiptLayout @JvmOverloads constructor(

  rows: Collection<Group>,
  minWidth: Int? = null,
  public val padChar: Char? = null,
  public val locale: Locale? = null,
  public val dateFormat: Any? = null,
  public val timeFormat: Any? = null,
  public val displayCurrency: CurrencyCode? = null

): Iterable<Group> {

  /**
   * A null or too small width falls back to the floor of 24. For example, null gives 24, 10 gives
   * 24 and 30 stays 30.
   */
  public val minWidth: Int = minWidth?.coerceAtLeast(24) ?: 24

  /**
   * Counts only indexed rows, taken from numberedRows, so it can be smaller than rows.size.
   */
  public val rowCount: Int get() = numberedRows.size

  /**
   * Numbers start at 1 and skip non-indexed rows. Any number with no entry, 0 included, gives null
   * rather than throwing.
   */
  public fun rowAt(row: Int): Group? = numberedRows[row]

  /**
   * Assigned in the init block below to the same Group objects that were passed in, after they
   * were mutated there.
   */
  public val rows: List<Group>

  /**
   * Rows are handled strictly in order, because a row without a block inherits the previous row's
   * block. For rows [r1 with none, r2 with block X, r3 with none], r1 gets DEFAULT while r2 and r3
   * both get X.
   */
  init {

    // Maps each template to the first equal instance met in this constructor call, so rows with
    // equal blocks end up sharing one Template object. The map is local, so two layouts never
    // share entries.
    val blocks: MutableMap<Template, Template> = mutableMapOf()
    // Seeded so that rows before the first explicit block still receive a template.
    val defaultBlock = Template("DEFAULT")
    var lastBlock: Template = defaultBlock
    blocks[defaultBlock] = defaultBlock

    // Collects the BLOCK field refs found in the current row only. It is cleared after each row so
    // the refs are never renamed with a later row's block.
    val blockRefs = LinkedList<FieldRef>()
    // The map keeps the input order and the same Group instances. firstBlock strips their Template
    // items as a side effect.
    this.rows = rows.map { row ->
      val firstBlock = row.firstBlock(blockRefs)
      // Rows with no Template of their own keep lastBlock unchanged, so the block runs on until
      // the next row that names one.
      lastBlock = when (firstBlock) {
        null -> lastBlock
        else -> {
          // the block stored before this one is used, if there was one
          val mappedBlock = blocks.getOrPut(firstBlock) { firstBlock }
          mappedBlock
        }
      }
      // Called for every row, including those that inherited their block.
      row.pushTemplate(lastBlock)
      if (blockRefs.isNotEmpty()) {
        // With a block named N, a ref named BLOCK becomes BLOCK_N.
        val suffix = "_${lastBlock.name}"
        blockRefs.forEach { fieldRef ->
          if (!fieldRef.field.endsWith(suffix))
            fieldRef.field += suffix
        }
        blockRefs.clear()
      }
      row
    }

  }

  // convenience constructors

  @JvmOverloads
  public constructor(
    vararg rows: Group,
    minWidth: Int? = null,
    padChar: Char? = null,
    dateFormat: Any? = null,
    timeFormat: Any? = null,
    displayCurrency: CurrencyCode? = null
  ): this(rows.toList(), minWidth, padChar, null, dateFormat, timeFormat, displayCurrency)

  /**
   * Takes the locale first so it can come before the vararg rows. The other vararg constructor
   * always passes a null locale.
   */
  @JvmOverloads
  public constructor(
    locale: Locale?,
    vararg rows: Group,
    minWidth: Int? = null,
    padChar: Char? = null,
    dateFormat: Any? = null,
    timeFormat: Any? = null,
    displayCurrency: CurrencyCode? = null
  ): this(rows.toList(), minWidth, padChar, locale, dateFormat, timeFormat, displayCurrency)

  /**
   * Iterates all rows in construction order, indexed or not.
   */
  override fun iterator(): Iterator<Group> =
    rows.iterator()

  /**
   * Built on first use and not synchronised, so first access from several threads at once is
   * unguarded. For rows [A indexed, B not indexed, C indexed] the map is 1→A, 2→C.
   */
  private val numberedRows: Map<Int, Group> by lazy(LazyThreadSafetyMode.NONE) {
    LinkedHashMap<Int, Group>().also { m ->
      var n = 1
      rows.forEach {
        if (it.isIndexed) {
          m[n++] = it
        }
      }
    }
  }

  /**
   * Delegates to FieldMap. The JvmName gives Java callers a getter-style name.
   */
  @JvmName("getFieldsMissing")
  public fun findMissingFields(data: FieldMap): List<String> = data.getMissingFields(this)

  @JvmName("getFieldsSuperfluous")
  public fun findSuperfluousFields(data: FieldMap): List<String> = data.getSuperfluousFields(this)

  /**
   * Computed once at construction, and only because it is declared after the init block, where
   * rows is assigned. Moving it above init would read rows before it is set. It holds the renamed
   * BLOCK_ names, not BLOCK.
   */
  public val fieldNames: Set<String> =
    Collections.unmodifiableSet(allFields().mapTo(mutableSetOf()) {it.field})

  /**
   * Walks every row depth first. The LinkedHashSet keeps first-seen order and drops refs equal to
   * one already found.
   */
  public fun allFields(): Set<FieldRef> {
    return LinkedHashSet<FieldRef>().also { found ->
      rows.forEach {
        it.collect(found)
      }
    }
  }

  /**
   * Recurses into nested groups. Any item that is neither a FieldRef nor a TemplateGroup is
   * skipped.
   */
  public fun TemplateGroup.collect(found: LinkedHashSet<FieldRef>) {
    forEach {
      when (it) {
        is FieldRef -> found.add(it)
        is TemplateGroup -> it.collect(found)
        else -> {}
      }
    }
  }

  /**
   * Compares by name, so a null argument matches rows whose template is missing or has a null
   * name.
   */
  public fun rowsInNamedBlock(block: String?): List<Group> =
    rows.filter { block == it.findTemplate()?.name }

  /**
   * Compares by Template equality rather than by identity or name.
   */
  public fun rowsInBlock(block: Template?): List<Group> =
    rows.filter { it.findTemplate() == block }

  /**
   * Returns each matching block once, in the order its first row appears. Rows whose takeIf yields
   * null are dropped.
   */
  public fun blocksWithState(state: Template.State2? = null): Set<Template> =
    rows.mapNotNullTo(LinkedHashSet<Template>()) { row -> row.findTemplate().takeIf { block -> block.hasState(state) } }

  /**
   * Returns the first block found in item order, nested groups included, and also appends any
   * field ref named BLOCK to found.
   */
  public fun TemplateGroup.firstBlock(found: MutableList<FieldRef>): Template? { // side-effect BLOCKS added to found
    var first: Template? = null
    // The cast requires templates to support removal through its iterator.
    val i = templates.iterator() as MutableIterator<TraitSet>
    while (i.hasNext()) {
      val o = i.next()
      // Every Template at this level is removed, not only the first one. The recursive call
      // removes those in nested groups too.
      val b = when (o) {
        is Template -> { i.remove(); o }
        is TemplateGroup -> o.firstBlock(found)
        is FieldRef -> if (o.field == "BLOCK") { found.add(o); null } else null
        else -> null
      }
      // Later blocks are still scanned, so they are removed and their BLOCK refs collected, but
      // they never replace the first.
      if (b != null && first == null) first = b
    }
    return first
  }

  /**
   * Prints the indexed-row count, then the full row list.
   */
  override fun toString(): String =
    "${numberedRows.size}=$rows"

  /**
   * Only minWidth, locale and rows take part. Layouts that differ just in padChar, formats or
   * currency compare equal, so customLayout() equals processorLayout().
   */
  override fun equals(other: Any?): Boolean =
    other is ReceiptLayout && (this === other || minWidth == other.minWidth && locale == other.locale && rows == other.rows)

  /**
   * Uses the same three values as equals, which keeps equal layouts hashing alike.
   */
  override fun hashCode(): Int =
    Objects.hash(minWidth, locale, rows)

  /**
   * A null argument means keep the current value, so this method cannot reset an option to null.
   * The new layout runs init again over the same Group objects.
   */
  public fun withOptions(
    minWidth: Int? = null,
    padChar: Char? = null,
    dateFormat: Any? = null,
    timeFormat: Any? = null,
    displayCurrency: CurrencyCode? = null
  ): ReceiptLayout =
    ReceiptLayout(rows, minWidth ?: this.minWidth, padChar ?: this.padChar, locale, dateFormat ?: this.dateFormat, timeFormat ?: this.timeFormat, displayCurrency ?: this.displayCurrency)

  /**
   * Returns this unchanged when the locale is equal, which avoids another pass over the shared
   * rows.
   */
  public fun withLocale(locale: Locale?): ReceiptLayout =
    if (locale == this.locale) this else ReceiptLayout(rows, minWidth, padChar, locale, dateFormat, timeFormat, displayCurrency)

  // -----------------------------------------------------------------------------------------------

  // the text's trailing newline is left out
  @Throws(CharacterCodingException::class)
  public fun toBytes(metaData: Boolean = true): ByteArray? =
    toText(metaData)?.let { it.encodeToByteArray(0, it.length - 1) }

  /**
   * Returns null when no row has template text, even though the header was already built.
   */
  public fun toText(metaData: Boolean = true): String? {
    val builder = StringBuilder()
    if (metaData) {
      var sep = false
      // Skips null values. Each value after the first written one is preceded by a pipe.
      fun field(name: String, value: Any?) {
        if (value != null) {
          if (sep)
            builder.append("|")
          sep = true
          builder.append(name).append("=").append(value)
        }
      }
      // With locale en-GB and padChar '.', and every other option null, the header becomes
      // ::locale=en-GB|padChar=.|minWidth=28.
      builder.append("::")
      field("locale", locale?.toLanguageTag())
      field("padChar", padChar)
      field("dateFormat", Localiser.patternText(dateFormat))
      field("timeFormat", Localiser.patternText(timeFormat))
      field("displayCurrency", displayCurrency?.code())
      // Adds the separator before minWidth only if some option was written. With no options the
      // header is ::minWidth=24.
      if (sep)
        builder.append("|")
      builder.append("minWidth=")
    }
    // With metaData false the header is just the number, for example 24.
    builder.append(minWidth)
    builder.append("\n")

    // Records the header length so that the check at the end can tell whether any row text was
    // added.
    val size = builder.length
    // Used only for its appends; the mapped list is thrown away. Each row with non-null text adds
    // one line, and rows with null text add nothing.
    rows.mapNotNull { it.template?.let { text -> builder.append(text).append("\n") } }

    // The comparison ignores the header, so a layout whose rows have no text serialises to null.
    return if (builder.length == size) null else builder.toString()
  }

  // -----------------------------------------------------------------------------------------------
  // Presets
  // -----------------------------------------------------------------------------------------------

  public companion object Presets {

    /**
     * Each preset is built once on first call and then shared, so every caller gets the same
     * instance and its Group objects.
     */
    public fun fullLayout(): ReceiptLayout = fullLayoutLazy.value
    /**
     * Kept lazy because storeBlock, transBlock and cardBlock are declared further down the
     * companion. Built eagerly here, the rows would read them before they are assigned.
     */
    private val fullLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {

      // Each row starts with its block template, which init removes. Rows marked indexed = false
      // take no number in rowAt or rowCount.
      val rows = arrayOf(
        sequence(storeBlock, mandatoryField(ReceiptFields.prefixBlock("S"), LargeTrait, UppercaseModifier)),
        sequence(storeBlock, mandatoryField("STORE_NAME", OptionalTrait)),
        sequence(storeBlock, mandatoryField("STORE_ADDRESS", OptionalTrait)),
        sequence(storeBlock, group(mandatoryField("STORE_ZIP"), ' '.character(), mandatoryField("STORE_CITY"), OptionalTrait)),
        sequence(storeBlock, group(field("STORE_PHONE"), ' '.character(), mandatoryField("STORE_PHONE"), OptionalTrait)),
        sequence(storeBlock, group(field("STORE_BRN"), ' '.character(), mandatoryField("STORE_BRN"), OptionalTrait)),
        sequence(storeBlock, ' '.character(), indexed = false),
        sequence(storeBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false),
        sequence(storeBlock, ' '.character(), indexed = false),

        sequence(transBlock, mandatoryField("DATE"), ' '.character(), mandatoryField("TIME", RightTrait)),
        sequence(transBlock, group(mandatoryField("TYPE"), ' '.character(), mandatoryField("AMOUNT", RightTrait), ExcludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(mandatoryField("TYPE"), ' '.character(), mandatoryField("AMOUNT_SUBTOTAL", RightTrait), IncludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT_SURCHARGE"), ' '.character(), mandatoryField("AMOUNT_SURCHARGE", RightTrait), IncludeTrait("\\d", "AMOUNT_SURCHARGE"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT_EXTRA"), ' '.character(), mandatoryField("AMOUNT_EXTRA", RightTrait), IncludeTrait("\\d", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT"), ' '.character(), mandatoryField("AMOUNT", RightTrait), IncludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, mandatoryField("CARD_NAME", ExcludeTrait("this", "CARD_SCHEME"), OptionalTrait)),
        sequence(transBlock, mandatoryField("CARD_SCHEME")),
        sequence(transBlock, mandatoryField("PARTIAL_PAN"), group('-'.character(), mandatoryField("PSN", IncludeTrait("[^0]")), OptionalTrait)),
        sequence(transBlock, field("TERM"), ':'.character(), group(mandatoryField("TERM"), group('-'.character(), mandatoryField("STAN", PadStartTrait('0', 6), IncludeTrait("[^0]")), OptionalTrait), RightTrait)),
        sequence(transBlock, mandatoryField("AI")),
        sequence(transBlock, mandatoryField("AMN", OptionalTrait)),
        sequence(transBlock, mandatoryField("TCC"), group("BAX:".text(), mandatoryField("MN", PadStartTrait('0', 10)), RightTrait)),
        sequence(transBlock, ' '.character(), indexed = false),
        sequence(transBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false),
        sequence(transBlock, ' '.character(), indexed = false),

        sequence(cardBlock, group(field("ATC"), ':'.character(), mandatoryField("ATC", IncludeTrait("[^0]"), PadStartTrait('0', 5)), OptionalTrait), group(' '.character(), field("AED"), ':'.character(), mandatoryField("AED", IncludeTrait("[^0]")), RightTrait)),
        sequence(cardBlock, field("AID"), ':'.character(), mandatoryField("AID", UppercaseModifier, RightTrait)),
        sequence(cardBlock, group(field("ATERM"), ':'.character(), mandatoryField("ATERM", UppercaseModifier, RightTrait), OptionalTrait)),
        sequence(cardBlock, group(field("ARC"), ':'.character(), mandatoryField("ARC", IncludeTrait("[^0]"))), ' '.character(), group(field("AC"), ':'.character(), mandatoryField("AC"), RightTrait)),
        sequence(cardBlock, field("AUTH_CODE"), ':'.character(), mandatoryField("AUTH_CODE", RightTrait)),
        sequence(cardBlock, field("STAN"), ':'.character(), mandatoryField("STAN", PadStartTrait('0', 6)), ' '.character(), mandatoryField("AUTH_RESULT", RightTrait)),
        sequence(cardBlock, ' '.character(), indexed = false),
        sequence(cardBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false),
        sequence(cardBlock, mandatoryField("CONTACTLESS_USED", CentreTrait, UppercaseModifier, OptionalTrait)),
        sequence(cardBlock, mandatoryField("CVM_USED", CentreTrait, UppercaseModifier, OptionalTrait)),
        sequence(cardBlock, mandatoryField(ReceiptFields.prefixBlock("B"), CentreTrait, UppercaseModifier, OptionalTrait)),
        sequence(cardBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false)
      )

      // minWidth 28 is above the floor of 24, so it is kept as given.
      ReceiptLayout(*rows, minWidth = 28)
    }

    public fun reducedLayout(): ReceiptLayout = reducedLayoutLazy.value
    /**
     * Follows the same structure as the full layout but has fewer store rows, and its card block
     * ends at the separator.
     */
    private val reducedLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {

      val rows = arrayOf(
        sequence(storeBlock, mandatoryField("STORE_NAME", OptionalTrait)),
        sequence(storeBlock, mandatoryField("STORE_ADDRESS", OptionalTrait)),
        sequence(storeBlock, group(mandatoryField("STORE_ZIP"), ' '.character(), mandatoryField("STORE_CITY"), OptionalTrait)),
        sequence(storeBlock, group(field("STORE_PHONE"), ' '.character(), mandatoryField("STORE_PHONE"), OptionalTrait)),
        sequence(storeBlock, group(field("STORE_BRN"), ' '.character(), mandatoryField("STORE_BRN"), OptionalTrait)),
        sequence(storeBlock, ' '.character(), indexed = false),
        sequence(storeBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false),
        sequence(storeBlock, ' '.character(), indexed = false),

        sequence(transBlock, mandatoryField("DATE"), ' '.character(), mandatoryField("TIME", RightTrait)),
        sequence(transBlock, group(mandatoryField("TYPE"), ' '.character(), mandatoryField("AMOUNT", RightTrait), ExcludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(mandatoryField("TYPE"), ' '.character(), mandatoryField("AMOUNT_SUBTOTAL", RightTrait), IncludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT_SURCHARGE"), ' '.character(), mandatoryField("AMOUNT_SURCHARGE", RightTrait), IncludeTrait("\\d", "AMOUNT_SURCHARGE"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT_EXTRA"), ' '.character(), mandatoryField("AMOUNT_EXTRA", RightTrait), IncludeTrait("\\d", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT"), ' '.character(), mandatoryField("AMOUNT", RightTrait), IncludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, mandatoryField("CVM_USED", OptionalTrait)),
        sequence(transBlock, mandatoryField("CARD_NAME"), group(field("PSN"), ':'.character(), mandatoryField("PSN", IncludeTrait("[^0]")), OptionalTrait, RightTrait)),
        sequence(transBlock, group(mandatoryField("CARD_SCHEME"), ' '.character(), mandatoryField("CONTACTLESS_USED", ExcludeTrait("F", "TCC"), OptionalTrait), OptionalTrait), mandatoryField("CONTACTLESS_USED", IncludeTrait("F", "TCC"), OptionalTrait)),
        sequence(transBlock, mandatoryField("PARTIAL_PAN")),
        sequence(transBlock, field("TERM"), ':'.character(), group(mandatoryField("TERM"), group('-'.character(), mandatoryField("STAN", PadStartTrait('0', 6), IncludeTrait("[^0]"))), RightTrait)),
        sequence(transBlock, mandatoryField("AI")),
        sequence(transBlock, mandatoryField("AMN", OptionalTrait)),
        sequence(transBlock, mandatoryField("TCC"), group(field("MN"), ':'.character(), mandatoryField("MN", PadStartTrait('0', 10)), RightTrait)),
        sequence(transBlock, ' '.character(), indexed = false),
        sequence(transBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false),
        sequence(transBlock, ' '.character(), indexed = false),

        sequence(cardBlock, group(field("ATC"), ':'.character(), mandatoryField("ATC", IncludeTrait("[^0]"), PadStartTrait('0', 5)), OptionalTrait), group(' '.character(), field("AED"), ':'.character(), mandatoryField("AED", IncludeTrait("[^0]")), RightTrait)),
        sequence(cardBlock, field("AID"), ':'.character(), mandatoryField("AID", UppercaseModifier, RightTrait)),
        sequence(cardBlock, group("SVPA: ".text(), mandatoryField("ATERM", UppercaseModifier, RightTrait), OptionalTrait)),
        sequence(cardBlock, group(field("ARC"), ':'.character(), mandatoryField("ARC", IncludeTrait("[^0]"))), ' '.character(), group(field("AC"), ':'.character(), mandatoryField("AC"), RightTrait)),
        sequence(cardBlock, field("AUTH_CODE"), ':'.character(), mandatoryField("AUTH_CODE", RightTrait)),
        sequence(cardBlock, field("STAN"), ':'.character(), mandatoryField("STAN", PadStartTrait('0', 6)), ' '.character(), mandatoryField("AUTH_RESULT", RightTrait)),
        sequence(cardBlock, ' '.character(), indexed = false),
        sequence(cardBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), FillTrait), indexed = false)
      )

      // 24 equals the floor, so the coercion leaves it unchanged.
      ReceiptLayout(*rows, minWidth = 24)
    }

    public fun processorLayout(): ReceiptLayout = processorLayoutLazy.value
    private val processorLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {

      // Two rows here hold a BLOCK field, one in the store block and one in the card block. init
      // renames each after its own block, so they end up as two different field names. Several
      // fields have alternative rows whose Include or Exclude patterns on PROCESSOR complement
      // each other. For example, the last PARTIAL_PAN row excludes both values that the two before
      // it include.
      val rows = arrayOf(
        sequence(storeBlock, mandatoryField("STORE_NAME", OptionalTrait)),
        sequence(storeBlock, mandatoryField("STORE_ADDRESS", OptionalTrait)),
        sequence(storeBlock, group(mandatoryField("STORE_ZIP"), ' '.character(), mandatoryField("STORE_CITY"), OptionalTrait)),
        sequence(storeBlock, group(field("STORE_PHONE"), ' '.character(), mandatoryField("STORE_PHONE"), OptionalTrait)),
        sequence(storeBlock, group(field("STORE_BRN"), ' '.character(), mandatoryField("STORE_BRN"), OptionalTrait)),
        sequence(storeBlock, ' '.character(), indexed = false),
        sequence(storeBlock, mandatoryField("SEPARATOR", DefaultTrait("-"), VariableSetting("SEP"), FillTrait), indexed = false),
        sequence(storeBlock, mandatoryField("BLOCK", CentreTrait, UppercaseModifier, IncludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(storeBlock, mandatoryField("SEP", FillTrait, IncludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait), indexed = false),
        sequence(storeBlock, ' '.character(), indexed = false),

        sequence(transBlock, mandatoryField("DATE"), ' '.character(), mandatoryField("TIME", RightTrait)),
        sequence(transBlock, group(mandatoryField("TYPE"), ' '.character(), mandatoryField("AMOUNT", RightTrait), ExcludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(mandatoryField("TYPE"), ' '.character(), mandatoryField("AMOUNT_SUBTOTAL", RightTrait), IncludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT_SURCHARGE"), ' '.character(), mandatoryField("AMOUNT_SURCHARGE", RightTrait), IncludeTrait("\\d", "AMOUNT_SURCHARGE"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT_EXTRA"), ' '.character(), mandatoryField("AMOUNT_EXTRA", RightTrait), IncludeTrait("\\d", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, group(field("AMOUNT"), ' '.character(), mandatoryField("AMOUNT", RightTrait), IncludeTrait("\\d", CompositeMatcher.Operation.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), OptionalTrait)),
        sequence(transBlock, ' '.character(), indexed = false),
        sequence(transBlock, mandatoryField("CARD_NAME"), group(field("PSN"), ':'.character(), mandatoryField("PSN", IncludeTrait("[^0]")), OptionalTrait, RightTrait)),
        sequence(transBlock, mandatoryField("CARD_SCHEME", ExcludeTrait("LAVEGO|SWEDBANK", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, mandatoryField("PARTIAL_PAN", PadEndSetting(4), IncludeTrait("WORLDPAY", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, mandatoryField("PARTIAL_PAN", PadEndSetting('#', 4), SplitTrait(' ', 4), IncludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, mandatoryField("PARTIAL_PAN", ExcludeTrait("WORLDPAY|LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, field("TERM"), ':'.character(), group(mandatoryField("TERM"), group('-'.character(), mandatoryField("STAN", PadStartTrait('0', 6), IncludeTrait("[^0]"))), RightTrait)),
        sequence(transBlock, mandatoryField("AI")),
        sequence(transBlock, mandatoryField("AMN", OptionalTrait)),
        sequence(transBlock, group(mandatoryField("TCC", DefaultTrait(" ")), group(field("MN"), ':'.character(), mandatoryField("MN", PadEndSetting(4), PadStartTrait(10)), RightTrait), IncludeTrait("ELAVON|WORLDPAY", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, mandatoryField("TCC", OptionalTrait, IncludeTrait("JPMCHASE", "PROCESSOR"))),
        sequence(transBlock, group(field("MN"), ':'.character(), mandatoryField("MN", PadStartTrait('0', 10), RightTrait), IncludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, group(mandatoryField("TCC", DefaultTrait(" ")), group(field("MN"), ':'.character(), mandatoryField("MN", PadStartTrait('0', 10)), RightTrait), ExcludeTrait("ELAVON|WORLDPAY|JPMCHASE|LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(transBlock, ' '.character(), indexed = false),
        sequence(transBlock, mandatoryField("SEP", FillTrait), indexed = false),
        sequence(transBlock, ' '.character(), indexed = false),

        sequence(cardBlock, field("AID"), ':'.character(), mandatoryField("AID", UppercaseModifier, RightTrait)),
        sequence(cardBlock, group("TID: ".text(), mandatoryField("ATERM", PadEndSetting(4), UppercaseModifier, RightTrait), IncludeTrait("WORLDPAY", "PROCESSOR"), OptionalTrait)),
        sequence(cardBlock, group(field("ATERM"), ": ".text(), mandatoryField("ATERM", PadEndSetting(4), UppercaseModifier, RightTrait), IncludeTrait("ELAVON", "PROCESSOR"), OptionalTrait)),
        sequence(cardBlock, group("T-ID: ".text(), mandatoryField("ATERM", UppercaseModifier, RightTrait), IncludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(cardBlock, group(field("ATERM"), ": ".text(), mandatoryField("ATERM", UppercaseModifier, RightTrait), ExcludeTrait("ELAVON|WORLDPAY|LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(cardBlock, group(field("ARC"), ':'.character(), mandatoryField("ARC"), IncludeTrait("[^0]", "ARC"), OptionalTrait), ' '.character(OptionalTrait, false), group(field("AC"), ':'.character(), mandatoryField("AC"), RightTrait, IncludeTrait("[\\w\\d]+", "AC"), OptionalTrait)),
        sequence(cardBlock, field("AUTH_CODE"), ':'.character(), mandatoryField("AUTH_CODE", RightTrait)),
        sequence(cardBlock, group(field("STAN"), ':'.character(), mandatoryField("STAN", PadStartTrait('0', 6)), ' '.character(), mandatoryField("AUTH_RESULT", RightTrait), ExcludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(cardBlock, group("TA-Nr:".text(), mandatoryField("STAN", PadStartTrait('0', 6), RightTrait), IncludeTrait("LAVEGO", "PROCESSOR"), OptionalTrait)),
        sequence(cardBlock, ' '.character(), indexed = false),
        sequence(cardBlock.withState(BatchStatus.COMPLETED), mandatoryField("AUTH_RESULT", OptionalTrait, CentreTrait, IncludeTrait("LAVEGO", "PROCESSOR"))),
        sequence(cardBlock, mandatoryField("SEP", FillTrait), indexed = false),
        sequence(cardBlock, mandatoryField("CONTACTLESS_USED", OptionalTrait, CentreTrait, UppercaseModifier)),
        sequence(cardBlock, mandatoryField("CVM_USED", OptionalTrait, CentreTrait, UppercaseModifier)),
        sequence(cardBlock, mandatoryField("BLOCK", OptionalTrait, CentreTrait, UppercaseModifier)),
        sequence(cardBlock, mandatoryField("SEP", FillTrait), indexed = false)
      )

      // Also uses minWidth 28.
      ReceiptLayout(*rows, minWidth = 28)
    }

    public fun customLayout(): ReceiptLayout = customLayoutLazy.value
    /**
     * Shares the processor layout's Group objects and only changes the date and time formats.
     */
    private val customLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {
      // Forces processorLayout first. The new instance re-runs init, but the endsWith guard leaves
      // the BLOCK refs, already renamed, as they are.
      processorLayout().withOptions(dateFormat = "custom:d=Y", timeFormat = "custom:d=HS")
    }

    /**
     * Built like customLayout, from processorLayout's rows with other date and time format
     * strings.
     */
    public fun shortCustomLayout(): ReceiptLayout = shortCustomLayoutLazy.value
    private val shortCustomLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {
      processorLayout().withOptions(dateFormat = "custom-short:d=Y;s=.", timeFormat = "custom:d=H!S")
    }

    /**
     * These shared instances are the ones the presets reference and blockForCode returns.
     */
    @JvmField
    public val storeBlock: Template = block("S")
    @JvmField
    public val cardBlock: Template = block("B")
    @JvmField
    public val transBlock: Template = block("A")

    /**
     * The uppercase step makes the code case-insensitive, so 's' and 'S' both give storeBlock. Any
     * other character gives null.
     */
    @JvmStatic
    public fun blockForCode(name: Char): Template? = when (name.toString().uppercase()) {
      "S" -> storeBlock
      "A" -> transBlock
      "B" -> cardBlock
      else -> null
    }

  }

}
