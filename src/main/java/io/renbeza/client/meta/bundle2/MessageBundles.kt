/*
 * Builds the PersistableBundle messages sent to a connected app and parses the bundles that come
 * back. On the reading side, parseSession turns a session bundle into ClientCapabilities. It fills
 * a default for each missing or empty section and records which defaults were used as bits in an
 * int flag set. parseConnectedApp, parseRequestType and parseSdkVersion read the other message
 * parts; each returns null for null or empty input and logs any failure before returning null. On
 * the writing side, createRequestBundle hands a fresh bundle to fillRequestBundle, which fills the
 * header from client.clientManager and the request options. The companion object offers keyed put
 * and get helpers, and its writes skip null values.
 */
package io.renbeza.client.meta.bundle2

import android.os.PersistableBundle
import android.util.Log

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privilege
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.meta.dispatch.AppInfo
import io.renbeza.client.meta.dispatch.ClientCapabilities
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.PrivilegeFactory
import io.renbeza.client.meta.dispatch.RemoteSdkMeta
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.dispatch.RequestImpl
import io.renbeza.client.meta.dispatch.RequestOptionsImpl
import io.renbeza.client.meta.dispatch.RenbezaClientManager
import io.renbeza.client.meta.dispatch.environmentType
import io.renbeza.client.meta.dispatch.needsRefresh
import io.renbeza.client.meta.dispatch.resolveLocale
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.keys.Modules.BundleKeys as MessageKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.ConfigKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.ConnectedKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.DeviceKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.FlagKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.RequestKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.SessionKeys
import io.renbeza.client.meta.keys.Modules.BundleKeys.TimeKeys
import io.renbeza.client.meta.keys.Modules.PrefKeys.AmountKeys
import io.renbeza.client.meta.keys.MessageType
import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.bridge.BundleWriter
import io.renbeza.client.meta.message.BundleKey
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.InvalidDataException
import io.renbeza.client.meta.message.readValue
import io.renbeza.client.meta.message.putNestedBundle
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.encodeChunk
import io.renbeza.client.meta.message.toModuleId
import io.renbeza.client.meta.message.getNestedBundle
import io.renbeza.client.meta.message.getPairOrThrow
import io.renbeza.client.meta.message.getValue
import io.renbeza.client.meta.message.getValueByHash
import io.renbeza.client.meta.message.getValueOrThrow
import io.renbeza.client.meta.message.putValue
import io.renbeza.client.meta.message.toInt
import io.renbeza.client.meta.terminal.PaymentServiceProviderImpl
import io.renbeza.client.meta.terminal.defaultedAcquirerStoreId

import java.util.Locale

/**
 * Implementers supply client and log. The parsers log through log and read managers and
 * capabilities state through client, so both must be ready before any parse or fill call.
 */
internal interface MessageBundles {

    /**
     * Source of the transaction and config managers, the client manager and the log level. It is
     * also passed into every ClientCapabilities that parseSession builds.
     */
    val client: ClientImpl

    /**
     * Receives one warning for each item that fails inside a list, plus one error per list that
     * had failures.
     */
    val log: Log2

    /**
     * Returns null when there is no manager. Otherwise it returns a new bundle holding the
     * integrator, merchant, secret, environment, target and label values.
     */
    private fun clientInfoBundle(manager: RenbezaClientManager?, protocol: ProtocolVersion): PersistableBundle? {
        manager ?: return null

        val bundle = PersistableBundle()

        val integratorID = manager.integratorId
        val merchantID = manager.merchant2
        val secret = manager.secretCopy
        val environment = manager.environment2
        val target = manager.targetOrDefault
        val label = manager.label

        bundle.putValue(ConfigKeys.integratorId, integratorID)
        bundle.putValue(ConfigKeys.merchant, merchantID)
        bundle.putValue(ConfigKeys.secret, secret)
        // The environment is written as one string made of its type and description joined by a
        // colon.
        bundle.putValue(ConfigKeys.environment, "${environment.environmentType}:${environment.description}")
        bundle.putValue(ConfigKeys.target, target.toString())
        bundle.putValue(ConfigKeys.label, label)

        return bundle
    }

