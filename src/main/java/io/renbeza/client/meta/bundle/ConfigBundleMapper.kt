/*
 * Turns configuration actions into PersistableBundle request messages, and turns reply bundles
 * back into results for the caller. buildMessage first lets marshallAction write the action's own
 * parameters into the outgoing bundle, then adds fields for the specific message. The *Bundle
 * helpers and acquirerStoreBundle produce those fields. buildResponse reads replies by message id
 * and hands any other message to toResult, which chooses the result by the action's type. Store
 * lists and store payloads depend on the protocol version, compared against storeModelVersion, so
 * writer and reader must agree on that boundary. Chunk metadata travels with the list in both
 * directions.
 */
package io.renbeza.client.meta.bundle

import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.StoreReferenceType
import io.renbeza.client.domain.AcquirerStore
import io.renbeza.client.domain.EncryptedPassword
import io.renbeza.client.domain.LateEncryptedPassword
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword
import io.renbeza.client.meta.dispatch.ActionInvocation
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.Failure
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.core.RenbezaInstance
import io.renbeza.client.meta.core.app
import io.renbeza.client.meta.core.RenbezaKeyImpl
import io.renbeza.client.meta.domain.AcquirerStoreImpl
import io.renbeza.client.meta.terminal.ExtendedStore
import io.renbeza.client.meta.terminal.PartnerStore
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.bundle2.BundleReader
import io.renbeza.client.meta.bundle2.MessageGateway
import io.renbeza.client.meta.bundle2.resolveAs
import io.renbeza.client.meta.dispatch.ClientCapabilities
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Category2
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.encodeChunk
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.InvalidDataException
import io.renbeza.client.meta.bundle2.MessageBundles
import io.renbeza.client.meta.bundle2.storeModelVersion
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.protocol.ConfigMessages
import io.renbeza.client.meta.protocol.keys.BaseKeys
import io.renbeza.client.meta.protocol.keys.ConfigKeys
import io.renbeza.client.meta.util.SecretChars
import java.util.Objects
import io.renbeza.client.config.reference

/**
 * Holds no mutable state of its own; each call works only on the bundles passed in, and the client
 * gives access to the current capabilities through renbeza().
 */
