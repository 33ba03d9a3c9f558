/*
 * Formats a field map against a receipt layout, row by row, and drives a renderer that builds the
 * output. Consecutive allowed rows that share a block form one section, which is opened and closed
 * on the renderer, and each row's templates are expanded recursively into columns from groups,
 * field references and text templates. Traits flow down that tree: traitsFor trims them by
 * position, collectTraits merges and de-duplicates them, and applyTraits turns them into string
 * edits. One Scope2 per call holds the moving cursor (block, row, group, field, text, frame
 * stack), which each method sets before calling the renderer and resets afterwards. Ignored output
 * is signalled by the scope's random label string and by the ignored flag of Result2.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format.TemplateRenderer.RenderScope
import io.renbeza.client.meta.format2.AlignedTrait
import io.renbeza.client.meta.format2.BaseTrait
import io.renbeza.client.meta.format2.BoldTrait
import io.renbeza.client.meta.format2.DefaultTrait
import io.renbeza.client.meta.format2.ExcludeTrait
import io.renbeza.client.meta.format2.FeatureFlags
import io.renbeza.client.meta.format2.FieldRef
import io.renbeza.client.meta.format2.FormatTrait
import io.renbeza.client.meta.format2.FunctionTrait
import io.renbeza.client.meta.format2.Group
import io.renbeza.client.meta.format2.IncludeTrait
import io.renbeza.client.meta.format2.ItalicTrait
import io.renbeza.client.meta.format2.LowercaseModifier
import io.renbeza.client.meta.format2.MandatoryModifier
import io.renbeza.client.meta.format2.MaskSpec
import io.renbeza.client.meta.format2.MaskStartSetting
import io.renbeza.client.meta.format2.MergeModifier
import io.renbeza.client.meta.format2.OptionalTrait
import io.renbeza.client.meta.format2.PadEndSetting
import io.renbeza.client.meta.format2.PadEndTrait
import io.renbeza.client.meta.format2.PadStartTrait
import io.renbeza.client.meta.format2.QuarantineState
import io.renbeza.client.meta.format2.ReceiptLayout
import io.renbeza.client.meta.format2.RemoveTrait
import io.renbeza.client.meta.format2.SplitTrait
import io.renbeza.client.meta.format2.TemplateGroup
import io.renbeza.client.meta.format2.Template
import io.renbeza.client.meta.format2.TextTemplate
import io.renbeza.client.meta.format2.TraitSet
import io.renbeza.client.meta.format2.UppercaseModifier
import io.renbeza.client.meta.format2.VariableSetting
import io.renbeza.client.meta.format2.hasState

import java.util.ConcurrentModificationException
import java.util.LinkedList
import java.util.UUID

/**
 * Formats a [FieldMap] against a [ReceiptLayout], applying the traits of each
 * template and passing the results to a [TemplateRenderer].
 */
