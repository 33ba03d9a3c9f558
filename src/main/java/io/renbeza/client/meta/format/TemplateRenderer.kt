/*
 * Declares the hooks a renderer implements to turn a ReceiptLayout into output of type O, building
 * columns of type C and producing a result of type T from finish. Each hook receives a RenderScope
 * describing the current position: template mode, group, field, index among count siblings, depth,
 * available width, and the FieldMap supplying text. Two hooks have empty default bodies, so an
 * implementation need override only the rest.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.AlignedTrait
import io.renbeza.client.meta.format2.BaseTrait
import io.renbeza.client.meta.format2.FieldRef
import io.renbeza.client.meta.format2.FunctionTrait
import io.renbeza.client.meta.format2.Group
import io.renbeza.client.meta.format2.ReceiptLayout
import io.renbeza.client.meta.format2.Template
import io.renbeza.client.meta.format2.TemplateGroup
import io.renbeza.client.meta.format2.TextTemplate
import io.renbeza.client.meta.format2.TraitSet

interface TemplateRenderer<T, O, C> {

    /**
     * Output transformers keyed by name.
     */
    val namedScopes: Map<String, FunctionTrait.Transformer2<O>>

    interface RenderScope<O> {
        val mode: Template
        val style: Group?
        val builder: TraitSet
        val node: TemplateGroup?
        val text: TextTemplate?
        val index: Int
        val count: Int
        val depth: Int
        val field: FieldRef?
        val children: List<ReceiptLines>

        val width: Int
        val fields: FieldMap
        // A var, so hooks can replace the output being built rather than only change it in place.
        var output: O
        val label: String

        // The TraitSet subtype is chosen by the caller at each use.
        fun <T : TraitSet> getElement(): T

        // Returns Nothing, so it always throws and code after a call is unreachable.
        fun fail(message: String? = null, cause: Throwable? = null): Nothing
    }

    fun renderTemplate(receiptTemplate: ReceiptLayout, width: Int): O

    // Called before each row is measured; renderers that keep no per-row state leave it empty.
    fun openScope(scope: RenderScope<O>) {}

    fun openSection(scope: RenderScope<O>, traits: List<AlignedTrait>)

    /**
     * Also receives how many rows of the section were non-empty.
     */
    fun closeSection(scope: RenderScope<O>, traits: List<AlignedTrait>, nonEmptyRows: Int)

    fun countColumns(scope: RenderScope<O>, columns: List<C?>): Int

    // Called as a group opens, with its style traits and frame depth; a no-op unless overridden.
    fun trimDepth(scope: RenderScope<O>, traits: List<AlignedTrait>, depth: Int) {}

    /**
     * May return null; expandColumns takes such nullable columns and returns a list with no null
     * elements.
     */
    fun createColumn(scope: RenderScope<O>, nameOrValue: String?, traits: List<AlignedTrait>): C?

    fun expandColumns(scope: RenderScope<O>, columns: List<C?>, traits: List<AlignedTrait>, depth: Int): List<C>

    fun createTextColumn(scope: RenderScope<O>, text: String?, traits: List<AlignedTrait>): C?

    fun columnText(scope: RenderScope<O>, column: C?): String?

    fun finish(scope: RenderScope<O>): T

}