internal class ConfigBundleMapper(
    override val client: ClientImpl,
    override val log: Log2
) : MessageGateway<ConfigAction<*>> {

    val moduleId: Int = 20

    // The same bound as the transaction gateway's.
    override val retryLimit: Int = 10

    // The *Bundle helpers below write their entries into [data]; the returned bundle only
    // signals that a value was present (null when there was nothing to write).

    fun queryBundle(query: String?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        // A null query writes nothing, and the null return lets GetStores in marshallAction fall
        // back to writing the linked flag.
        if (query == null) {
            return null
        }
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.StoreKeys.QUERY, query)
        return bundle
    }

    fun loginState(data: PersistableBundle?, protocol: ProtocolVersion): LoginRenbeza.State {
        // A missing or empty bundle skips decoding and ends at the ENTER_CREDENTIALS default
        // below.
        val state: LoginRenbeza.State? = if (data != null && !data.isEmpty) {
            try {
                // Only the integers 0, 1 and 2 map to a named state; any other value, including a
                // non-integer, yields INCOMPLETE. For example, 7 gives INCOMPLETE.
                when (MessageBundles.get<Any>(data, ConfigKeys.VALUE)) {
                    0 -> LoginRenbeza.State.ENTER_CREDENTIALS
                    1 -> LoginRenbeza.State.INVALID_CREDENTIALS
                    2 -> LoginRenbeza.State.RENBEZA_LOCKED
                    else -> LoginRenbeza.State.INCOMPLETE
                }
            } catch (e: Throwable) {
                // A failure while reading is logged and becomes null, so a broken state value
                // falls back to ENTER_CREDENTIALS rather than throwing.
                log.log(
                    Log.ERROR, e,
                    "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    data, e
                )
                null
            }
        } else {
            null
        }
        return state ?: LoginRenbeza.State.ENTER_CREDENTIALS
    }

    fun renbezaKey(data: PersistableBundle?, protocol: ProtocolVersion): RenbezaKey {
        // Unlike loginState, a missing key is an error, so a login reply without key data fails
        // the whole response.
        if (data == null || data.isEmpty) {
            throw InvalidDataException(protocol, data, null, null)
        }
        val key = try {
            // With no current instance or app, key stays null and the elvis at the end throws. Any
            // missing or mistyped required field is wrapped by the catch below with its cause.
            val app = renbeza()?.app
            if (app == null) {
                null
            } else {
                val typeName = MessageBundles.require<String>(data, ConfigKeys.RenbezaKeyKeys.TYPE, protocol)
                // The stored type name is turned back into a RenbezaKeyType; a name it cannot
                // resolve lands in the catch and becomes an InvalidDataException.
                val type = typeName.resolveAs(RenbezaKeyType::class.java)
                val name = MessageBundles.require<String>(data, ConfigKeys.RenbezaKeyKeys.NAME, protocol)
                val lastModified =
                    MessageBundles.require<Number>(data, ConfigKeys.RenbezaKeyKeys.LAST_MODIFIED, protocol).toLong()
                val encryptedPrivateKey =
                    MessageBundles.require<ByteArray>(data, ConfigKeys.RenbezaKeyKeys.ENCRYPTED_PRIVATE_KEY, protocol)
                RenbezaKeyImpl(type, name, app, lastModified, encryptedPrivateKey)
            }
        } catch (e: Throwable) {
            throw InvalidDataException(protocol, data, null, e)
        }
        return key ?: throw InvalidDataException(protocol, data, null, null)
    }

    fun renbezaKeyTypeBundle(type: RenbezaKeyType?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        if (type == null) {
            return null
        }
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.RenbezaKeyKeys.TYPE, type.toString())
        return bundle
    }

    fun storeReferenceBundle(
        storeReference: StoreReference<*>?,
        data: PersistableBundle,
        protocol: ProtocolVersion
    ): PersistableBundle? {
        if (storeReference == null) {
            return null
        }
        val bundle = PersistableBundle()
        // Newer protocols send a single value with its reference type. Older ones send two fixed
        // store-id fields instead.
        if (protocol.compareTo(storeModelVersion) >= 0) {
            // A full Store object is not sent: it is reduced to its id and tagged STORE_ID, so the
            // receiver only ever sees an identifier for that case. Every other reference type is
            // passed through as is.
            val (value, type) = if (storeReference.type == StoreReferenceType.STORE) {
                (storeReference.reference as Store).id to StoreReferenceType.STORE_ID
            } else {
                storeReference.reference to storeReference.type
            }
            MessageBundles.put(data, ConfigKeys.StoreReferenceKeys.VALUE, value)
            MessageBundles.put(data, ConfigKeys.StoreReferenceKeys.REFERENCE_TYPE, type.name)
            return bundle
        }
        // For older protocols both fields are written, each with whatever reference(type) gives
        // for that type, and that value is converted to a string when present.
        MessageBundles.put(
            data,
            ConfigKeys.StoreKeys.ACQUIRER_STORE_ID,
            storeReference.reference(StoreReferenceType.ACQUIRER_STORE_ID)?.toString()
        )
        MessageBundles.put(
            data,
            ConfigKeys.StoreKeys.ID,
            storeReference.reference(StoreReferenceType.STORE_ID)?.toString()
        )
        return bundle
    }

    fun renbeza(): RenbezaInstance? {
        client.clientManager
        // Yields null when the client's capabilities are not a ClientCapabilities; callers such as
        // renbezaKey and toResult treat that as no current instance.
        return client.clientManager.capabilities as? ClientCapabilities
    }

    /**
     * Unlike the other helpers, this writes into and returns its own bundle (out, or a new one),
     * so the returned value carries the entries; storeBundle stores it per index.
     */
    fun acquirerStoreBundle(acquirerStore: AcquirerStore?, out: PersistableBundle? = null): PersistableBundle? {
        if (acquirerStore == null) {
            return null
        }
        val bundle = out ?: PersistableBundle()
        MessageBundles.put(bundle, ConfigKeys.AcquirerStoreKeys.PROCESSOR, acquirerStore.processor?.name)
        MessageBundles.put(bundle, ConfigKeys.AcquirerStoreKeys.ACQUIRER_STORE_ID, acquirerStore.acquirerStoreId)
        // PRIMARY is true only for an AcquirerStoreImpl flagged primary; any other implementation
        // is sent as false.
        MessageBundles.put(
            bundle,
            ConfigKeys.AcquirerStoreKeys.PRIMARY,
            (acquirerStore as? AcquirerStoreImpl)?.primary == true
        )
        return bundle
    }

    fun storeBundle(store: Store?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        if (store == null) {
            return null
        }
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.StoreKeys.ID, store.id.toString())
        MessageBundles.put(data, ConfigKeys.StoreKeys.PARTNER_ID, store.partnerId)
        MessageBundles.put(data, ConfigKeys.StoreKeys.NAME, store.name)
        MessageBundles.put(data, ConfigKeys.StoreKeys.ADDRESS, store.address)
        MessageBundles.put(data, ConfigKeys.StoreKeys.ZIP, store.zip)
        MessageBundles.put(data, ConfigKeys.StoreKeys.CITY, store.city)
        // The country is sent as its alpha2 code, and the time zone by id, or null when unset.
        MessageBundles.put(data, ConfigKeys.StoreKeys.COUNTRY, store.country.alpha2)
        MessageBundles.put(data, ConfigKeys.StoreKeys.PHONE, store.phone)
        MessageBundles.put(data, ConfigKeys.StoreKeys.BUSINESS_REGISTRATION_NUMBER, store.businessRegistrationNumber)
        MessageBundles.put(data, ConfigKeys.StoreKeys.TIME_ZONE, store.timeZone?.id)
        // PRIMARY is true only for an ExtendedStore whose isPrimary is true.
        MessageBundles.put(data, ConfigKeys.StoreKeys.PRIMARY, (store as? ExtendedStore)?.isPrimary == true)

        // From storeModelVersion on, the store carries a nested bundle of all its acquirer stores.
        // Older protocols get only a single ACQUIRER_STORE_ID.
        if (protocol.compareTo(storeModelVersion) >= 0) {
            val acquirerStores = store.acquirerStores
            val stores = PersistableBundle()
            // stores is new here, so size is 0 and the "s" count below is written only when the
            // list carries chunk info. It then holds the number of entries added by the loop.
            val size = stores.size()
            // Each acquirer store goes in at its list index. A null list leaves the nested bundle
            // without indexed entries.
            acquirerStores?.forEachIndexed { index, acquirerStore ->
                MessageBundles.putAt(stores, index, acquirerStoreBundle(acquirerStore))
            }
            val info = (acquirerStores as? ChunkList<*>)?.chunk
            if (info != null || size > 0) {
                // explicit entry count, stored under "s"
                MessageBundles.putRaw(stores, "s", stores.size() - size)
            }
            // Chunk metadata, if any, is encoded into the same nested bundle, so storeList on the
            // other side can rebuild a ChunkList.
            info.encodeChunk(protocol, stores)
            MessageBundles.put(data, ConfigKeys.StoreKeys.ACQUIRER_STORES, stores)
            return bundle
        }
        MessageBundles.put(data, ConfigKeys.StoreKeys.ACQUIRER_STORE_ID, store.acquirerStoreId)
        return bundle
    }

    fun messageIdBundle(
        messageId: ModuleId?,
        info: ActionInvocation<ConfigAction<*>>,
        data: PersistableBundle,
        protocol: ProtocolVersion
    ): PersistableBundle? {
        if (messageId == null) {
            return null
        }
        val bundle = PersistableBundle()
        // Writes the referenced message's module and code together with the current invocation id,
        // so the reply can be tied to this invocation.
        MessageBundles.put(data, ConfigKeys.MessageIdKeys.MODULE, messageId.module)
        MessageBundles.put(data, ConfigKeys.MessageIdKeys.CODE, messageId.identifier)
        MessageBundles.put(data, ConfigKeys.MessageIdKeys.INVOCATION_ID, info.id)
        return bundle
    }

    override fun buildMessage(
        messageId: ModuleId,
        requestId: Envelope?,
        info: ActionInvocation<ConfigAction<*>>,
        data: Any?,
        protocol: ProtocolVersion
    ): PersistableBundle {
        // One bundle receives the action's parameters and the message-specific fields, so the keys
        // written by marshallAction and by the branch below share one namespace.
        val bundle = PersistableBundle()

        // Runs before the message branch, and it throws for an action type it does not handle, so
        // no message is built for such an action.
        marshallAction(info, bundle, protocol)

        when (messageId) {

            // For the stores message the data may be either a request envelope or a Store.
            ConfigMessages.stores() -> {
                val request = data as? Envelope

                // An envelope is forwarded as a request with the fields it holds and stops here; only
                // non envelope data is treated as a store.
                if (request != null) {
                    MessageBundles.put(bundle, BaseKeys.RequestKeys.ID, request.id)
                    MessageBundles.put(bundle, BaseKeys.RequestKeys.REFERENCE, MessageBundles.reference(request))
                    MessageBundles.put(bundle, BaseKeys.RequestKeys.MESSAGE_ID, request.messageId)
                    MessageBundles.put(bundle, BaseKeys.RequestKeys.COMPATIBILITY, request.compatibility?.name)
                    return bundle
                }

                // Data that is neither an Envelope nor a Store is cast to null, and storeBundle
                // then writes nothing.
                storeBundle(data as? Store, bundle, protocol)
            }

            // A pin that is not an Int casts to null and writes nothing. Login data that is not
            // RenbezaCredentials behaves the same way.
            ConfigMessages.pin() -> pinBundle(data as? Int, bundle, protocol)

            ConfigMessages.login() -> credentialsBundle(data as? RenbezaCredentials, bundle, protocol)

            ConfigMessages.requestReference(), ConfigMessages.messageReference() ->
                messageIdBundle(data as? ModuleId, info, bundle, protocol)

            // Both ack and done carry a VALUE entry, which is false when the data is null.
            ConfigMessages.ack(), ConfigMessages.done() -> ackBundle(data, bundle, protocol)

        }
        return bundle
    }

    fun linkedBundle(linked: Boolean?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        if (linked == null) {
            return null
        }
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.StoreKeys.LINKED, linked)
        return bundle
    }

    fun pinBundle(pin: Int?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        if (pin == null) {
            return null
        }
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.StoreKeys.PIN, pin)
        return bundle
    }

    fun ackBundle(ack: Any?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle {
        // Null becomes false, so an acknowledgement always carries a VALUE entry.
        val value = ack ?: false
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.VALUE, value)
        return bundle
    }

    fun launchBundle(action: String?, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle? {
        if (action == null) {
            return null
        }
        val bundle = PersistableBundle()
        MessageBundles.put(data, ConfigKeys.VALUE, action)
        return bundle
    }

    fun forceBundle(force: Boolean, data: PersistableBundle, protocol: ProtocolVersion): PersistableBundle {
        val bundle = PersistableBundle()
        // Always written, since force is a non-null Boolean.
        MessageBundles.put(data, ConfigKeys.LoginKeys.FORCE, force)
        return bundle
    }

    fun ConfigAction<*>.toResult(requestId: Envelope?, protocol: ProtocolVersion, data: PersistableBundle?): Any? {
        // The result depends only on the action's type. Each branch returns, and any action not
        // matched falls to the failure before the GetRuntime handling.
        if (this is GetStores) {
            return storeList(data, protocol, requestId?.compatibility)
        }
        if (this is GetStore) {
            // When no store config comes back, the outcome depends on how the store was asked for.
            // With no reference, the current instance's store is returned if there is one,
            // otherwise null. A required reference throws failure 2400/1071 naming it, and a
            // nullable reference returns null.
            val reference = this.storeReferenceOf()
            val store = BundleReader.readStoreConfig(data, protocol, log)
            if (store == null) {
                if (reference == null) {
                    val renbeza = renbeza()
                    if (renbeza != null) {
                        return renbeza.store
                    }
                } else if (!reference.nullable) {
                    throw FailureImpl(
                            requestId = requestId,
                            code = 2400,
                            detailedCode = 1071,
                            origin = Tier.LOCAL,
                            message = "no such store: '" + reference.toString(true) + "'"
                        ).asFailureException()
                }
                return null
            }
            return store
        }
        if (this is ConfigureRenbeza || this is ConfigureAtRenbeza) {
            return BundleReader.readStoreConfig(data, protocol, log)
        }
        if (this is ReleaseRenbeza || this is GetCapabilities) {
            return renbeza()
        }
        if (this is GetRenbezaKey) {
            return renbezaKey(data, protocol)
        }
        if (this is LaunchRenbeza || this is LoginRenbeza || this is LoginAtRenbeza) {
            // true only when VALUE is exactly Boolean true. Absent data, a missing value, or any
            // other value such as 1 or "true" gives false.
            return if (data != null) MessageBundles.get<Any>(data, ConfigKeys.VALUE) == true else false
        }
        // Only GetRuntime goes past this point; every other unmatched action throws failure
        // 310/100 naming the action and its class.
        if (this !is GetRuntime) {
            throw FailureImpl(
                    requestId = requestId,
                    code = 310,
                    detailedCode = 100,
                    message = "!unmarshall: $this (${this::class.qualifiedName})"
                ).asFailureException()
        }
        // VALUE must be an array to be used. Anything else, including a list, is treated as absent
        // and yields an empty list.
        val values = (if (data != null) MessageBundles.get<Any>(data, ConfigKeys.VALUE) else null) as? Array<*>
        // compatibility is fixed at FULL here, so a failing element conversion always throws, with
        // the element's index in the key, e.g. "a[2]".
        val compatibility = Category2.FULL
        var result: Any? = null
        if (values != null) {
            val list = ArrayList<String>(values.size)
            for (index in values.indices) {
                try {
                    list.add(values[index].toString())
                } catch (e: Throwable) {
                    if (compatibility == Category2.FULL) {
                        throw InvalidDataException(protocol, key = "a[$index]", cause = e)
                    }
                }
            }
            if (list.isNotEmpty()) {
                result = list
            }
        }
        // An absent or empty array both give an empty list, never null.
        return result ?: emptyList<String>()
    }

    override fun buildResponse(
        messageId: ModuleId,
        requestId: Envelope?,
        action: ConfigAction<*>,
        data: PersistableBundle?,
        failure: FailureImpl?,
        posData: PersistableBundle?,
        protocol: ProtocolVersion
    ): Any? {
        return when (messageId) {

            // Returns the request's REFERENCE string, or null when the reply has no data.
            ConfigMessages.requestReference() ->
                if (data != null) MessageBundles.get<String>(data, BaseKeys.RequestKeys.REFERENCE) else null

            // Login results always carry both a state and a key, so a login reply without key
            // fields throws from renbezaKey.
            ConfigMessages.login() -> Pair(
                loginState(data, protocol),
                renbezaKey(data, protocol)
            )

            // The envelope's compatibility decides whether a broken entry in the list aborts the
            // parse or is skipped.
            ConfigMessages.stores() -> storeList(data, protocol, requestId?.compatibility)

            // Reply to a pin message: the store config read from the data, as in ConfigureRenbeza.
            ConfigMessages.pin() -> BundleReader.readStoreConfig(data, protocol, log)

            // A failure takes precedence over the reply's VALUE. Without data and failure the
            // result is null.
            ConfigMessages.ack() -> failure ?: data?.let { MessageBundles.get<Any>(it, ConfigKeys.VALUE) }

            else -> if (messageId == ConfigMessages.done() && failure != null) {
                failure
            } else {
                action.toResult(requestId, protocol, data)
            }
        }
    }

    fun marshallAction(info: ActionInvocation<ConfigAction<*>>, data: PersistableBundle, protocol: ProtocolVersion) {
        val action = info.action
        // These actions have no parameters and write nothing.
        if (action is GetCapabilities || action is GetRuntime || action is ReleaseRenbeza) {
            return
        }
        when (action) {

            is LaunchRenbeza -> launchBundle(action.action, data, protocol)

            is ConfigureRenbeza -> queryBundle(action.query, data, protocol)

            is ConfigureAtRenbeza -> queryBundle(action.query, data, protocol)

            is GetStore -> storeReferenceBundle(action.storeReferenceOf(), data, protocol)

            is GetStores -> if (queryBundle(action.query, data, protocol) == null) {
                linkedBundle(action.linked, data, protocol)
            }

            is LoginRenbeza -> forceBundle(action.force, data, protocol)

            is LoginAtRenbeza -> forceBundle(action.force, data, protocol)

            is GetRenbezaKey -> renbezaKeyTypeBundle(action.type, data, protocol)

            else -> throw FailureImpl(code = 310, detailedCode = 100, message = "!marshall: $info").asFailureException()
        }
    }

    fun credentialsBundle(
        credentials: RenbezaCredentials?,
        data: PersistableBundle,
        protocol: ProtocolVersion
    ): PersistableBundle? {
        // Checked before anything is written, so a LateEncryptedPassword leaves the bundle
        // untouched and throws failure 310/40.
        if (credentials is UsernamePassword && credentials.password is LateEncryptedPassword) {
            throw FailureImpl(code = 310, detailedCode = 40, origin = Tier.LOCAL).asFailureException()
        }
        if (credentials == null) {
            return null
        }
        val bundle = PersistableBundle()
        // Only username/password credentials add fields. Any other RenbezaCredentials yields a
        // non-null return with nothing written.
        if (credentials is UsernamePassword) {
            MessageBundles.put(data, ConfigKeys.LoginKeys.USERNAME, SecretChars.consume(credentials.username, true))
            MessageBundles.put(
                data,
                ConfigKeys.LoginKeys.PASSWORD,
                SecretChars.consume(credentials.password.password, true)
            )
            MessageBundles.put(
                data,
                ConfigKeys.LoginKeys.UNLOCK_TOKEN,
                credentials.unlockToken?.let { SecretChars.consume(it, true) }
            )
            // The key name is sent only for an EncryptedPassword; other passwords put a null name.
            MessageBundles.put(
                data,
                ConfigKeys.RenbezaKeyKeys.NAME,
                (credentials.password as? EncryptedPassword)?.name
            )
        }
        return bundle
    }

    fun storeList(data: PersistableBundle?, protocol: ProtocolVersion, compatibility: Category2?): List<Store> {
        val list: List<Store>?
        if (data == null) {
            list = null
        } else {
            // The entry count comes from the explicit "s" entry when present, otherwise from the
            // bundle's own key count, and the loop reads indices 0 until that count.
            val size = MessageBundles.getAs(data, "s", Int::class.java) ?: data.size()
            val chunk = MessageBundles.get<Int>(data, ConfigKeys.StoreListKeys.CHUNK)
            val info: ChunkList.Chunk?
            if (chunk != null) {
                // When a chunk is present, a missing COUNT defaults to 0. A missing LAST is
                // derived: count 20 with total 20 gives true, while count 20 with no total gives
                // false.
                val count = MessageBundles.get<Int>(data, ConfigKeys.StoreListKeys.COUNT) ?: 0
                val total = MessageBundles.get<Int>(data, ConfigKeys.StoreListKeys.TOTAL)
                val last = MessageBundles.get<Boolean>(data, ConfigKeys.StoreListKeys.LAST)
                    ?: (total != null && count >= total)
                val partial = MessageBundles.get<Boolean>(data, ConfigKeys.StoreListKeys.PARTIAL) ?: false
                val consistent = MessageBundles.get<Boolean>(data, ConfigKeys.StoreListKeys.CONSISTENT) ?: true
                // STATE is a Kind ordinal. An out-of-range ordinal, such as one at or beyond the
                // number of Kind values, becomes a null state instead of failing the parse.
                val state = MessageBundles.get<Int>(data, ConfigKeys.StoreListKeys.STATE)?.let { ordinal ->
                    try {
                        Kind.values()[ordinal]
                    } catch (e: Exception) {
                        null
                    }
                }
                info = ChunkList.Chunk(chunk, count, total, partial, last, state, consistent)
            } else {
                info = null
            }

            val stores = ArrayList<Store>(size)
            var failures = 0
            // Entries that decode to null are skipped silently. Entries that throw abort the parse
            // under FULL compatibility, and otherwise are counted as failures and logged with
            // their index.
            for (index in 0 until size) {
                try {
                    val store = BundleReader.readStoreConfig(MessageBundles.getAt(data, index), protocol, log)
                    if (store != null) {
                        stores.add(store)
                    }
                } catch (e: Throwable) {
                    if (compatibility == Category2.FULL) {
                        throw InvalidDataException(protocol, data, "[$index]", e)
                    }
                    failures++
                    log.log(
                        Log.WARN, e,
                        "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                        data, index, e
                    )
                }
            }

            // Without chunk info an empty result becomes null and then an empty list. With chunk
            // info a ChunkList is returned even when empty, and it records the failure count.
            list = if (info == null) {
                if (stores.isEmpty()) null else stores
            } else {
                info.failed = failures
                ChunkList(stores, info)
            }

            // After the loop, one summary error gives the failure count and either the chunk info
            // or the entry count.
            if (failures > 0 && log.isEnabledAt(Log.ERROR)) {
                val entry = log.event(
                    "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                    failures, info ?: size
                )
                if (Objects.nonNull(entry)) {
                    log.log(log.tag, Log.ERROR, entry)
                } else if (entry != null) {
                    log.log(log.tag, Log.ERROR, entry)
                }
            }
        }
        return list ?: emptyList()
    }

}
