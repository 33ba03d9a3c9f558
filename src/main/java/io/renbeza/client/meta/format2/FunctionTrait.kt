/*
 * Plain trait at order 800 that holds one or more trimmed function names.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.TemplateRenderer

class FunctionTrait(names: Iterable<String>) : BaseTrait("fun", 800), ValueHolder<Array<String>> {

    constructor(vararg names: String) : this(names.asIterable())

    val names: Array<String>

    /**
     * The names are trimmed first. An empty list, or any blank name, throws
     * IllegalArgumentException with the message "fun".
     */
    init {
        this.names = names.map { it.trim() }.toTypedArray()
        if (this.names.isEmpty()) throw IllegalArgumentException(name)
        for (entry in this.names) if (entry.isBlank()) throw IllegalArgumentException(name)
    }

    override val value: Array<String> get() = names

    override fun toString(): String {
        // For example, FunctionTrait("a") prints "(fun)=[a].".
        return "${super.toString()}=${names.contentToString()}."
    }

    fun interface Transformer2<O> {
        fun transform(scope: TemplateRenderer.RenderScope<O>, value: String, original: String): String
    }

}
