/*
 * Models one AID of an acquirer terminal, with a priority, a compatibility and a back-reference to
 * its terminal that is attached after construction. Equality, ordering and extension are built
 * from these values. toOutput picks a rendering from the output type's delegate and routes it to
 * the companion Formatter. The log form, the extended copy, terminal-aware equality and
 * fillBuilder all read acquirerTerminal, so setAcquirerTerminal must run before any of them.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.AcquirerAid
import io.renbeza.client.domain.Aid
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.StatsBuilder
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.util.formatNamed
import kotlin.math.sign
import io.renbeza.client.delegate

internal class AcquirerAidImpl(

        override val aid: AidValue,

        override val priority: Int,

        override val compatibility: ClientCompatibility,

        ) : AcquirerAid, StatWriter {

    /**
     * Null until setAcquirerTerminal runs, and the getter throws
     * UninitializedPropertyAccessException while it is null.
     */
    private var _acquirerTerminal: AcquirerTerminalImpl? = null

    override val acquirerTerminal: AcquirerTerminalImpl
        get() = _acquirerTerminal ?: throw UninitializedPropertyAccessException("acquirerTerminal")

    fun setAcquirerTerminal(value: AcquirerTerminalImpl) {
        _acquirerTerminal = value
    }

    override fun equals(other: Any?) = equals(other, true)

    /**
     * With includeAcquirerTerminal false, only aid, priority and compatibility are compared, so it
     * works on an entry whose terminal is unset. With true, both terminals are read and either
     * getter can throw.
     */
    fun equals(other: Any?, includeAcquirerTerminal: Boolean): Boolean {
        if (other !is AcquirerAidImpl) {
            return false
        } else if (this === other) {
            return true
        }

        return aid == other.aid && priority == other.priority && compatibility == other.compatibility &&
                (!includeAcquirerTerminal || acquirerTerminal == other.acquirerTerminal)
    }

    /**
     * Hashes only aid.aid, so entries that differ only in priority, compatibility or terminal
     * share a hash code.
     */
    override fun hashCode(): Int = aid.aid.hashCode()

    override fun toString(): String = Formatter.toShortString(this)

    override fun extended(aid: Aid?) = extended(aid?.aid)

    // The values are fixed once the acquirer terminal holding this AID is built.
    override fun immutable() = true

    /**
     * Yields null when AidValue.extended does. Otherwise the copy keeps priority and compatibility
     * and is attached to this entry's terminal, which must already be set.
     */
    override fun extended(aid: String?) = this.aid.extended(aid)?.let {
        AcquirerAidImpl(it, priority, compatibility).also { b ->
            b.setAcquirerTerminal(acquirerTerminal)
        }
    }

    /**
     * Lower priority sorts first, and sign keeps the result at -1, 0 or 1, e.g. priorities 1 and 4
     * give -1. Equal priorities fall back to compatibility.compareTo.
     */
    override fun compareTo(other: AcquirerAid) = (priority - other.priority).sign
            .let { if (it != 0) it else compatibility.compareTo(other.compatibility) }

    override fun <T> toOutput(type: OutputType<T>,
                              alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? =
            type.delegate().let { d ->
                when {
                    // Branch order matters: plain STRING gets the log form, STRING with alternate
                    // and SHORT_STRING both get the short form.
                    d == OutputTypes.STRING && !alternate -> Formatter.toLogString(this)

                    d == OutputTypes.STRING || d == OutputTypes.SHORT_STRING -> Formatter.toShortString(this)

                    d == OutputTypes.JSON -> Formatter.toStringOutput(this, type as OutputType<String>, alternate)

                    // Renders JSON under a type localised from the requested one, then parses that
                    // string into an object.
                    d == OutputTypes.JSON_OBJECT -> toOutput(OutputTypes.JSON.localise(type), alternate, index, logLevel, tag)
                            .parseJson()

                    d == OutputTypes.CSV -> Formatter.toCsvString(this, type as OutputType<String>, alternate, index)

                    d == OutputTypes.BUNDLE -> Formatter.toBundle(this, type as OutputType<PersistableBundle>, alternate)

                    else -> type.resolveOutput(this, alternate, index, logLevel, tag)
                }
            } as T?

    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?) =
            builder.fillBuilder(this, alternate, index)

    companion object Formatter {

        private fun toStringOutput(acquirerAid: AcquirerAidImpl, type: OutputType<String>, alternate: Boolean) =
                JsonOutput(type).fillBuilder(acquirerAid, alternate).build()

        private fun toCsvString(acquirerAid: AcquirerAidImpl, type: OutputType<String>, alternate: Boolean, index: Int?) =
                CsvOutput(type, index).fillBuilder(acquirerAid, alternate, index).build()

        private fun toBundle(acquirerAid: AcquirerAidImpl, type: OutputType<PersistableBundle>, alternate: Boolean) =
                BundleOutput(type).fillBuilder(acquirerAid, alternate).build()

        // Marked (alert) whenever compatibility is not FULL.
        private fun toLogString(acquirerAid: AcquirerAidImpl) = acquirerAid.run {
            // Unlike the short form, this includes the terminal's processor.
            formatNamed(this, "AcquirerAid", arrayOf(aid, acquirerTerminal.processor, priority, compatibility),
                    compatibility != ClientCompatibility.FULL)
        }

        // E.g. priority 3 with any compatibility other than FULL prints "3=" plus the aid's string
        // form and a trailing "*".
        private fun toShortString(acquirerAid: AcquirerAidImpl) = acquirerAid.run {
            "$priority" + "=" + aid + (if (compatibility != ClientCompatibility.FULL) "*" else "")
        }

        // Shared by the JSON, CSV, bundle and stats paths. The processor field goes through append
        // with a lambda returning alternate, while the others use appendField.
        private fun <T> StatsBuilder<T>.fillBuilder(
                acquirerAid: AcquirerAidImpl, alternate: Boolean, index: Int? = null): StatsBuilder<T> =
                appendField("aid", acquirerAid.aid)
                        .append("processor", acquirerAid.acquirerTerminal.processor) { alternate }
                        .appendField("priority", acquirerAid.priority)
                        .appendField("compatibility", acquirerAid.compatibility)

    }

}