    /** The action class of a module's message id, as the client's managers resolve it. */
    private fun moduleClassOf(id: ModuleId?): Class<out Action<*>>? =
        listOf(client.transactionManager, client.configManager).firstNotNullOfOrNull { (it as? RequestDispatcher<*>)?.resolveType(id) }

    /**
     * Returns null when the manager has no descriptor, so the descriptor entry in the header then
     * carries no bundle.
     */
    private fun descriptorBundle(descriptor: AppInfo?, protocol: ProtocolVersion): PersistableBundle? {
        descriptor ?: return null

        val bundle = PersistableBundle()

        // A non-release build marks its SDK level with a trailing asterisk. For example, sdkInt 33
        // becomes "33" for a release build and "33*" otherwise.
        val label = descriptor.sdkInt.toString().let { if (!descriptor.release) "$it*" else it }

        bundle.putValue(DeviceKeys.appLabel, label)

        bundle.putValue(DeviceKeys.appId, descriptor.appId)
        bundle.putValue(DeviceKeys.appName, descriptor.appName)
        bundle.putValue(DeviceKeys.appVersion, descriptor.appVersion)
        bundle.putValue(DeviceKeys.appTargetSdk, descriptor.targetSdk)

        bundle.putValue(DeviceKeys.appName, descriptor.appName)
        bundle.putValue(DeviceKeys.appVersion, descriptor.appVersion)
        bundle.putValue(DeviceKeys.installer, descriptor.installer)
        bundle.putValue(DeviceKeys.installerId, descriptor.installerId)
        bundle.putValue(DeviceKeys.buildTime, descriptor.buildTime)

        bundle.putValue(DeviceKeys.sdkName, descriptor.sdkName)
        bundle.putValue(DeviceKeys.sdkVersion, descriptor.sdkVersion)
        // The version is written as four separate numeric keys. parseConnectedApp requires the
        // same four keys through getValueOrThrow when it reads a connected app's descriptor.
        bundle.putValue(DeviceKeys.major, descriptor.sdkVersionInfo.major)
        bundle.putValue(DeviceKeys.minor, descriptor.sdkVersionInfo.minor)
        bundle.putValue(DeviceKeys.patch, descriptor.sdkVersionInfo.patch)
        bundle.putValue(DeviceKeys.build, descriptor.sdkVersionInfo.build)

        return bundle
    }

