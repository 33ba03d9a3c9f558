/*
 * Converts a FailureImpl to a PersistableBundle and back, so that failures can be passed in bundle
 * form. encodeFailure writes the code, detailed code, message, origin, id and, when present, the
 * request Envelope as a nested bundle. decodeFailure reads those keys into an intermediate
 * FailureImpl. It then remaps that failure's code and detailed code through a fixed table and
 * rebuilds the message for the result. Implementers supply log, which records decode errors, and
 * client, whose capabilities appear in one message form.
 */
package io.renbeza.client.meta.bundle2

import android.os.PersistableBundle
import io.renbeza.client.Tier
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.RemoteSdkMeta
import io.renbeza.client.meta.dispatch.ResultCode
import io.renbeza.client.meta.dispatch.createFailure
import io.renbeza.client.meta.dispatch.createFailureFromCode
import io.renbeza.client.meta.keys.Modules.BundleKeys
import io.renbeza.client.meta.keys.Modules.PrefKeys.AmountKeys
import io.renbeza.client.meta.keys.Modules.ErrorKeys
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.error
import io.renbeza.client.meta.message.Category2
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.encodeChunk
import io.renbeza.client.meta.message.toModuleId
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.message.putValue
import io.renbeza.client.meta.message.toInt
import java.util.UUID
import io.renbeza.client.ifNotAvailable
import io.renbeza.client.toShortString
import io.renbeza.client.meta.dispatch.describeClient

internal interface FailureCodec {

    val log: Log2
    val client: ClientImpl

    /**
     * Returns null for a null failure, so callers can pass the result straight into an optional
     * bundle slot. The nested envelope bundle uses the same UserKeys that decodeFailure reads
     * back.
     */
    fun encodeFailure(failure: FailureImpl?, protocol: ProtocolVersion): PersistableBundle? {
        if (failure == null) return null
        return PersistableBundle().apply {
            putValue(ErrorKeys.CODE, failure.code)
            putValue(ErrorKeys.DETAILED_CODE, failure.detailedCode)
            putValue(ErrorKeys.MESSAGE, failure.message)
            putValue(ErrorKeys.ENVELOPE, failure.envelope?.let { requestId ->
                PersistableBundle().apply {
                    putValue(BundleKeys.UserKeys.ENTITY, requestId.entity)
                    // The module id is stored as its Int form, and decodeFailure restores it with
                    // toModuleId.
                    putValue(BundleKeys.UserKeys.MODULE_ID, requestId.messageId?.let { id -> id.toInt() })
                    putValue(BundleKeys.UserKeys.ID_TEXT, requestId.idText)
                    putValue(BundleKeys.UserKeys.IDENTIFIER, requestId.identifier)
                    putValue(BundleKeys.UserKeys.REQUEST_CODE, requestId.requestCode)
                    // The chunk is the only envelope field whose encoding is given the protocol
                    // version.
                    putValue(BundleKeys.UserKeys.CHUNK, requestId.chunk.encodeChunk(protocol))
                    putValue(BundleKeys.UserKeys.CREATED, requestId.created)
                    putValue(BundleKeys.UserKeys.RETRY, requestId.retry)
                    // Compatibility is stored by enum name and restored with Category2.valueOf, so
                    // renaming a Category2 constant stops bundles carrying the old name from
                    // decoding.
                    putValue(BundleKeys.UserKeys.COMPATIBILITY, requestId.compatibility?.name)
                }
            })
            putValue(ErrorKeys.ORIGIN, failure.origin.name)
            putValue(ErrorKeys.FAILURE_ID, failure.id)
        }
    }

