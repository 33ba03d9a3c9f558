/*
 * Captures a fixed snapshot of one action request at construction (version, environment, message
 * type, operation, argument masks and the callback interfaces the action implements) and renders
 * it into log and export formats. Each flag group becomes a zero-padded binary string and is kept
 * only when it holds a '1', otherwise null. toOutput picks a renderer by output type, and the
 * JSON, CSV and bundle paths all run the same appendStats field sequence.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.util.formatNamed
import android.os.PersistableBundle
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.ProcessingAction
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.MetadataProvider
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.getRequestIdString
import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.util.maskOfBooleans
import io.renbeza.client.meta.util.describeWithArgs
import kotlin.LazyThreadSafetyMode
import io.renbeza.client.delegate

/**
 * @suppress
 */
internal class ActionStats(

    client: ClientImpl,
    info: ActionInvocation<*>,
    val requestId: Envelope

) : StatWriter, MetadataProvider {

    val version: Version = client.clientManager.descriptor.sdkVersionInfo
    val environment = client.clientOptions.integrator.environment.environmentType()
    val actionClass = info.descriptor.actionClass
    val operation = info.operation
    val type = info.messageId
    val protocol = info.protocol
    val argsUsage = info.presenceMask
    /**
     * The validity mask is kept only when some digit is '1'; a mask of all zeros becomes null.
     */
    val argsDeprecated = info.validityMask.takeIf { it.contains('1') }
    /**
     * Two flags, the first fixed to false and the second the strict setting, become a binary
     * string padded to two digits; null when no digit is '1'.
     */
    val internalFlags = (Integer.toBinaryString(maskOfBooleans(
        false, info.isStrict,
    )).padStart(2, '0')).takeIf { it.contains('1') }

    val implClass = info.action.javaClass
    val implInstance = try { System.identityHashCode(info.action).let { it to "@${it.toString(16)}" }.let {
        info.action.toString().substringAfter(implClass.name).replace(it.second, "").let { text ->
            if (it.first.toString() !in text) "$text#${it.first}" else text // append the identity hash when the text lacks it
        } }
    } catch (ignore: Throwable) { null }

    /**
     * Four interface checks in the listed order plus whether the client options hold a global
     * requestHandler; the list is reversed before masking, so the global flag goes first, and
     * reordering the list changes what each digit means.
     */
    val requestHandlerCallbacks = try {
        listOf(
            RequestHandlerOnAbort::class.java,
            RequestHandlerOnRequestOptions::class.java, // note order
            RequestHandlerOnRequest::class.java,
            RequestHandler::class.java
        ).map {
            it.isInstance(info.action)
        }.plus(client.clientOptions.requestHandler != null).reversed().toBooleanArray().let {
            Integer.toBinaryString(maskOfBooleans(*it)).padStart(it.size, '0')
        }.takeIf { it.contains('1') }
    } catch (ignore: Throwable) { null }

    /**
     * Four flags padded to four digits: implements ProcessingAction, wants processing updates,
     * implements MustRemainInBackground, asks for an early result.
     */
    val processingCallbacks = ((
        Integer.toBinaryString(maskOfBooleans(
            info.action is ProcessingAction,
            (info.action as? ProcessingAction)?.processingUpdates == true,
            info.action is MustRemainInBackground,
            (info.action as? MustRemainInBackground)?.earlyResult == true
        )).padStart(4, '0')).takeIf { it.contains('1') }
    )

    constructor(request: RequestImpl) : this(request.manager.client, request.info, request.envelope)

    /**
     * Built on first use with no guard for concurrent first access.
     */
    val statsMap by lazy(LazyThreadSafetyMode.NONE) { mapOf(
        "action-stats-request-id" to requestId.getRequestIdString(),
        "action-stats-type" to type,
        "action-stats-operation" to operation,
        "action-stats-args" to argsUsage
    ) }

    /**
     * Hashes only the envelope id while equals also compares actionClass, which keeps equal
     * objects in the same bucket.
     */
    override fun hashCode() = requestId.id.hashCode()
    override fun equals(other: Any?) = when {
        other !is ActionStats -> false
        this === other -> true
        else -> requestId == other.requestId && actionClass == other.actionClass
    }
    /** Taken once, when the request is made. */
    override fun immutable(): Boolean = true

    override fun toString() = describe(this)
    override fun getMetadata(scope: LogScope, tag: LogTag) = statsMap

    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> = builder.appendStats(this, alternate, index)

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        // Unlisted output types fall back to the type's own resolveOutput.
        return when (type.delegate()) {
            // alternate selects the short "requestId:type" summary instead of the full
            // description.
            OutputTypes.STRING -> (if (alternate) summary(this) else describe(this)) as T
            OutputTypes.SHORT_STRING -> summary(this) as T
            OutputTypes.JSON -> toJsonText(this, type as OutputType<String>, alternate) as T
            // Renders JSON text through a localised JSON type, then parses it, so both JSON forms
            // carry the same fields.
            OutputTypes.JSON_OBJECT -> toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag).parseJson() as T
            OutputTypes.CSV -> toCsv(this, type as OutputType<String>, alternate, index) as T
            OutputTypes.BUNDLE -> toBundle(this, type as OutputType<PersistableBundle>, alternate) as T
            else -> (type.resolveOutput(this, alternate, index, logLevel, tag)) as T
        }
    }

    companion object {

        fun describe(stats: ActionStats) = formatNamed(stats, "ActionStats", arrayOf<Any?>(stats.requestId, stats.actionClass, stats.implClass, stats.implInstance, stats.argsUsage, stats.argsDeprecated, stats.requestHandlerCallbacks, stats.processingCallbacks), stats.argsDeprecated != null)

        fun summary(stats: ActionStats) = buildString {
            append(stats.requestId.getRequestIdString())
            append(':')
            append(stats.type)
        }

        fun toBundle(stats: ActionStats, type: OutputType<PersistableBundle>, alternate: Boolean) =
            BundleOutput(type).appendStats(stats, alternate).build() as PersistableBundle

        fun toJsonText(stats: ActionStats, type: OutputType<String>, alternate: Boolean) =
            JsonOutput(type).appendStats(stats, alternate).build() as String

        fun toCsv(stats: ActionStats, type: OutputType<String>, alternate: Boolean, index: Int?) =
            CsvOutput(type, index).appendStats(stats, alternate, index).build() as String

        /**
         * Field order here is the order in JSON, CSV and bundle output. typeName's include
         * predicate always returns false, and operationName is added only when
         * ResponseCodes.format differs from the operation's own toString.
         */
        fun <T> OutputBuilder<T>.appendStats(stats: ActionStats, alternate: Boolean, index: Int? = null): OutputBuilder<T> =
            append("version", stats.version)
                .append("type", stats.type?.identifier)
                .field("typeName", stats.type?.toString(), include = { false })
                .append("requestId", stats.requestId.idText)
                .append("module", stats.type?.module)
                .append("protocol", stats.protocol.toString())
                .append("environment", stats.environment)
                .append("internal", stats.internalFlags, false)
                .append("action", stats.actionClass)
                .append("implType", stats.implClass)
                .append("implInstance", stats.implInstance)
                .append("operation", stats.operation)
                .field("operationName", ResponseCodes.format(stats.operation), include = { it != stats.operation.toString() })
                .append("argsUsage", stats.argsUsage)
                .append("argsDeprecated", stats.argsDeprecated, false)
                .append("requestHandlerCallbacks", stats.requestHandlerCallbacks, false)
                .append("processingCallbacks", stats.processingCallbacks, false)

    }
}