    /**
     * Null or empty data returns null unless createIfEmpty is set. In that case parsing runs on an
     * empty bundle, so every section takes its default and sets its flag bit. Any throwable during
     * parsing yields null without being logged.
     */
    fun parseSession(data: PersistableBundle?, id: String, descriptor: RemoteSdkMeta, createIfEmpty: Boolean, protocol: ProtocolVersion): ClientCapabilities? {
        val bundle = if (data != null && !data.isEmpty) data else {
            if (!createIfEmpty) return null
            PersistableBundle()
        }

        return try {
            bundle.run {
                val unlocked = getValue(FlagKeys.unlocked)
                val locked = getValue(FlagKeys.locked)
                val sessionName = getValue(FlagKeys.sessionName)

                // Each privilege name is resolved on its own, and a failing name is logged and
                // skipped. If no name resolves, the list becomes null so the defaults below apply.
                var privileges = getValue(FlagKeys.privileges)?.let { names ->
                    var failed = 0
                    names.mapIndexedNotNull { index, name ->
                        try {
                            resolveAs(name, Privilege::class.java)
                        } catch (t: Throwable) {
                            failed++
                            log.w(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", names, index, t)
                            null
                        }
                    }.also {
                        if (failed > 0) {
                            log.e("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failed, names.size)
                        }
                    }.ifEmpty { null }
                }

                // Bit flags describing how the session values were resolved
                var flags = 0

                // With no usable privileges, an unlocked session gets an empty list. Any other
                // session gets the protocol's default set, and flags becomes 1 to mark it as
                // defaulted.
                if (privileges == null) {
                    if (unlocked == true) {
                        privileges = emptyList()
                    } else {
                        privileges = PrivilegeFactory.privilegesFor(protocol)
                        flags = 1
                    }
                }

                // Only privileges read from the bundle reach this step, because the unlocked
                // branch fails the unlocked check and the default branch set flags. Below
                // VERSION_20, a locked session holding CONFIG also gets LOGIN; for example,
                // [CONFIG] becomes [CONFIG, LOGIN].
                if (flags == 0 && protocol < VERSION_20 && unlocked != true && Privileges.CONFIG in privileges) {
                    privileges = privileges + Privileges.LOGIN
                }

                // The scheme count comes from the entry hashed as "s". When that entry is absent,
                // the count falls back to the bundle's entry count, and nested bundles are then
                // read at indices 0 up to that count minus one.
                val schemes = getValue(FlagKeys.schemeBundle)?.let { schemeBundle ->
                    val size = schemeBundle.getValueByHash("s", Int::class.java) ?: schemeBundle.size()

                    // Chunk details exist only when a CVM count is present. The index defaults to
                    // 0, more defaults to false, all defaults to true, and kind is looked up by
                    // ordinal, with an out-of-range ordinal giving null.
                    val chunk = schemeBundle.getValue(AmountKeys.cvmCount)?.let { count ->
                        val index = schemeBundle.getValue(AmountKeys.cvmIndex) ?: 0

                        val total = schemeBundle.getValue(AmountKeys.total)
                        // When last is absent it is derived from the position. With total 3, index
                        // 3 gives true and index 1 gives false; with no total it is false.
                        val last = schemeBundle.getValue(AmountKeys.last) ?: (total != null && index >= total)
                        val more = schemeBundle.getValue(AmountKeys.more) ?: false
                        val all = schemeBundle.getValue(AmountKeys.all) ?: true
                        val kind = schemeBundle.getValue(AmountKeys.kind)?.let { Kind.values().getOrNull(it) }

                        ChunkList.Chunk(count, index, total, more, last, kind, all)
                    }

                    var failed = 0
                    // Each nested bundle is parsed by BundleReader.readScheme. A scheme that
                    // throws is logged, counted and dropped, so one bad scheme does not fail the
                    // session.
                    val list = (0 until size).mapNotNullTo(ArrayList<Scheme>(size)) { index ->
                        try {
                            BundleReader.readScheme(schemeBundle.getNestedBundle(index), protocol, log)
                        } catch (t: Throwable) {
                            failed++
                            log.w(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", schemeBundle, index, t)
                            null
                        }
                    }

                    // Without chunk details, an empty list becomes null. A chunked result is
                    // always a ChunkList, even when it is empty, and its chunk carries the number
                    // of failed entries.
                    val result = if (chunk == null) {
                        list.ifEmpty { null }
                    } else {
                        chunk.failed = failed

                        ChunkList(list, chunk)
                    }

                    if (failed > 0) {
                        log.e("__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s", failed, chunk ?: size)
                    }

                    // A null result means there was no scheme bundle, or an unchunked list came
                    // out empty. It becomes an empty list and sets flag 0x10.
                    result
                } ?: emptyList<Scheme>().also { flags = flags or 0x10 }

                // The default scheme is kept only if its id matches a parsed scheme; otherwise it
                // is null.
                val defaultScheme = getValue(FlagKeys.defaultScheme)?.let { schemeId -> schemes.firstOrNull { it.id == schemeId } }

                val terminal = BundleReader.readStoreConfig(getValue(FlagKeys.terminal), protocol, log)
                // Bit 0x100 marks a terminal whose acquirer store id was defaulted.
                if (terminal != null && terminal.defaultedAcquirerStoreId()) {
                    flags = flags or 0x100
                }

                // A tag that yields a locale with no country is dropped without counting as a
                // failure; for example, "da" is dropped and "da-DK" is kept. If no tag survives,
                // the Denmark and United States locales are used and flag 8 is set.
                val locales = getValue(FlagKeys.locales)?.let { tags ->
                    var failed = 0
                    tags.mapIndexedNotNull { index, tag ->
                        try {
                            try {
                                Locale.forLanguageTag(tag).takeUnless { it.country.isNullOrBlank() }
                            } catch (e: Exception) {
                                null
                            }
                        } catch (t: Throwable) {
                            failed++
                            log.w(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", tags, index, t)
                            null
                        }
                    }.also {
                        if (failed > 0) {
                            log.e("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failed, tags.size)
                        }
                    }.ifEmpty { null }
                } ?: listOf(Country.Denmark.locale(), Country.UnitedStatesOfAmerica.locale()).also { flags = flags or 8 }

                // The resolved locale depends on the terminal, which may be null, and on the final
                // locale list. When it is non-null, it is appended to the locales passed to
                // ClientCapabilities.
                val locale = terminal.resolveLocale(locales)

                // Each code is resolved through Currencies.get, and an unknown code is logged and
                // skipped. With nothing left, the list defaults to the Danish currency plus EUR
                // and sets flag 4.
                val currencies = getValue(FlagKeys.currencies)?.let { codes ->
                    var failed = 0
                    codes.mapIndexedNotNull { index, code ->
                        try {
                            Currencies.get(code)
                        } catch (t: Throwable) {
                            failed++
                            log.w(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", codes, index, t)
                            null
                        }
                    }.also {
                        if (failed > 0) {
                            log.e("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failed, codes.size)
                        }
                    }.ifEmpty { null }
                } ?: listOf(Country.Denmark.currency(), Currencies.of("EUR")).also { flags = flags or 4 }

                // The terminal country's currency is added to the currency list passed to
                // readStoreWithProcessors when that list lacks it.
                val terminalCurrency = terminal?.country?.currency()

                // Missing tipping variants give an empty list. Flag 0x20 is set only from
                // VERSION_EXPLICIT_CAPABILITIES on; older protocols get the empty list without the
                // flag.
                val tippingVariants = getValue(FlagKeys.tippingVariants)?.let { names ->
                    var failed = 0
                    names.mapIndexedNotNull { index, name ->
                        try {
                            resolveAs(name, TippingVariant::class.java)
                        } catch (t: Throwable) {
                            failed++
                            log.w(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s", names, index, t)
                            null
                        }
                    }.also {
                        if (failed > 0) {
                            log.e("__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d", failed, names.size)
                        }
                    }.ifEmpty { null }
                } ?: run {
                    if (protocol >= VERSION_EXPLICIT_CAPABILITIES) {
                        flags = flags or 0x20
                    }
                    emptyList()
                }

                // When the codes are missing, newer protocols get an empty set plus flag 0x40.
                // Older protocols get implied codes: 100 always, 110 from VERSION_CODE_110 and 200
                // from VERSION_20. A protocol below both of those thresholds gets {100}.
                val supportedCodes = getValue(FlagKeys.supportedCodes)?.toSet() ?: run {
                    if (protocol >= VERSION_EXPLICIT_CAPABILITIES) {
                        flags = flags or 0x40
                    }
                    LinkedHashSet<Int>().apply {
                        if (protocol < VERSION_EXPLICIT_CAPABILITIES) {
                            add(100)
                            if (protocol >= VERSION_CODE_110) {
                                add(110)
                            }
                            if (protocol >= VERSION_20) {
                                add(200)
                            }
                        }
                    }
                }

                // Each key is turned into a module id and mapped to an action class through the
                // transaction manager, then the config manager. Keys with no class are skipped.
                // Values are upper-cased with Locale.ROOT and matched to ClientCompatibility, and
                // an unmatched value drops the entry. A missing bundle gives an empty map, plus
                // flag 0x80 from VERSION_EXPLICIT_CAPABILITIES on.
                val compatibilities = getValue(FlagKeys.compatibilities)?.let { compatibilityBundle ->
                    compatibilityBundle.keySet()?.mapNotNull { key ->
                        moduleClassOf(key.toModuleId())?.let { module ->
                            try {
                                compatibilityBundle.getString(key)?.let { ClientCompatibility.valueOf(it.uppercase(Locale.ROOT)) }
                            } catch (t: Throwable) {
                                null
                            }?.let { module to it }
                        }
                    }?.toMap()
                } ?: run {
                    if (protocol >= VERSION_EXPLICIT_CAPABILITIES) {
                        flags = flags or 0x80
                    }
                    emptyMap()
                }

                // The provider is built through PaymentServiceProviderImpl.getOrCreate from the
                // processor value and details. It stays null when no processor info is read.
                val provider = BundleReader.readProcessorInfo(getValue(FlagKeys.provider), protocol, log)
                    ?.let { PaymentServiceProviderImpl.getOrCreate(it.value, it.details) }
                // This reads from the whole session bundle, not a nested entry. The second element
                // of the returned pair is ORed into flags, so the reader's own bits combine with
                // those set above.
                val acquirer = BundleReader.readStoreWithProcessors(this, protocol, terminal, if (terminalCurrency != null && terminalCurrency !in currencies) currencies + terminalCurrency else currencies, log)

                // Privileges go into a set sorted by name. Two privileges with the same name count
                // as equal there, so only one of them is kept.
                ClientCapabilities(
                    client,
                    id,
                    sessionName,
                    protocol,
                    descriptor,
                    unlocked,
                    locked,
                    acquirer?.first,
                    provider,
                    flags or (acquirer?.second ?: 0),
                    privileges.toSortedSet { first, second -> first.name.compareTo(second.name) },
                    defaultScheme,
                    schemes,
                    if (locale != null) locales + locale else locales,
                    tippingVariants,
                    supportedCodes,
                    compatibilities
                )
            }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Returns null for null or empty data. Required keys throw through getValueOrThrow; that
     * failure is logged and also yields null.
     */
    fun parseConnectedApp(data: PersistableBundle?, protocol: ProtocolVersion, packageName: String, targetApp: RenbezaTargetApp): RemoteSdkMeta? {
        data ?: return null

        if (data.isEmpty) return null

        try {
            return data.run {
                val version = Version(
                    getValueOrThrow(DeviceKeys.major, protocol),
                    getValueOrThrow(DeviceKeys.minor, protocol),
                    getValueOrThrow(DeviceKeys.patch, protocol),
                    getValueOrThrow(DeviceKeys.build, protocol)
                )

                // The target name is matched case-insensitively. An unknown name, or one equal to
                // the caller's target, gives null. Otherwise a new RenbezaTargetApp is made with
                // the caller's name and variant and the reported target.
                val target = getValue(DeviceKeys.targetName)?.let {
                    when {
                        it.equals("PRODUCTION", true) -> RenbezaTarget.PRODUCTION
                        it.equals("SANDBOX", true) -> RenbezaTarget.SANDBOX
                        it.equals("ANY", true) -> RenbezaTarget.ANY
                        else -> null
                    }
                }?.takeUnless { it == targetApp.target }?.let { RenbezaTargetApp(targetApp.name, it, targetApp.variant) }

                if (target != null) {
                    // A positive comparison is logged at INFO as resolved. Zero or a negative
                    // result is logged at ERROR as a target mismatch.
                    val difference = target.target compareTo targetApp.target
                    log.log(if (difference > 0) Log.INFO else Log.ERROR, "Actual target for connected Acme app %s: %s -> %s", if (difference > 0) "resolved" else "mismatch, integrator uses incorrect target (app)", targetApp, target)
                }

                val buildTime = getValue(DeviceKeys.buildTime)
                val sdkId = getValue(DeviceKeys.sdkId)
                val sdkName = getValueOrThrow(DeviceKeys.sdkName, protocol)
                val sdkVersion = getValueOrThrow(DeviceKeys.sdkVersion, protocol)
                // Reads the same build key that went into the version above.
                val sdkBuild = getValueOrThrow(DeviceKeys.build, protocol)

                val appName = getValueOrThrow(DeviceKeys.appName, protocol)
                val appVersion = getValueOrThrow(DeviceKeys.appVersion, protocol)

                val appId = getValue(DeviceKeys.appId)

                // The reported target replaces the caller's target only when it was recognised and
                // differed from it.
                RemoteSdkMeta(version, sdkId, sdkName, sdkVersion, sdkBuild, buildTime, packageName, appId, appName, appVersion, target ?: targetApp)
            }
        } catch (t: Throwable) {
            log.e(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
        }

        return null
    }

    /**
     * An absent request type returns null without logging. A name that is not a MessageType
     * constant throws inside valueOf, is logged, and then returns null.
     */
    fun parseRequestType(data: PersistableBundle?, protocol: ProtocolVersion): MessageType? {
        data ?: return null

        if (data.isEmpty) return null

        try {
            return data.getValue(RequestKeys.requestType)?.let { MessageType.valueOf(it) }
        } catch (t: Throwable) {
            log.e(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
        }

        return null
    }

    /**
     * From VERSION_10 on, the time zone defaults to "N/A", the device time becomes 0 unless it is
     * a Long, and the server time is required. Earlier protocols read a pair from the device-time
     * and server-time keys and treat the first element as the time zone string.
     */
    fun parseSdkVersion(data: PersistableBundle?, protocol: ProtocolVersion): ServerTime? {
        data ?: return null

        if (data.isEmpty) return null

        try {
            return if (protocol >= VERSION_10) {
                ServerTime(data.getValue(TimeKeys.timeZone) ?: "N/A",
                        (data.getValue(TimeKeys.deviceTime) as? Long) ?: 0L,
                        data.getValueOrThrow(TimeKeys.serverTime, protocol))
            } else {
                val (timeZone, serverTime) = data.getPairOrThrow(TimeKeys.deviceTime, TimeKeys.serverTime, protocol)
                ServerTime(timeZone as String, serverTime)
            }
        } catch (t: Throwable) {
            log.e(t, "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s", data, t)
        }

        return null
    }

    /**
     * Starts from a new, empty bundle and returns what fillRequestBundle wrote into it.
     */
    fun createRequestBundle(sessionId: String?, requestId: Envelope?, request: RequestImpl?, options: RequestOptionsImpl?, requestType: MessageType, protocol: ProtocolVersion): PersistableBundle {
        return fillRequestBundle(sessionId, requestId, request, options, requestType, PersistableBundle(), protocol)
    }

    /**
     * Writes into the given header and returns that same instance, so callers can pre-fill the
     * header before this call. All client-side state is read from client.clientManager.
     */
    fun fillRequestBundle(sessionId: String?, requestId: Envelope?, request: RequestImpl?, options: RequestOptionsImpl?, requestType: MessageType, header: PersistableBundle, protocol: ProtocolVersion): PersistableBundle {
        val clientManager = client.clientManager

        // A client session bundle, holding the session id and the current log level, is built only
        // when a session id is given.
        header.putValue(MessageKeys.clientSession, sessionId?.let { PersistableBundle().apply {
            putValue(SessionKeys.sessionId, it)
            putValue(SessionKeys.logLevel, client.log.value)
        } })
        header.putValue(MessageKeys.descriptor, descriptorBundle(clientManager.descriptor, protocol))
        header.putValue(MessageKeys.clientInfo, clientInfoBundle(clientManager, protocol))

        // A resume target is chosen only when the options are not locked, where an isLocked of
        // null counts as unlocked. The activity to resume must also be resolvable by the resume
        // tracker.
        val componentName = options?.takeUnless { it.isLocked == true }?.activityToResume?.takeIf { clientManager.resumeTracker.isResolvable(it) }

        header.putValue(MessageKeys.time, PersistableBundle().apply {
            // The time bundle is stamped with the current wall-clock time in milliseconds under
            // the server-time key.
            putValue(TimeKeys.serverTime, System.currentTimeMillis())
        })
        header.putValue(MessageKeys.session, PersistableBundle().apply {
            putValue(ConnectedKeys.connectedPackage, clientManager.descriptor.appPackage)
            putValue(ConnectedKeys.connectedClass, componentName?.className)
            putValue(ConnectedKeys.connectedPackageName, componentName?.packageName)
            // The token is sent only alongside a resolvable component. Without one, its class,
            // package and token are all null.
            putValue(ConnectedKeys.connectedToken, componentName?.let { options?.token })
        })

        header.putValue(MessageKeys.requestInfo, PersistableBundle().also { requestInfo ->
            requestId?.withCompatibility(BundleReader.compatibilityLevelOf(options?.compatibility))?.let { id ->
                requestInfo.putValue(RequestKeys.requestId, id.idText)
                requestInfo.putValue(RequestKeys.moduleId, id.messageId?.toInt())
                requestInfo.putValue(RequestKeys.requestCode, id.requestCode)
                requestInfo.putValue(RequestKeys.retry, id.retry)
                requestInfo.putValue(RequestKeys.created, id.created)
                // Chunk details are encoded for the target protocol, so the same chunk can be
                // written differently depending on the protocol.
                requestInfo.putValue(RequestKeys.chunkInfo, id.chunk.encodeChunk(protocol))
                requestInfo.putValue(RequestKeys.entity, id.entity)
                requestInfo.putValue(RequestKeys.nameText, id.identifier)
                requestInfo.putValue(RequestKeys.kind, id.compatibility?.name)
            }
            requestInfo.putValue(RequestKeys.nameText, request?.envelope?.displayText)
            requestInfo.putValue(RequestKeys.requestType, requestType.toString())
            requestInfo.putValue(RequestKeys.locale, options?.getLocaleOverride()?.toLanguageTag())
            // Processing updates default to false when there are no options.
            requestInfo.putValue(RequestKeys.processingUpdates, options?.processingUpdates ?: false)
            // The refresh flag comes from the current capabilities, judged against this request.
            requestInfo.putValue(RequestKeys.refresh, clientManager.capabilities.needsRefresh(request))
            requestInfo.putValue(RequestKeys.switchBackTimeout, options?.switchBackTimeout)
        })
        return header
    }

    /**
     * Keyed reads and writes of the message bundles for the mappers that take a bundle and a key
     * ([io.renbeza.client.meta.protocol.keys.ConfigKeys]). A null value writes nothing.
     */
    companion object {

        /**
         * Writes under the key's name, and a null value writes nothing.
         */
        fun put(data: PersistableBundle, key: BundleKey<*>, value: Any?) {
            data.putAny(key.key, value)
        }

        fun putRaw(data: PersistableBundle, name: String, value: Any?) {
            data.putAny(name, value)
        }

        private fun PersistableBundle.putAny(name: String, value: Any?) {
            // Only non-null values are handed to BundleWriter, which writes them into this bundle
            // under the given name.
            if (value != null) BundleWriter.put(null, "", name, value, this)
        }

        /**
         * The reified type picks the class for readValue. No protocol is passed, so a missing
         * value yields null instead of an exception.
         */
        inline fun <reified T> get(data: PersistableBundle, key: BundleKey<*>): T? = getAs(data, key.key, T::class.java)

        /**
         * Like [get], but a missing or mistyped value throws [InvalidDataException].
         */
        inline fun <reified T> require(data: PersistableBundle, key: BundleKey<*>, protocol: ProtocolVersion): T =
            data.readValue(key.key, T::class.java, protocol) ?: throw InvalidDataException(protocol, data, key.key, null)

        /**
         * Reads by raw name with no protocol, returning null when the value is missing.
         */
        fun <T> getAs(data: PersistableBundle, name: String, type: Class<T>): T? = data.readValue(name, type, null)

        /**
         * Stores a bundle at a numeric index. parseSession reads schemes back from nested bundles
         * stored this way, using getNestedBundle.
         */
        fun putAt(data: PersistableBundle, index: Int, value: PersistableBundle?) = data.putNestedBundle(index, value)

        fun getAt(data: PersistableBundle, index: Int): PersistableBundle? = data.getNestedBundle(index)

        /**
         * The reference a forwarded request is known by: its identifier.
         */
        fun reference(request: Envelope): String = request.identifier
    }
}