    /**
     * Returns null for a null or empty bundle, and for any bundle whose reading throws. Otherwise
     * it builds toRemote from the raw fields, maps toRemote's code through codeErrorPair, and
     * returns a new FailureImpl with the mapped code, detailed code and message.
     */
    fun decodeFailure(meta: RemoteSdkMeta?, messageId: ModuleId, failure: PersistableBundle?, protocol: ProtocolVersion): FailureImpl? {
        return if (failure == null || failure.isEmpty) null else try {
            // Any ORIGIN other than exactly "LOCAL", including a missing one, is treated as
            // REMOTE.
            val origin = if (failure.getValue<String>(ErrorKeys.ORIGIN) == "LOCAL") Tier.LOCAL else Tier.REMOTE
            val failureMerchantInfo = BundleReader.readLocalizedMessage(failure.getValue<PersistableBundle>(ErrorKeys.MERCHANT), protocol)

            val failureIdStr = failure.getValue<String>(ErrorKeys.FAILURE_ID)

            // A missing CODE defaults to 450, which takes the 450 branch of the mapping below.
            val primaryCode = createFailure(failure.getValue(ErrorKeys.CODE)
                    ?: 450, Tier.REMOTE)
            val detailedCode = createFailureFromCode(failure.getValue(ErrorKeys.DETAILED_CODE), Tier.REMOTE)
            // A missing RETRIES value defaults to 0 and is carried as severity.
            val retries = failure.getValue<Int>(ErrorKeys.RETRIES) ?: 0
            val failureMessage = failure.getValue<String>(ErrorKeys.MESSAGE)

            val envelope = failure.getValue<PersistableBundle>(ErrorKeys.ENVELOPE)?.let {
                // A missing entity defaults to "pos", and a missing identifier falls back to the
                // id text.
                val fromEntity = it.getValue<String>(BundleKeys.UserKeys.ENTITY) ?: "pos"
                val messageId = it.getValue<Int>(BundleKeys.UserKeys.MODULE_ID)?.toModuleId()
                val idTextEnvelope = it.getValue<String>(BundleKeys.UserKeys.ID_TEXT)
                val identifier = it.getValue<String>(BundleKeys.UserKeys.IDENTIFIER) ?: idTextEnvelope
                val requestCode = it.getValue<Long>(BundleKeys.UserKeys.REQUEST_CODE)
                val created = it.getValue<Long>(BundleKeys.UserKeys.CREATED)
                val retry = it.getValue<Int>(BundleKeys.UserKeys.RETRY)
                // valueOf throws on an unknown name, which sends the whole decode to null.
                val compatibility = it.getValue<String>(BundleKeys.UserKeys.COMPATIBILITY)?.let { name -> Category2.valueOf(name) }

                // The envelope is built only when the id text is present; because identifier falls
                // back to it, identifier is then never null. A malformed id text makes
                // UUID.fromString throw, and the decode returns null.
                if (idTextEnvelope != null && identifier != null) {
                    val decodedIdText = UUID.fromString(idTextEnvelope)

                    val chunk = it.getValue<PersistableBundle>(BundleKeys.UserKeys.CHUNK)?.run {
                        // A chunk without VALUE decodes to a null chunk rather than failing.
                        val amountValue = getValue<Int>(AmountKeys.VALUE)

                        if (amountValue == null) {
                            null
                        } else {
                            val scale = getValue<Int>(AmountKeys.SCALE) ?: 0
                            val limit = getValue<Int>(AmountKeys.LIMIT)
                            // When EXACT is absent, it is inferred from the other fields. For
                            // example, scale 2 and limit 2 give true, and a null limit gives
                            // false.
                            val exact = getValue<Boolean>(AmountKeys.EXACT) ?: (limit != null && scale >= limit)
                            val zeroAllowed = getValue<Boolean>(AmountKeys.ZERO_ALLOWED) ?: false
                            val enabled = getValue<Boolean>(AmountKeys.ENABLED) ?: true

                            // MODE is an ordinal into Kind.values(); an out-of-range index gives a
                            // null kind instead of failing the decode.
                            val kind = getValue<Int>(AmountKeys.MODE)?.let { value ->
                                try {
                                    Kind.values()[value]
                                } catch (e: Exception) {
                                    null
                                }
                            }

                            ChunkList.Chunk(amountValue, scale, limit, zeroAllowed, exact, kind, enabled)
                        }
                    }

                    Envelope(fromEntity, messageId, decodedIdText, identifier, requestCode, retry, chunk, created, compatibility)
                } else {
                    null
                }
            }

            // The source becomes toRemote's version. For a local origin it is meta's short string,
            // or "N/A" when meta is null; for a remote origin it comes from describeClient().
            val source = when {
                origin.local -> meta?.let { it.toShortString() } ?: "N/A"
                else -> describeClient()
            }

            val toRemote = FailureImpl(failureIdStr, envelope, code = primaryCode, detailedCode = detailedCode,
                    severity = retries, origin = origin, version = source, message = failureMessage,
                    failureMessage = failureMerchantInfo)


            // map remote errors to action specific errors if known errors are identified
            val subCode = failure.getValue<Int>(ErrorKeys.SUB_CODE) ?: 0

            // Each branch pairs a new primary code with an error value. At the end, a ResultCode
            // is used directly, an Int goes through createFailureFromCode, and anything else
            // becomes createFailureFromCode(null). Code checks come first, so subCode is consulted
            // only when the code matched none of the listed values. For example, code 110 with
            // detailed code 585 gives 410 paired with toError(toRemote).
            val codeErrorPair: Pair<Int, Any?> = when {
                toRemote.code == 110 -> {
                    val primaryCodeValue = when (toRemote.detailedCode) {
                        // Detailed code 30 is split by message text. "AUTHENTICATION_REQUIRED"
                        // gives 2900, "CONFIG_REQUIRED" gives 2950, and anything else gives 420.
                        30 -> if (toRemote.message.contains("AUTHENTICATION_REQUIRED")) 2900 else if (toRemote.message.contains("CONFIG_REQUIRED")) 2950 else 420
                        40 -> 2900
                        60 -> 430
                        61 -> 430
                        70 -> 2950
                        71 -> 2960
                        // 592 is listed before the 580..599 range, so it maps to 430 rather than
                        // 410.
                        592 -> 430
                        in 580..599 -> 410
                        else -> 420
                    }
                    primaryCodeValue to BundleReader.toError(toRemote)
                }

                toRemote.code == 490 -> {
                    val primaryCodeValue = 490
                    val errorCode = when (toRemote.detailedCode) {
                        // Within code 490, detailed code 501 gives error 78 and anything else
                        // gives 77.
                        501 ->78
                        else ->77
                    }
                    primaryCodeValue to errorCode
                }

                // Code 450, which is also the default for a missing CODE, becomes 500 only for
                // detailed codes 550 to 552. Otherwise it becomes 460 with the negated sub code;
                // for example, sub code 7 gives error -7.
                toRemote.code == 450 -> {
                    val primaryCodeValue = 500
                    val errorCode = when (toRemote.detailedCode) {
                        550 -> 410
                        551 -> 420
                        552 -> 430
                        else -> null
                    }
                    if (errorCode != null) primaryCodeValue to errorCode
                    else 460 to -subCode
                }

                toRemote.code == 470 -> 470 to BundleReader.toError(toRemote, 5040)

                toRemote.code == 480 -> when (toRemote.detailedCode) {
                    in listOf(151) -> 410 to 5020
                    else -> 480 to BundleReader.toError(toRemote)
                }

                 // Detailed code 409 maps to 330 with error 199. Other values use toError, falling
                 // back to readFailureFields when toError yields null.
                 toRemote.code == 510 -> when (toRemote.detailedCode) {
                    in listOf(409) -> 330 to 199
                     else -> 550 to (BundleReader.toError(toRemote) ?: BundleReader.readFailureFields(toRemote))
                 }

                // Detailed codes 542, 543 and 544 map to the fixed errors 55, 57 and 58; all
                // others use toError.
                toRemote.code == 100 -> 120 to (when (toRemote.detailedCode) {
                    542 -> 55
                    543 -> 57
                    544 -> 58
                    else -> null
                } ?: BundleReader.toError(toRemote))

                toRemote.code == 500 -> 540 to (BundleReader.toError(toRemote) ?: BundleReader.readFailureFields(toRemote))
                toRemote.code == 520 -> 420.to(BundleReader.readFailureFields(toRemote))
                toRemote.code == 600 -> 600 to BundleReader.toError(toRemote)

                toRemote.code == 101 -> 300 to BundleReader.readFailureFields(toRemote)
                toRemote.code == 200 -> 200 to BundleReader.readFailureFields(toRemote)
                toRemote.code == 481 -> 410 to BundleReader.readFailureFields(toRemote)
                toRemote.code == 320 -> 320 to BundleReader.toError(toRemote)
                toRemote.code == 999 -> 999 to BundleReader.toError(toRemote)

                // Sub codes are matched here as negative values; for example, code 120 and sub
                // code -700 both give 700.
                toRemote.code == 120 || subCode == -700 -> 700 to BundleReader.readFailureFields(toRemote)
                subCode == -900 -> 900 to BundleReader.readFailureFields(toRemote)
                subCode == -100 -> 310 to BundleReader.readFailureFields(toRemote)

                subCode == -200 -> 450 to BundleReader.readFailureFields(toRemote)

                else -> 460 to createFailureFromCode(subCode, Tier.REMOTE)
            }

            val (firstCode, error) = codeErrorPair
            // A message containing "runtime invalid", in any letter case, forces 420 whatever the
            // mapping chose.
            val firstCode2 = if (toRemote.message.contains("runtime invalid", true)) 420 else firstCode
            val finalMessage = when (firstCode2) {
                // For 300, only the text before the first colon is kept. It is set against the
                // client's privileges, or against "[]" when capabilities is null.
                300 -> "${toRemote.message.split(":", limit = 2)[0]} != ${client.clientManager.capabilities?.privileges ?: "[]"}"
                // For 460, the codes are appended only when the message does not already contain
                // the numeric code.
                460 -> if (toRemote.message.contains("${toRemote.code}")) toRemote.message else "${toRemote.message} (${toRemote.codes})"
                // For 999, a missing message is replaced by a fixed maintenance text. A status
                // link is appended unless the message already contains it.
                999 -> toRemote.message.ifNotAvailable() { "Examplecorp maintenance" }.let { msg ->
                    if(msg.contains("status.examplecorp.example")) msg else "$msg - see https://status.examplecorp.example for more details"
                }
                else -> "${toRemote.message} (${toRemote.codes})"
            }

            // The result's error wraps toRemote as an exception, and the origin is swapped between
            // LOCAL and REMOTE. A LOCAL source gets describeClient() as its version.
            FailureImpl(code = createFailure(firstCode2),
                    detailedCode = error as? ResultCode ?: createFailureFromCode(error as? Int),
                    severity = toRemote.severity,
                    error = toRemote.asFailureException(),
                    origin = if (toRemote.origin == Tier.LOCAL) Tier.REMOTE else Tier.LOCAL, // inverted tier
                    version = if (toRemote.origin == Tier.LOCAL) describeClient() else toRemote.version,
                    message = finalMessage
            )

        } catch (e: Throwable) {
            // Catching Throwable means any read error, such as a bad UUID or enum name, yields
            // null instead of propagating.
            log.error(e, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", failure, e)
            null
        }
    }
}