@Suppress("NAME_SHADOWING")
class TemplateFormatter<T : Any, O : Any, C : Any>(
        val template: ReceiptLayout,
        val formatter: TemplateRenderer<T, O, C>,
        val traitOrder: Comparator<BaseTrait>? = null) {

  /**
   * Runs one full pass over the layout's rows and returns whatever the renderer's finish produces;
   * block, when given, limits section output and measuring to rows whose block has the same name.
   */
  @JvmOverloads
  fun format(
          data: FieldMap,
          width: Int? = null,
          block: Template? = null,
          localiser: Localiser? = null): T {
    // The data's right-to-left flag must agree with the layout locale's direction; a layout with
    // no locale accepts any data.
    require(template.locale == null || isRtl(template.locale) == data.rtl) { "${template.locale} !~ ${data.locale}" }
    // A localiser is attached to the data only once; after that, a supplied localiser must have
    // the data's own locale, or the call fails.
    if (data.localiser == null) data.withTemplate(localiser ?: Localiser.forLocale(data.locale), template)
    else if (localiser != null && localiser.locale != data.locale) throw IllegalArgumentException("$data != $localiser")

    // The data's modification count is captured here so that any change to the data while the rows
    // are formatted is detected at the start of each row.
    val modCount = data.modCount
    val width = width ?: template.minWidth
    val out = invokeSafely(formatter) { o -> o.renderTemplate(template, width) }
            ?: throw ReceiptException(message = "missing formatter out")

    // The scope holds all cursor state for this call, and the finally block below releases the
    // variables it wrote into the data, on failure as well as on success.
    val scope = Scope2(data, width, out)
    try {
      var blockCount = 0
      var autoTraitStack: List<BaseTrait>? = null

      for ((index, item) in template.rows.withIndex()) {
        if (data.modCount != modCount) throw ConcurrentModificationException("$data")

        // Rows whose block fails the data's transaction state or plain state check are skipped
        // entirely: they open no section and are neither counted nor measured.
        val rowBlock = item.findTemplate()
        if (scope.isAllowed(rowBlock)) {
          // A change of block closes the previous section, passing its row total, and opens a new
          // one, so a run of rows sharing one block makes exactly one section.
          if (rowBlock != scope.block) {
            // The section is closed only if the old block matched the filter, since only those
            // sections were opened.
            if (scope.block != null && scope.matchesBlock(block)) {
              val autoTraits = if (autoTraitStack == null) emptyList() else autoTraitStack
              scope.item = null
              invokeSafely(formatter, scope) { o -> o.closeSection(scope, autoTraits.filterIsInstance<AlignedTrait>(), blockCount) }
              blockCount = 0
              autoTraitStack = null
            }
            scope.block = rowBlock
            if (scope.matchesBlock(block)) {
              // The traits gathered here come from whatever scope.builder resolves to at this
              // point; their aligned members are kept so the same list can be handed to
              // closeSection.
              val traits = collectTraits(scope).first
              autoTraitStack = traits
              scope.item = null
              invokeSafely(formatter, scope) { o -> o.openSection(scope, traits.filterIsInstance<AlignedTrait>()) }
            }
          }

          // countValue counts every allowed row across all blocks, while index is the one-based
          // position in the full row list, so skipped rows still advance it.
          scope.countValue += 1
          scope.index = index + 1
          scope.item = item

          // blockCount adds up the measure results of the matching rows in the current section and
          // is reset whenever that section closes.
          if (scope.matchesBlock(block))
            blockCount += measure(scope)
        }
      }

      // The last section is closed after the loop; if no row was allowed, block stays null and
      // nothing is closed.
      if (scope.matchesBlock(block)) {
        val autoTraits = if (autoTraitStack == null) emptyList() else autoTraitStack
        scope.item = null
        invokeSafely(formatter, scope) { o -> o.closeSection(scope, autoTraits.filterIsInstance<AlignedTrait>(), blockCount) }
      }

      return invokeSafely(formatter, scope) { o -> o.finish(scope) }
    } finally {
      scope.release()
    }
  }

  fun measure(scope: Scope2): Int {
    // Frames left over from the previous row are dropped so each row starts at depth zero.
    scope.frames.clear()

    invokeSafely(formatter, scope) { o -> o.openScope(scope) }
    // the row's templates are formatted from the second one on
    val r = formatTemplates(scope, scope.item!!.templates, 1, emptyList(), scope.item!!)
    val cols = r.value
    // The row's columns, treated as empty when there are none, are turned by the renderer into the
    // number added to the section total.
    return invokeSafely(formatter, scope) { o -> o.countColumns(scope, cols ?: emptyList()) }
  }

  /**
   * Picks which inherited traits an element keeps, based on its position among its siblings. For
   * example, with inherited [PadStart, PadEnd, Bold] and three fields, the first field keeps
   * PadStart, the middle one keeps none of them, and the last keeps PadEnd. With no inherited
   * traits, the empty list is returned unchanged.
   */
  fun traitsFor(isFirst: Boolean, isLast: Boolean, template: TraitSet, inheritedTraits: List<BaseTrait>): List<BaseTrait> {

    if (inheritedTraits.isNotEmpty()) {
      // A nested group is passed every inherited trait except variables, so it can split them
      // again among its own children.
      if (template is TemplateGroup) return inheritedTraits.filter { q -> q !is VariableSetting }
      if (!isFirst) {
        // A last element that is not also first keeps the end-side traits but drops the start
        // side, functions, merge and styling; middle elements also lose the pad-end, split and
        // end-mask traits.
        if (isLast) return inheritedTraits.filter { q -> q !is VariableSetting && q !is FunctionTrait && q !is MergeModifier && q !is BoldTrait && q !is ItalicTrait && q !is PadStartTrait && q !is MaskStartSetting }
        else return inheritedTraits.filter { q -> q !is VariableSetting && q !is FunctionTrait && q !is MergeModifier && q !is BoldTrait && q !is ItalicTrait && q !is PadStartTrait && q !is PadEndTrait && q !is MaskStartSetting && q !is PadEndSetting && q !is SplitTrait }
      }
      // The first element keeps pad start, mask start and functions but drops the end-side traits,
      // which belong to the last element, and bold, italic and merge, which the renderer puts once
      // around the whole group. A single element that is both first and last keeps everything.
      if (!isLast) return inheritedTraits.filter { q -> q !is VariableSetting && q !is MergeModifier && q !is BoldTrait && q !is ItalicTrait && q !is PadEndTrait && q !is PadEndSetting }
    }
    return inheritedTraits
  }

  /**
   * Formats templates[start..] in order and flattens their columns into a single list. Under a row
   * or any other Group parent, ignored children are simply left out; under any other parent, one
   * ignored child makes the whole call return a skipped result.
   */
  fun formatTemplates(
          scope: Scope2,
          templates: List<TraitSet>,
          start: Int = 0,
          inheritedTraits: List<BaseTrait>,
          parent: TemplateGroup): Result2<List<C?>> {
    // With start equal to templates.size the capacity is zero and the loop body never runs, so an
    // empty list is returned.
    val result = ArrayList<C?>(templates.size - start)

    for (i in start .. templates.size - 1) {
      val template = templates[i]
      val result2 = when (template) {
        is TemplateGroup -> formatGroup(scope, template, traitsFor(i == start, i == templates.size - 1, template, inheritedTraits), parent)
        is FieldRef -> formatField(scope, template, traitsFor(i == start, i == templates.size - 1, template, inheritedTraits))
        is TextTemplate -> formatText(scope, template, traitsFor(i == start, i == templates.size - 1, template, inheritedTraits))
        else -> scope.fail("unknown template: $template")
      }

      val column = result2.value
      if (result2.isIgnored) {
        if (parent !is Group) return scope.skipped()
      } else {
        // Nested groups return lists, which are spliced in, so the result is always one flat list
        // of columns.
        if (column is kotlin.collections.Collection<*>)
          result.addAll(column as Collection<C?>)
        else
          result.add(column as C?)
      }
    }

    // wrap marks a result ignored only when the value is null or the label, so an empty list
    // returned here is not ignored.
    return scope.wrap(result)
  }

  /**
   * Pushes a frame, formats the children with the group's merged traits, lets the renderer trim
   * and expand columns at the current frame depth, then restores the previous group and pops the
   * frame.
   */
  fun formatGroup(
          scope: Scope2,
          group: TemplateGroup,
          inheritedTraits: List<BaseTrait>,
          parent: TemplateGroup): Result2<List<C?>> {

    scope.frames.push(Frame(parent, inheritedTraits))
    scope.group = group

    // At this point scope.builder is this group, because field and text are null between elements,
    // so its own traits are merged with the inherited ones.
    val (traits, variable) = collectTraits(scope, inheritedTraits)

    // The depth is read after the push, so a group directly under a row sees 1.
    val frameCount = scope.frames.size
    val padTraits = ArrayList<AlignedTrait>()
    for (trait in traits) if (trait is AlignedTrait) padTraits.add(trait)

    invokeSafely(formatter, scope) { o -> o.trimDepth(scope, padTraits, frameCount) }

    val result = formatTemplates(scope, group.templates, 0, traits, group)
    val cols = result.value

    val isIgnored = result.isIgnored

    val result2 = invokeSafely(formatter, scope) { o -> o.expandColumns(scope, cols ?: emptyList(), padTraits, frameCount) }

    // The group's variable is set even when the group is ignored; only a result of exactly one
    // column supplies a value, and any other count passes null to columnText.
    scope.addTrait(variable, if (result2.size == 1) result2[0] else null)
    // Top-level groups sit under a Group row, so the cursor goes back to null; nested groups
    // restore their enclosing group.
    scope.group = if (parent is Group) null else parent
    scope.frames.pop()

    return if (isIgnored) scope.skipped() else scope.wrap(result2)
  }

  /**
   * Resolves the referenced value from the data, runs it through the traits and asks the renderer
   * for a column. Ignored values give a null, ignored result and set no variable.
   */
  fun formatField(
          scope: Scope2,
          field: FieldRef,
          inheritedTraits: List<BaseTrait>): Result2<C?> {
    scope.field = field
    // The frame's ancestor is the enclosing group, or the row itself when the field sits directly
    // in a row.
    scope.frames.push(Frame(scope.group ?: scope.item!!, inheritedTraits))

    val (traits, variable) = collectTraits(scope, inheritedTraits)
    val value = scope.fields.resolveField(field)
    val result = applyTraits(scope, value, traits)

    val column = result.value
    val result2 = if (result.isIgnored) null else invokeSafely(formatter, scope) { o -> o.createColumn(scope, column, traits.filterIsInstance<AlignedTrait>()) }

    if (!result.isIgnored) scope.addTrait(variable, result2)
    scope.field = null
    scope.frames.pop()

    return scope.wrap(result2)
  }

  /**
   * Works like formatField, except that the string comes from the template itself rather than from
   * the data.
   */
  fun formatText(
          scope: Scope2,
          text: TextTemplate,
          inheritedTraits: List<BaseTrait>): Result2<C?> {
    scope.text = text
    scope.frames.push(Frame(scope.group ?: scope.item!!, inheritedTraits))

    val (traits, variable) = collectTraits(scope, inheritedTraits)
    val value = text.text
    val result = applyTraits(scope, value, traits)

    val column = result.value
    val result2 = if (result.isIgnored) null else invokeSafely(formatter, scope) { o -> o.createTextColumn(scope, column, traits.filterIsInstance<AlignedTrait>()) }

    if (!result.isIgnored) scope.addTrait(variable, result2)
    scope.text = null
    scope.frames.pop()

    return scope.wrap(result2)
  }

  /**
   * Applies the traits in list order to one string and returns it wrapped, so a value turned into
   * the label comes back as ignored.
   */
  fun applyTraits(scope: Scope2, value: String?, traits: List<BaseTrait>): Result2<String> {
    val original = value
    val iterator = traits.iterator()
    // The raw value is kept in original for FunctionTrait substitutions, while a null is treated
    // as empty for every other trait.
    var value = value ?: ""

    if (value != scope.label) {
      while (iterator.hasNext()) {
        val i = iterator.next()

        var applied = true
        when (i) {
          is FeatureFlags -> {
            val language = i.locale.language
            val country = i.locale.country
            val language2 = scope.fields.locale.language
            val country2 = scope.fields.locale.country
            // A blank language matches on country alone and a blank country matches on language
            // alone; for example, a flag for language de with no country matches data in de_AT.
            val match = when {
              language.isBlank() -> country == country2
              country.isBlank() -> language == language2
              else -> language == language2 && country == country2
            }
            // A failed locale match blanks the value, which later Optional or Default traits can
            // still replace.
            if (!match) value = ""
          }
          is MandatoryModifier -> { }
          is OptionalTrait -> if (value.isBlank()) value = scope.label
          is DefaultTrait -> if (value.isBlank()) value = i.text
          is RemoveTrait -> value = i.pattern.matcher(value).replaceAll("")
          is ExcludeTrait -> {
            val isMatch = i.matcher.matches(scope.fields, value)
            // The value is blanked when the matcher matches, or when it fails to match for a
            // negated matcher.
            if (isMatch != i.matcher.isNegated) value = ""
          }
          is IncludeTrait -> {
            val isMatch = i.rule.matches(scope.fields, value)
            // The value is blanked when a plain rule does not match, or when a negated rule does
            // match.
            if (isMatch == i.rule.isNegated) value = ""
          }
          is UppercaseModifier -> value = value.uppercase(scope.fields.locale)
          is LowercaseModifier -> value = value.lowercase(scope.fields.locale)
          is PadStartTrait -> value = value.padStart(i.spec.width, paddingChar(i.spec))
          is PadEndTrait -> value = value.padEnd(i.spec.width, paddingChar(i.spec))
          is MaskStartSetting -> {
            // Keeps the first width characters and pads the rest back to the old length; for
            // example, 123456789 with width 4 and pad * gives 1234*****. Values no longer than
            // width are unchanged.
            value = value.take(i.mask.width).padEnd(value.length, paddingChar(i.mask))
          }
          is PadEndSetting -> {
            // Keeps the last width characters and pads the front back to the old length, so
            // 123456789 with width 4 and pad * gives *****6789.
            value = value.takeLast(i.padding.width).padStart(value.length, paddingChar(i.padding))
          }
          is SplitTrait -> {
            if (i.spec.width > 0)
              // Breaks the value into chunks of width characters, keeping a shorter last chunk,
              // and joins them with the padding character: 12345678 with width 3 and - gives
              // 123-456-78.
              value = value.windowed(i.spec.width, i.spec.width, true).joinToString("" + paddingChar(i.spec))
          }
          is FormatTrait -> {
            // Without a localiser, or if any step yields null, the value is left as it was.
            value = scope.fields.localiser?.newFormatter()?.format(i.text, value)?.out()?.toString()
                    ?: value
          }
          is FunctionTrait -> {
            for (name in i.names) {
              // Each named substitution receives the current value and the raw original; a name
              // the renderer does not know keeps the value.
              value = scope.applySubstitution(name, value, original ?: "")
              if (value == scope.label) break
            }
          }
          is VariableSetting -> { }
          is QuarantineState -> { }
          else -> applied = false
        }

        // Once a trait yields the label, processing stops and that trait is not removed from the
        // list.
        if (value == scope.label) break
        // The list built by collectTraits is mutable, so applied traits are removed from it, and
        // the later createColumn or createTextColumn call sees only the aligned traits that were
        // not consumed here.
        if (applied && iterator is MutableIterator<*>) iterator.remove()
      }
    }

    return scope.wrap(value)
  }

  /**
   * Merges the current element's own traits with the inherited ones, where the set drops equal
   * duplicates, and sorts them by traitOrder or by natural order. It returns the first
   * VariableSetting in that order separately from the other traits.
   */
  fun collectTraits(scope: Scope2, inheritedTraits: List<BaseTrait> = emptyList()): Pair<List<BaseTrait>, VariableSetting?> {
    val set = scope.builder.traits.values.toMutableSet()
    set.addAll(inheritedTraits)
    val list = set.toList()
    val traits = (if (traitOrder != null) list.sortedWith(traitOrder) else list.sorted()).toMutableList()

    var variable: VariableSetting? = null
    val traitOrderSet = HashSet<Any?>()
    val iterator = traits.iterator()
    while (iterator.hasNext()) {
      val i = iterator.next()
      if (i is VariableSetting) {
        // Because the list is sorted first, the sort decides which of several traits with the same
        // order value survives.
        if (variable == null) variable = i
      } else if (traitOrderSet.add(i.order)) {
        continue
      }
      // variable traits and traits of an order already seen are dropped
      iterator.remove()
    }

    return Pair(traits, variable)
  }

  /**
   * The mask's own character takes precedence, then the layout's pad character, then '*'.
   */
  fun paddingChar(spec: MaskSpec): Char = spec.mask ?: template.padChar ?: '*'

  /**
   * Runs a renderer call and rethrows a ReceiptException unchanged; any other Throwable, Errors
   * included, is wrapped in a ReceiptException carrying the scope.
   */
  fun <S> invokeSafely(formatter: TemplateRenderer<T, O, C>, scope: RenderScope<O>? = null, block: (TemplateRenderer<T, O, C>) -> S): S {
    try {
      return block(formatter)
    } catch (e: ReceiptException) {
      throw e
    } catch (t: Throwable) {
      throw ReceiptException(scope, cause = t)
    }
  }

  override fun toString(): String {
    return "Formatter[$template; $formatter]"
  }


  /**
   * Holds a value and an ignored flag. By default, a null value or a collection with no non-null
   * elements counts as ignored, but Scope2.wrap passes its own flag.
   */
  class Result2<R>(val value: R?, private val ignored: Boolean = value == null || value is kotlin.collections.Collection<*> && value.filterNotNull().isEmpty()) {

    val isIgnored get() = ignored

    val isIgnoreFlag get() = ignored

    val result get() = value

    fun copyWith(result: R? = value, ignore: Boolean = ignored) = Result2(result, ignore)

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Result2<*>) return false
      if (value != other.value) return false
      if (ignored != other.ignored) return false

      return true
    }

    /**
     * A null value hashes to 0, and the hash stays consistent with equals because both compare
     * value and flag.
     */
    override fun hashCode(): Int {
      var result = value.hashCode()
      result = 31 * result + if (ignored) 1 else 0
      return result
    }

    override fun toString(): String {
      return "" + value
    }
  }


  /**
   * Holds one nesting level: the enclosing group and the traits handed down to the element
   * formatted inside it.
   */
  class Frame(
          val ancestor: TemplateGroup,
          val traits: List<BaseTrait>) : ReceiptLines {

    override val lines get() = traits

    override val summary get() = ancestor

    override fun iterator(): Iterator<BaseTrait> = traits.iterator()

    override fun equals(other: Any?): Boolean {
      if (other is Frame) return this === other || (ancestor == other.ancestor) && (traits == other.traits)
      else                return false
    }

    /**
     * Hashing uses only the ancestor, which is consistent with equals because equal frames share
     * that ancestor.
     */
    override fun hashCode() = ancestor.hashCode()

    override fun toString() =
            if (traits.isEmpty()) "$ancestor"
            else "$ancestor+$traits"
  }


  /**
   * Holds the mutable cursor and the per-call values that the renderer reads through RenderScope
   * while one format call runs; it is created fresh for every call.
   */
  inner class Scope2(
          val data: FieldMap,
          val widthValue: Int,
          override var output: O) : RenderScope<O> {

    private val variableTraits = LinkedList<VariableSetting>()

    var frames = LinkedList<Frame>()

    var countValue = 0
    override var index = 0
    var block: Template? = null
    var item: Group? = null
    var group: TemplateGroup? = null
    override var field: FieldRef? = null
    override var text: TextTemplate? = null
    /**
     * The label is a random sentinel per scope, used as the ignore marker so it is unlikely to
     * equal real data.
     */
    override val label: String = "IGNORE-${UUID.randomUUID()}"

    /**
     * Depth counts the variables written into the data during this call, not the frame nesting.
     */
    override val depth get() = variableTraits.size

    /**
     * count returns the layout width, while width below returns the number of allowed rows seen so
     * far.
     */
    override val count get() = widthValue

    override val mode get() = block ?: fail()

    override val children get() = frames

    override val node get() = group

    override val style get() = item

    /**
     * Resolves the innermost element being formatted, falling back to the block; with no block
     * set, mode throws.
     */
    override val builder get() = text ?: field ?: group ?: item ?: mode

    override val fields get() = data

    override val width get() = countValue

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the element.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : TraitSet> getElement(): T = builder as T

    override fun fail(message: String?, cause: Throwable?): Nothing {
      throw ReceiptException(this@Scope2, "${message ?: this@Scope2}", cause)
    }

    /**
     * Both the transaction state and the plain state of the data must be accepted by the block.
     */
    fun isAllowed(currentBlock: Template?): Boolean {
      return currentBlock.hasState(data.transactionState) && currentBlock.hasState(data.state)
    }

    /**
     * Marks the result ignored when the value is null or is the label sentinel.
     */
    fun <R> wrap(value: R?) = Result2((value), (value == null || value == label))

    /**
     * A section must be open; a null filter matches any block, otherwise the block names must be
     * equal.
     */
    fun matchesBlock(block: Template?): Boolean {
      return this.block != null && (block == null || block.name == this.block?.name)
    }

    /**
     * Any exception thrown by the named transform, or a null result, leaves the value unchanged.
     */
    fun applySubstitution(name: String, value: String, original: String) = try {
      formatter.namedScopes[name]?.transform(this, value, original)
    } catch (e: Throwable) {
      null
    } ?: value

    /**
     * Stores the column's text in the data under the variable and records the variable so release
     * can remove it after the call.
     */
    fun addTrait(varTrait: VariableSetting?, value: C?) {
      if (varTrait != null) {
        data.setField(varTrait, formatter.columnText(this, value))
        variableTraits.add(varTrait)
      }
    }

    /**
     * Removes from the data every variable written during this call and forgets them; format calls
     * it from its finally block.
     */
    fun release() {
      for (i in variableTraits) {
        data.removeField(i)
      }
      variableTraits.clear()
    }

    fun <R> skipped(): Result2<R> = wrap(null)

    override fun toString(): String {
      var s = "Scope[$block=$index"
      if (field != null) s += "; $field"
      if (text != null) s += "; $text"
      if (group != null) s += "; $group"
      if (frames.isNotEmpty()) s += "; $frames"
      if (item != null) s += "; $item"
      return "$s]"
    }
  }
}
