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

  rows: Collection<Row>,
  minWidth: Int? = null,
  public val padChar: Char? = null,
  public val locale: Locale? = null,
  public val dateFormat: Any? = null,
  public val timeFormat: Any? = null,
  public val displayCurrency: CurrencyCode? = null

): Iterable<Row> {

  /**
   * Any width below 24, or a missing one, becomes 24, so a layout is never narrower than 24
   * columns.
   */
  public val minWidth: Int = minWidth?.coerceAtLeast(24) ?: 24

  public val rowCount: Int get() = numberedRows.size

  /**
   * Numbers start at 1 and count only plain rows, so 0, a number past rowCount, or a non-plain
   * row's position all give null.
   */
  public fun rowAt(row: Int): Row? = numberedRows[row]

  public val rows: List<Row>

  init {

    // Maps each block to itself so an equal block met in a later row can be swapped for the
    // instance stored earlier.
    val blocks: MutableMap<Template, Template> = mutableMapOf()
    val defaultBlock = Template("DEFAULT")
    // Rows with no block of their own inherit the block of the row before them, and rows before
    // any block fall into DEFAULT.
    var lastBlock: Template = defaultBlock
    blocks[defaultBlock] = defaultBlock

    // One list is reused for every row and emptied after each row is handled, so BLOCK references
    // never carry over to the next row.
    val blockRefs = LinkedList<FieldRef>()
    this.rows = rows.map { row ->
      val firstBlock = row.firstBlock(blockRefs)
      lastBlock = when (firstBlock) {
        null -> lastBlock
        else -> {
          // the block stored before this one is used, if there was one
          val mappedBlock = blocks.put(firstBlock, firstBlock) ?: firstBlock
          mappedBlock
        }
      }
      // Always pushed, even when the row named no block, so findTemplate on any row of this layout
      // gives the block in effect.
      row.pushTemplate(lastBlock)
      if (blockRefs.isNotEmpty()) {
        // A BLOCK field in block S becomes BLOCK_S, so each block's BLOCK value can be supplied
        // separately.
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
    vararg rows: Row,
    minWidth: Int? = null,
    padChar: Char? = null,
    dateFormat: Any? = null,
    timeFormat: Any? = null,
    displayCurrency: CurrencyCode? = null
  ): this(rows.toList(), minWidth, padChar, null, dateFormat, timeFormat, displayCurrency)

  /**
   * Same as the vararg constructor above, but the locale comes first because a vararg parameter
   * cannot be followed by a positional one.
   */
  @JvmOverloads
  public constructor(
    locale: Locale?,
    vararg rows: Row,
    minWidth: Int? = null,
    padChar: Char? = null,
    dateFormat: Any? = null,
    timeFormat: Any? = null,
    displayCurrency: CurrencyCode? = null
  ): this(rows.toList(), minWidth, padChar, locale, dateFormat, timeFormat, displayCurrency)

  override fun iterator(): Iterator<Row> =
    rows.iterator()

  /**
   * Not thread-safe. It is built on first use and is not rebuilt if a row's plain flag changes
   * afterwards.
   */
  private val numberedRows: Map<Int, Row> by lazy(LazyThreadSafetyMode.NONE) {
    LinkedHashMap<Int, Row>().also { m ->
      var n = 1
      rows.forEach {
        if (it.plain) {
          m[n++] = it
        }
      }
    }
  }

  @JvmName("getFieldsMissing")
  public fun findMissingFields(data: FieldMap): List<String> = data.getMissingFields(this)

  @JvmName("getFieldsSuperfluous")
  public fun findSuperfluousFields(data: FieldMap): List<String> = data.getSuperfluousFields(this)

  /**
   * Computed once at construction from allFields, so it already holds the block-suffixed BLOCK
   * names.
   */
  public val fieldNames: Set<String> =
    Collections.unmodifiableSet(allFields().mapTo(mutableSetOf()) {it.field})

  /**
   * Insertion order follows the rows and then depth-first nesting. A reference that appears twice
   * is kept once, at its first position.
   */
  public fun allFields(): Set<FieldRef> {
    return LinkedHashSet<FieldRef>().also { found ->
      rows.forEach {
        it.collect(found)
      }
    }
  }

  /**
   * Elements other than field references and groups, such as literals and labels, are skipped.
   */
  public fun Group.collect(found: LinkedHashSet<FieldRef>) {
    forEach {
      when (it) {
        is FieldRef -> found.add(it)
        is Group -> it.collect(found)
      }
    }
  }

  /**
   * A null name matches rows whose template is missing or has a null name.
   */
  public fun rowsInNamedBlock(block: String?): List<Row> =
    rows.filter { block == it.findTemplate()?.name }

  public fun rowsInBlock(block: Template?): List<Row> =
    rows.filter { it.findTemplate() == block }

  public fun blocksWithState(state: Template.State? = null): Set<Template> =
    rows.mapNotNullTo(LinkedHashSet<Template>()) { row -> row.findTemplate().takeIf { block -> block.hasState(state) } }

  /**
   * found collects only references named exactly "BLOCK". The returned block is the first one met
   * depth-first. All Template elements are removed, including later ones that are not returned.
   */
  public fun Group.firstBlock(found: MutableList<FieldRef>): Template? { // side-effect BLOCKS added to found
    var first: Template? = null
    // The cast assumes templates is backed by a mutable list. If it is not, the cast or i.remove()
    // fails at runtime.
    val i = templates.iterator() as MutableIterator<Element>
    while (i.hasNext()) {
      val o = i.next()
      val b = when (o) {
        is Template -> { i.remove(); o }
        is Group -> o.firstBlock(found)
        is FieldRef -> if (o.field == "BLOCK") { found.add(o); null } else null
        else -> null
      }
      if (b != null && first == null) first = b
    }
    return first
  }

  override fun toString(): String =
    "${numberedRows.size}=$rows"

  /**
   * Only minWidth, locale and rows take part. Layouts that differ only in padChar, formats or
   * currency are equal, and hashCode uses the same three values to stay consistent.
   */
  override fun equals(other: Any?): Boolean =
    other is ReceiptLayout && (this === other || minWidth == other.minWidth && locale == other.locale && rows == other.rows)

  override fun hashCode(): Int =
    Objects.hash(minWidth, locale, rows)

  /**
   * A null argument keeps the current value, so this cannot clear an option that is already set.
   * The locale is always kept.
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
   * Returns the same instance when the locale is unchanged, which avoids running init again on the
   * shared rows.
   */
  public fun withLocale(locale: Locale?): ReceiptLayout =
    if (locale == this.locale) this else ReceiptLayout(rows, minWidth, padChar, locale, dateFormat, timeFormat, displayCurrency)

  // -----------------------------------------------------------------------------------------------

  // the text's trailing newline is left out
  @Throws(CharacterCodingException::class)
  public fun toBytes(metaData: Boolean = true): ByteArray? =
    toText(metaData)?.let { it.encodeToByteArray(0, it.length - 1) }

  /**
   * Format is "::key=value|...|minWidth=N" on the first line, followed by one line per row that
   * has template text. Options that are null are left out. For example, a locale of en-US and a
   * width of 28 give "::locale=en-US|minWidth=28".
   */
  public fun toText(metaData: Boolean = true): String? {
    val builder = StringBuilder()
    // Without metadata, the first line holds only the number, such as "28".
    if (metaData) {
      var sep = false
      fun field(name: String, value: Any?) {
        if (value != null) {
          if (sep)
            builder.append("|")
          sep = true
          builder.append(name).append("=").append(value)
        }
      }
      builder.append("::")
      field("locale", locale?.toLanguageTag())
      field("padChar", padChar)
      field("dateFormat", Localiser.factory.patternText(dateFormat))
      field("timeFormat", Localiser.factory.patternText(timeFormat))
      field("displayCurrency", displayCurrency?.numericCode)
      // minWidth is always written last, so a separator is needed only if another field came
      // before it.
      if (sep)
        builder.append("|")
      builder.append("minWidth=")
    }
    builder.append(minWidth)
    builder.append("\n")

    // Marks the end of the header, so the result can tell whether any row added text.
    val size = builder.length
    rows.mapNotNull { it.template?.let { text -> builder.append(text).append("\n") } }

    // Returns null when no row has template text, even though a header line was built.
    return if (builder.length == size) null else builder.toString()
  }

  // -----------------------------------------------------------------------------------------------
  // Presets
  // -----------------------------------------------------------------------------------------------

  public companion object Presets {

    /**
     * Each preset is built once and the same instance is returned every time. Callers share its
     * rows, so changes to them show in every later call. These lazies are not synchronised.
     */
    public fun fullLayout(): ReceiptLayout = fullLayoutLazy.value
    private val fullLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {

      val rows = arrayOf(
        row(storeBlock, field(ReceiptFields.prefixBlock("S"), Heading, Uppercase)),
        row(storeBlock, field("STORE_NAME", Optional)),
        row(storeBlock, field("STORE_ADDRESS", Optional)),
        row(storeBlock, group(field("STORE_ZIP"), literal(' '), field("STORE_CITY"), Optional)),
        row(storeBlock, group(label("STORE_PHONE"), literal(' '), field("STORE_PHONE"), Optional)),
        row(storeBlock, group(label("STORE_BRN"), literal(' '), field("STORE_BRN"), Optional)),
        row(storeBlock, literal(' '), plain = false),
        row(storeBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false),
        row(storeBlock, literal(' '), plain = false),

        row(transBlock, field("DATE"), literal(' '), field("TIME", RightAligned)),
        row(transBlock, group(field("TYPE"), literal(' '), field("AMOUNT", RightAligned), Exclude("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(field("TYPE"), literal(' '), field("AMOUNT_SUBTOTAL", RightAligned), Include("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(label("AMOUNT_SURCHARGE"), literal(' '), field("AMOUNT_SURCHARGE", RightAligned), Include("\\d", "AMOUNT_SURCHARGE"), Optional)),
        row(transBlock, group(label("AMOUNT_EXTRA"), literal(' '), field("AMOUNT_EXTRA", RightAligned), Include("\\d", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(label("AMOUNT"), literal(' '), field("AMOUNT", RightAligned), Include("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, field("CARD_NAME", Exclude("this", "CARD_SCHEME"), Optional)),
        row(transBlock, field("CARD_SCHEME")),
        row(transBlock, field("PARTIAL_PAN"), group(literal('-'), field("PSN", Include("[^0]")), Optional)),
        row(transBlock, label("TERM"), literal(':'), group(field("TERM"), group(literal('-'), field("STAN", PadStart('0', 6), Include("[^0]")), Optional), RightAligned)),
        row(transBlock, field("AI")),
        row(transBlock, field("AMN", Optional)),
        row(transBlock, field("TCC"), group(text("BAX:"), field("MN", PadStart('0', 10)), RightAligned)),
        row(transBlock, literal(' '), plain = false),
        row(transBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false),
        row(transBlock, literal(' '), plain = false),

        row(cardBlock, group(label("ATC"), literal(':'), field("ATC", Include("[^0]"), PadStart('0', 5)), Optional), group(literal(' '), label("AED"), literal(':'), field("AED", Include("[^0]")), RightAligned)),
        row(cardBlock, label("AID"), literal(':'), field("AID", Uppercase, RightAligned)),
        row(cardBlock, group(label("ATERM"), literal(':'), field("ATERM", Uppercase, RightAligned), Optional)),
        row(cardBlock, group(label("ARC"), literal(':'), field("ARC", Include("[^0]"))), literal(' '), group(label("AC"), literal(':'), field("AC"), RightAligned)),
        row(cardBlock, label("AUTH_CODE"), literal(':'), field("AUTH_CODE", RightAligned)),
        row(cardBlock, label("STAN"), literal(':'), field("STAN", PadStart('0', 6)), literal(' '), field("AUTH_RESULT", RightAligned)),
        row(cardBlock, literal(' '), plain = false),
        row(cardBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false),
        row(cardBlock, field("CONTACTLESS_USED", Centered, Uppercase, Optional)),
        row(cardBlock, field("CVM_USED", Centered, Uppercase, Optional)),
        row(cardBlock, field(ReceiptFields.prefixBlock("B"), Centered, Uppercase, Optional)),
        row(cardBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false)
      )

      // The rows ask for 28 columns, above the 24 floor.
      ReceiptLayout(*rows, minWidth = 28)
    }

    public fun reducedLayout(): ReceiptLayout = reducedLayoutLazy.value
    private val reducedLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {

      val rows = arrayOf(
        row(storeBlock, field("STORE_NAME", Optional)),
        row(storeBlock, field("STORE_ADDRESS", Optional)),
        row(storeBlock, group(field("STORE_ZIP"), literal(' '), field("STORE_CITY"), Optional)),
        row(storeBlock, group(label("STORE_PHONE"), literal(' '), field("STORE_PHONE"), Optional)),
        row(storeBlock, group(label("STORE_BRN"), literal(' '), field("STORE_BRN"), Optional)),
        row(storeBlock, literal(' '), plain = false),
        row(storeBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false),
        row(storeBlock, literal(' '), plain = false),

        row(transBlock, field("DATE"), literal(' '), field("TIME", RightAligned)),
        row(transBlock, group(field("TYPE"), literal(' '), field("AMOUNT", RightAligned), Exclude("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(field("TYPE"), literal(' '), field("AMOUNT_SUBTOTAL", RightAligned), Include("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(label("AMOUNT_SURCHARGE"), literal(' '), field("AMOUNT_SURCHARGE", RightAligned), Include("\\d", "AMOUNT_SURCHARGE"), Optional)),
        row(transBlock, group(label("AMOUNT_EXTRA"), literal(' '), field("AMOUNT_EXTRA", RightAligned), Include("\\d", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(label("AMOUNT"), literal(' '), field("AMOUNT", RightAligned), Include("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, field("CVM_USED", Optional)),
        row(transBlock, field("CARD_NAME"), group(label("PSN"), literal(':'), field("PSN", Include("[^0]")), Optional, RightAligned)),
        row(transBlock, group(field("CARD_SCHEME"), literal(' '), field("CONTACTLESS_USED", Exclude("F", "TCC"), Optional), Optional), field("CONTACTLESS_USED", Include("F", "TCC"), Optional)),
        row(transBlock, field("PARTIAL_PAN")),
        row(transBlock, label("TERM"), literal(':'), group(field("TERM"), group(literal('-'), field("STAN", PadStart('0', 6), Include("[^0]"))), RightAligned)),
        row(transBlock, field("AI")),
        row(transBlock, field("AMN", Optional)),
        row(transBlock, field("TCC"), group(label("MN"), literal(':'), field("MN", PadStart('0', 10)), RightAligned)),
        row(transBlock, literal(' '), plain = false),
        row(transBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false),
        row(transBlock, literal(' '), plain = false),

        row(cardBlock, group(label("ATC"), literal(':'), field("ATC", Include("[^0]"), PadStart('0', 5)), Optional), group(literal(' '), label("AED"), literal(':'), field("AED", Include("[^0]")), RightAligned)),
        row(cardBlock, label("AID"), literal(':'), field("AID", Uppercase, RightAligned)),
        row(cardBlock, group(text("SVPA: "), field("ATERM", Uppercase, RightAligned), Optional)),
        row(cardBlock, group(label("ARC"), literal(':'), field("ARC", Include("[^0]"))), literal(' '), group(label("AC"), literal(':'), field("AC"), RightAligned)),
        row(cardBlock, label("AUTH_CODE"), literal(':'), field("AUTH_CODE", RightAligned)),
        row(cardBlock, label("STAN"), literal(':'), field("STAN", PadStart('0', 6)), literal(' '), field("AUTH_RESULT", RightAligned)),
        row(cardBlock, literal(' '), plain = false),
        row(cardBlock, field("SEPARATOR", DefaultValue("-"), Fill), plain = false)
      )

      // 24 equals the floor, so passing nothing here would give the same width.
      ReceiptLayout(*rows, minWidth = 24)
    }

    public fun processorLayout(): ReceiptLayout = processorLayoutLazy.value
    private val processorLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {

      // The first separator row stores its value as SEP. The SEP rows after it reuse that value
      // and depend on the storing row coming first.
      val rows = arrayOf(
        row(storeBlock, field("STORE_NAME", Optional)),
        row(storeBlock, field("STORE_ADDRESS", Optional)),
        row(storeBlock, group(field("STORE_ZIP"), literal(' '), field("STORE_CITY"), Optional)),
        row(storeBlock, group(label("STORE_PHONE"), literal(' '), field("STORE_PHONE"), Optional)),
        row(storeBlock, group(label("STORE_BRN"), literal(' '), field("STORE_BRN"), Optional)),
        row(storeBlock, literal(' '), plain = false),
        row(storeBlock, field("SEPARATOR", DefaultValue("-"), StoreAs("SEP"), Fill), plain = false),
        row(storeBlock, field("BLOCK", Centered, Uppercase, Include("LAVEGO", "PROCESSOR"), Optional)),
        row(storeBlock, field("SEP", Fill, Include("LAVEGO", "PROCESSOR"), Optional), plain = false),
        row(storeBlock, literal(' '), plain = false),

        row(transBlock, field("DATE"), literal(' '), field("TIME", RightAligned)),
        row(transBlock, group(field("TYPE"), literal(' '), field("AMOUNT", RightAligned), Exclude("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(field("TYPE"), literal(' '), field("AMOUNT_SUBTOTAL", RightAligned), Include("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(label("AMOUNT_SURCHARGE"), literal(' '), field("AMOUNT_SURCHARGE", RightAligned), Include("\\d", "AMOUNT_SURCHARGE"), Optional)),
        row(transBlock, group(label("AMOUNT_EXTRA"), literal(' '), field("AMOUNT_EXTRA", RightAligned), Include("\\d", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, group(label("AMOUNT"), literal(' '), field("AMOUNT", RightAligned), Include("\\d", Condition.Mode.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"), Optional)),
        row(transBlock, literal(' '), plain = false),
        row(transBlock, field("CARD_NAME"), group(label("PSN"), literal(':'), field("PSN", Include("[^0]")), Optional, RightAligned)),
        row(transBlock, field("CARD_SCHEME", Exclude("LAVEGO|SWEDBANK", "PROCESSOR"), Optional)),
        row(transBlock, field("PARTIAL_PAN", Mask(4), Include("WORLDPAY", "PROCESSOR"), Optional)),
        row(transBlock, field("PARTIAL_PAN", Mask('#', 4), Chunked(' ', 4), Include("LAVEGO", "PROCESSOR"), Optional)),
        row(transBlock, field("PARTIAL_PAN", Exclude("WORLDPAY|LAVEGO", "PROCESSOR"), Optional)),
        row(transBlock, label("TERM"), literal(':'), group(field("TERM"), group(literal('-'), field("STAN", PadStart('0', 6), Include("[^0]"))), RightAligned)),
        row(transBlock, field("AI")),
        row(transBlock, field("AMN", Optional)),
        row(transBlock, group(field("TCC", DefaultValue(" ")), group(label("MN"), literal(':'), field("MN", Mask(4), PadStart(10)), RightAligned), Include("ELAVON|WORLDPAY", "PROCESSOR"), Optional)),
        row(transBlock, field("TCC", Optional, Include("JPMCHASE", "PROCESSOR"))),
        row(transBlock, group(label("MN"), literal(':'), field("MN", PadStart('0', 10), RightAligned), Include("LAVEGO", "PROCESSOR"), Optional)),
        row(transBlock, group(field("TCC", DefaultValue(" ")), group(label("MN"), literal(':'), field("MN", PadStart('0', 10)), RightAligned), Exclude("ELAVON|WORLDPAY|JPMCHASE|LAVEGO", "PROCESSOR"), Optional)),
        row(transBlock, literal(' '), plain = false),
        row(transBlock, field("SEP", Fill), plain = false),
        row(transBlock, literal(' '), plain = false),

        row(cardBlock, label("AID"), literal(':'), field("AID", Uppercase, RightAligned)),
        row(cardBlock, group(text("TID: "), field("ATERM", Mask(4), Uppercase, RightAligned), Include("WORLDPAY", "PROCESSOR"), Optional)),
        row(cardBlock, group(label("ATERM"), text(": "), field("ATERM", Mask(4), Uppercase, RightAligned), Include("ELAVON", "PROCESSOR"), Optional)),
        row(cardBlock, group(text("T-ID: "), field("ATERM", Uppercase, RightAligned), Include("LAVEGO", "PROCESSOR"), Optional)),
        row(cardBlock, group(label("ATERM"), text(": "), field("ATERM", Uppercase, RightAligned), Exclude("ELAVON|WORLDPAY|LAVEGO", "PROCESSOR"), Optional)),
        row(cardBlock, group(label("ARC"), literal(':'), field("ARC"), Include("[^0]", "ARC"), Optional), literal(' ', Optional, false), group(label("AC"), literal(':'), field("AC"), RightAligned, Include("[\\w\\d]+", "AC"), Optional)),
        row(cardBlock, label("AUTH_CODE"), literal(':'), field("AUTH_CODE", RightAligned)),
        row(cardBlock, group(label("STAN"), literal(':'), field("STAN", PadStart('0', 6)), literal(' '), field("AUTH_RESULT", RightAligned), Exclude("LAVEGO", "PROCESSOR"), Optional)),
        row(cardBlock, group(text("TA-Nr:"), field("STAN", PadStart('0', 6), RightAligned), Include("LAVEGO", "PROCESSOR"), Optional)),
        row(cardBlock, literal(' '), plain = false),
        row(blockInState(cardBlock, BatchStatus.COMPLETED), field("AUTH_RESULT", Optional, Centered, Include("LAVEGO", "PROCESSOR"))),
        row(cardBlock, field("SEP", Fill), plain = false),
        row(cardBlock, field("CONTACTLESS_USED", Optional, Centered, Uppercase)),
        row(cardBlock, field("CVM_USED", Optional, Centered, Uppercase)),
        row(cardBlock, field("BLOCK", Optional, Centered, Uppercase)),
        row(cardBlock, field("SEP", Fill), plain = false)
      )

      ReceiptLayout(*rows, minWidth = 28)
    }

    public fun customLayout(): ReceiptLayout = customLayoutLazy.value
    /**
     * Shares the processor layout's Row objects and only changes the date and time formats.
     */
    private val customLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {
      processorLayout().withOptions(dateFormat = "custom:d=Y", timeFormat = "custom:d=HS")
    }

    public fun shortCustomLayout(): ReceiptLayout = shortCustomLayoutLazy.value
    private val shortCustomLayoutLazy = lazy(LazyThreadSafetyMode.NONE) {
      processorLayout().withOptions(dateFormat = "custom-short:d=Y;s=.", timeFormat = "custom:d=H!S")
    }

    /**
     * Name codes S, A and B must stay in line with blockForCode below and with the suffixes added
     * to BLOCK references.
     */
    @JvmField
    public val storeBlock: Template = block("S")
    @JvmField
    public val cardBlock: Template = block("B")
    @JvmField
    public val transBlock: Template = block("A")

    /**
     * The match ignores case, so 's' also maps to the store block. Any other character gives null.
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
