package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.ReceiptLayout
import java.util.Locale
import java.util.Objects

class TemplateRegistry @JvmOverloads constructor(
    val parser: TemplateParser = TemplateParser(),
    defaultTemplate: ReceiptLayout? = null,
    defaultTemplateId: TemplateId? = null,
    private val provider: TemplateStore? = null,
) :
    Iterable<TemplateId> {

    constructor(
        keepParsedRows: Boolean = false,
        defaultTemplate: ReceiptLayout? = null,
        defaultTemplateId: TemplateId? = null,
        provider: TemplateStore? = null,
    ) : this(TemplateParser(keepParsedRows), defaultTemplate, defaultTemplateId, provider)

    /**
     * Every registry keeps exactly one entry under this id, so the map is never empty and
     * defaultTemplate never throws unless that entry is removed.
     */
    val defaultTemplateId = defaultTemplateId ?: EMPTY

    val defaultTemplate: ReceiptLayout
        get() = templates[defaultTemplateId] ?: throw IllegalStateException()

    private val templates = mutableMapOf<TemplateId, ReceiptLayout>(
        this.defaultTemplateId to (defaultTemplate ?: ReceiptLayout(emptyList())),
    )

    val size: Int
        get() = templates.size

    override fun iterator(): Iterator<TemplateId> = getTemplateIds().iterator()

    fun loadTemplate(
        templateId: TemplateId,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
        template: () -> CharSequence?,
    ) = loadOrDefault(templateId, object : TemplateStore {
        // The text comes from the supplier on each lookup; it holds no prebuilt layouts.
        override fun find(templateId: TemplateId): ReceiptLayout? = null
        override fun text(templateId: TemplateId): CharSequence? = template()
        override fun clear() {}
    }, errorHandler)

    fun loadTemplate(
        templateId: TemplateId,
        template: () -> ByteArray?,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
    ) = loadTemplate(templateId, errorHandler) { template()?.decodeToString() }

    fun loadTemplate(
        templateId: TemplateId,
        template: ByteArray,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
    ) = loadTemplate(templateId, errorHandler) { template.decodeToString() }

    fun loadTemplate(
        templateId: TemplateId,
        template: CharSequence,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
    ) = loadTemplate(templateId, errorHandler) { template }

    fun loadTemplate(
        processor: String?,
        aid: String?,
        locale: Locale?,
        template: CharSequence? = null,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
    ) = loadTemplate(ofLocale(processor, aid, locale), errorHandler) { template }

    fun loadTemplate(
        processor: String?,
        aid: String?,
        locale: Locale?,
        template: ByteArray,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
    ) = loadTemplate(ofLocale(processor, aid, locale), template, errorHandler)

    fun getOrCompute(templateId: TemplateId, template: () -> ReceiptLayout) =
        templates.getOrPut(templateId, template)

    /**
     * With permutations the result lists every fallback id of every cached template, not only the
     * ids actually stored.
     */
    fun getTemplateIds(withPermutations: Boolean = false) =
        if (withPermutations) templates.keys.flatMap { it.fallbacks }.toSet() else templates.keys

    fun hasTemplate(templateId: TemplateId) = templateId in templates.keys

    private fun resolveTemplate(
        templateId: TemplateId,
        provider: TemplateStore?,
        errorHandler: ErrorHandler,
    ) =
        try {
            // A cached template wins over both providers; later loads of the same id never reach a
            // provider again.
            templates[templateId] ?: run {
                val text = provider?.text(templateId)
                // A text that fails to parse falls back to the registry's own provider.
                val template = text?.let { parser.parse(it, templateId.locale) } ?: run {
                    val defaultText = this.provider?.text(templateId)
                    when {
                        // The registry's own provider is consulted for text only when the given
                        // provider yields none, and its find is tried last.
                        this.provider != null && defaultText != null -> parser.parse(
                            defaultText,
                            templateId.locale
                        )
                        else -> provider?.find(templateId) ?: this.provider?.find(templateId)
                    }
                }
                // Only a non-null result is cached, so a miss is retried from the providers on the
                // next call.
                template?.also { templates[templateId] = it }
            }
        } catch (e: Exception) {
            // The handler may substitute the default layout; returning null rethrows the original
            // exception.
            val defaultTemplate = errorHandler.handle(e, defaultTemplate)
            if (defaultTemplate != null) defaultTemplate else throw e
        }

    fun clear(clearProvider: Boolean = true): Int {
        // The returned count excludes the default entry, which survives the clear; with three
        // templates cached this returns 2.
        val size = size - 1
        // Read before clearing, because the getter looks the default up in the map and would throw
        // once it is empty.
        val defaultTemplate = defaultTemplate
        templates.clear()
        templates[defaultTemplateId] = defaultTemplate
        if (clearProvider) provider?.clear()
        return size
    }

    fun loadOrDefault(
        templateId: TemplateId,
        provider: TemplateStore? = null,
        errorHandler: ErrorHandler = ErrorHandler.DEFAULT,
    ) = resolveTemplate(templateId, provider, errorHandler) ?: findTemplate(templateId)

    fun findTemplate(
        templateId: TemplateId,
        withPermutations: Boolean = true,
    ): ReceiptLayout {
        // Fallbacks are tried in order and the first cached match is returned.
        val templateIds =
            if (withPermutations) templateId.fallbacks
            else listOf(templateId)

        for (id in templateIds) {
            val template = templates[id]
            if (template != null && id != defaultTemplateId) return template
        }

        val default = defaultTemplate
        // A localized default is rebased onto the requested locale; a locale-free default is
        // shared as is.
        return if (default.locale == null) default else default.withLocale(templateId.locale)
    }

    override fun equals(other: Any?) = when {
        other !is TemplateRegistry -> false
        other === this -> true
        else -> templates == other.templates
    }

    override fun hashCode() = Objects.hash(templates)

    override fun toString() = getTemplateIds().toString()
}
