/*
 * ActionDelegate collects an action's constructor arguments by position, keeps an invalid bitmask
 * for the action header and for each argument, and then binds and checks the action's class. The
 * expected order is: arg calls first, each of which decrements ctorCalled; then initType, which
 * flips the sign of ctorCalled and may clear invalid; then type(dispatcher), which resolves the
 * class from the dispatcher's module and checks it against what initType stored. The typed
 * accessors arg1 to arg6 return stored values only while their bit is clear, and they set the bit
 * on a type mismatch. The on* callbacks either forward to the client's request handler or raise
 * required-handler errors, while every call* hook throws AbstractMethodError unless a subclass
 * overrides it.
 */
package io.renbeza.client

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.dispatch.CallbackDispatcher
import io.renbeza.client.meta.dispatch.CallbackNameLookup
import io.renbeza.client.meta.dispatch.isInstanceOrBoxed
import io.renbeza.client.meta.dispatch.throwError
import io.renbeza.client.meta.dispatch.withPlatformPrefix
import io.renbeza.client.meta.keys.MessageIdRegistry
import io.renbeza.client.meta.keys.RateSet
import io.renbeza.client.meta.util.formatDescription
import io.renbeza.client.meta.dispatch.RequestDispatcher
import io.renbeza.client.meta.message.ModuleId

/**
 * identifier is compared in initType and looked up through the dispatcher in type(dispatcher);
 * arity is the number of argument slots, and the init block reports any value above 6 with code
 * 1006.
 */
@Suppress("unused")
@InternalRenbezaApi
open class ActionDelegate(
    private val identifier: Int,
    private val arity: Int,
) : CallbackDelegate() {

    /**
     * The environment is read once, on first use, from CallbackDispatcher.environment and is not
     * synchronized, so a later change to that value is not seen here.
     */
    internal val environment: IntegratorEnvironment? by lazy(LazyThreadSafetyMode.NONE) {
        CallbackDispatcher.environment
    }

    /**
     * This is set either by initType or by type(dispatcher) when it fills in a missing or
     * placeholder class.
     */
    internal var type: Class<out Action<*>>? = null
        private set
    /**
     * Each slot is prefilled with an Unused marker so that "not yet set" stays distinct from an
     * explicit null argument.
     */
    private val arguments = ArrayList<Any?>(arity)
    /**
     * Each arg call decrements this, and initType negates it, so after three args and one initType
     * it is 3, and a second initType then fails the ctorCalled > 0 check.
     */
    internal var ctorCalled = 0
        private set
    /**
     * Bit 0 flags the action header, and bit index+1 flags argument index, so 0 means fully valid
     * and 1 means only the header is not yet initialized.
     */
    internal var invalid = 1 // invalid until the type has been initialized
        private set

    private var requestCode: Long? = null

    init {
        for (i in 0 until arity)
            arguments.add(Unused(i))
        if (arity > 6)
            fail("invalid arity: $arity > 6", true, 1006)
    }

    // error codes:
    //1004 - handler quality (implement required handler(s))
    //1005 - action header error (identifier + type)
    //1006 - action implementation error (argument count)
    //1007 - action argument error (index + arg)

    //--- Argument Handling ------------------------------------------------------------------------

    private fun argument(index: Int): Any? {
        // An index outside the list yields a fresh Unused marker instead of throwing, which lets
        // toStringified probe all six positions whatever the arity is.
        return try {
            arguments[index]
        } catch (e: Exception) {
            Unused(index)
        }
    }

    fun stringify(
        name: String,
    ): String = toStringified(name, null)

    fun stringify(
        name: String,
        payload: String,
    ): String = toStringified(name, payload)

    private fun toStringified(
        name: String,
        payload: String?,
    ): String {
        @Suppress("NAME_SHADOWING")
        val name = environment.withPlatformPrefix(name)
        try {
            // A fully valid delegate prints only the request code and payload, while any flagged
            // bit switches to a detailed dump of identifier, class, arity, constructor count,
            // bitmask and the flagged argument values.
            return when (invalid) {
                0 -> formatDescription(this, name, null, arrayOf(requestCode, payload))
                else -> {
                    val pos = { arg: Int ->
                        val mask = maskOf(arg)
                        when {
                            // An argument value is printed only when its own bit is set in
                            // invalid, and every other position becomes null in the description.
                            invalid != 0 && mask != 0 && invalid and mask == mask -> {
                                val value = argument(arg)
                                when (value) {
                                    null -> "null"
                                    is Unused -> value
                                    else -> "<$value>:${value::class.qualifiedName}"
                                }
                            }
                            else -> null
                        }
                    }
                    formatDescription(
                        this,
                        name,
                        null,
                        arrayOf(
                            requestCode,
                            payload,
                            identifier,
                            javaClass.name,
                            type,
                            arity,
                            ctorCalled,
                            "i:" + Integer.toBinaryString(invalid).padStart(arity + 1, '0'),
                            pos(0),
                            pos(1),
                            pos(2),
                            pos(3),
                            pos(4),
                            pos(5),
                        ),
                        true,
                    )
                }
            }
        } catch (ignored: Throwable) {
            // ignore
        }
        // If formatting throws anything, the description falls back to the platform-prefixed name
        // alone.
        return name
    }

    private fun fail(reason: Any?, ctor: Boolean, detailedCode: Int) {
        CallbackDispatcher.reportFailure(this, reason, ctor, detailedCode)
    }

    /**
     * arg takes a 1-based index, and it returns false after flagging and reporting code 1007 when
     * the type is already bound, the index is below 1 or out of range, or the slot is already
     * filled.
     */
    fun arg(arg: Int, value: Any?): Boolean {
        var error: Any? = null
        @Suppress("NAME_SHADOWING")
        val arg = arg - 1

        if (type != null)
            error = "action type already set: ${type}"
        else if (arg < 0)
            error = "invalid arg index: ${arg + 1} < 1: $value"
        else if (arg >= arity)
            // For an index at or past arity, a null value leaves error null, so the call returns
            // true and nothing is flagged or stored.
            error = value?.let { "unexpected arg: ${arg + 1} >= $arity: $value" }
        else if (argument(arg) !is Unused)
            error = "arg already set: ${arg + 1} = ${argument(arg)} !~ $value"
        else
            try {
                arguments[arg] = value
                error = null
            } catch (e: Exception) {
                error = e
            }
        // The count drops on every call, including failed ones, because initType uses its sign to
        // tell that arguments were supplied.
        ctorCalled--

        if (error != null) {
            // An index of 0 becomes -1 here, and maskOf(-1) is 1, so that case flags only the
            // header bit.
            invalid = maskOf(arg) or invalid or 1
            fail(error, true, 1007)
            return false
        }

        return true
    }

    internal fun <T : Any?> arg1(type: Class<T>, nullable: Boolean = true): T? =
        argumentAs(0, type, nullable)

    internal fun <T : Any?> arg2(type: Class<T>, nullable: Boolean = true): T? =
        argumentAs(1, type, nullable)

    internal fun <T : Any?> arg3(type: Class<T>, nullable: Boolean = true): T? =
        argumentAs(2, type, nullable)

    internal fun <T : Any?> arg4(type: Class<T>, nullable: Boolean = true): T? =
        argumentAs(3, type, nullable)

    internal fun <T : Any?> arg5(type: Class<T>, nullable: Boolean = true): T? =
        argumentAs(4, type, nullable)

    internal fun <T : Any?> arg6(type: Class<T>, nullable: Boolean = true): T? =
        argumentAs(5, type, nullable)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any?> argumentAs(index: Int, arg: Class<T>, nullable: Boolean = true): T? {
        // Each result follows the flags: a flagged slot returns null at once, an unset slot
        // returns null without flagging, a matching value is cast and returned, and a mismatch
        // sets the bit.
        val value = argument(index)
        val mask = maskOf(index)
        when {
            invalid != 0 && mask != 0 && invalid and mask == mask -> {
                // already set as invalid
            }
            value is Unused -> {
                // pass (not set yet)
            }
            // For example, if arg2 is called with String while 42 is stored, this sets mask 4, and
            // every later read of that slot returns null through the first branch.
            value != null -> {
                if (arg.isInstanceOrBoxed(value)) {
                    return value as T
                }
                invalid = invalid or mask
            }
            // A null stored value is accepted silently when nullable is true, but it is flagged
            // when the caller requires a non-null value.
            !nullable -> {
                invalid = invalid or mask
            }
        }
        return null
    }

    // bit 0 flags the action itself, the following bits flag the arguments
    private fun maskOf(index: Int): Int = 1 shl index + 1

    /**
     * The default implementation reports code 1004 through the environment, addressed to the
     * callback's responseTo(), so an app that receives callbacks has to override this.
     */
    @HandledThread
    open fun onCallback(
        request: Request,
        data: Any?,
        chunk: ChunkedList.Chunk?,
        callbackId: Int,
        @AnyThread callback: Action.Callback<out Any>,
    ) {
        environment.throwError(
            callback.responseTo(),
            "app must handle callback: ${CallbackNameLookup.nameOf(callbackId)} - $request",
            1004,
        )
    }

    @HandledThread
    open fun callOnCallback(
        request: Request,
        data: Any?,
        chunk: ChunkedList.Chunk?,
        callbackId: Int,
        @AnyThread callback: Action.Callback<out Any>,
    ) {
        // Like the other call* hooks below, the base version throws AbstractMethodError, so any
        // dispatch to a subclass without an override fails at call time.
        throw AbstractMethodError("!dc:$callbackId")
    }

    @HandledThread
    open fun callOnAbort(request: Request, aborted: Boolean, failure: Failure?) {
        throw AbstractMethodError("!d:320")
    }

    @HandledThread
    open fun callOnCardData(request: Request, type: TransactionType?, cardData: CardData) {
        throw AbstractMethodError("!d:335")
    }

    @HandledThread
    open fun callOnComplete(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
        throw AbstractMethodError("!d:340")
    }

    @HandledThread
    open fun callOnFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        throw AbstractMethodError("!d:110")
    }

    @HandledThread
    open fun callOnFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
        throw AbstractMethodError("!d:350")
    }

    @HandledThread
    open fun callOnProcessing(request: Request, update: String) {
        throw AbstractMethodError("!d:330")
    }

    @HandledThread
    open fun callOnRequest(request: Request) {
        throw AbstractMethodError("!d:300")
    }

    @HandledThread
    open fun callOnRequestOptions(request: Request, options: RequestOptions) {
        throw AbstractMethodError("!d:310")
    }

    @HandledThread
    open fun callOnResult(request: Request, result: Any?, failure: Failure?) {
        throw AbstractMethodError("!d:345")
    }

    @HandledThread
    open fun callOnSuccess(request: Request, result: Any?) {
        throw AbstractMethodError("!d:100")
    }

    @HandledThread
    open fun onProcessing(request: Request, update: String) {
        // The forward happens only when the client options supply a request handler for this
        // delegate, and it does nothing otherwise.
        request.manager.client.clientOptions.requestHandler(this)
            ?.onProcessing(request, update)
    }

    @HandledThread
    open fun onCardData(request: Request, type: TransactionType, cardData: CardData) {}

    @CallSuper
    @HandledThread
    open fun onRequest(request: Request) {
        // The stored request code appears in every later stringify output, so an override that
        // skips super leaves it null there.
        requestCode = request.requestCode
        request.manager.client.clientOptions.requestHandler(this)
            ?.onRequest(request)
    }

    @HandledThread
    open fun onRequestOptions(request: Request, options: RequestOptions) {
        request.manager.client.clientOptions.requestHandler(this)
            ?.onRequestOptions(request, options)
    }

    open val processingUpdates: Boolean
        // app needs processing updates
        get() = false

    open val earlyResult: Boolean
        // app needs result before success/failure
        get() = false

    @HandledThread
    open fun onResult(request: Request, result: Any?, failure: Failure?) {}

    @HandledThread
    open fun onFailure(
        manager: Manager<*>,
        request: Request?,
        failure: Failure,
    ) {
        // The default turns the failure into an exception instead of ignoring it.
        failure.raiseFailureException(request)
    }

    @HandledThread
    open fun onAbort(
        request: Request,
        aborted: Boolean,
        failure: Failure?,
    ) {
        request.manager.client.clientOptions.requestHandler(this)
            ?.onAbort(request, aborted, failure)
    }

    @HandledThread
    @Deprecated(
        level = DeprecationLevel.ERROR,
        replaceWith = ReplaceWith("onFinal"),
        message = "As of 1.4.2, use RequestHandler.onFinal"
    )
    open fun onComplete(
        manager: Manager<*>,
        requestCode: Long?,
        request: Request?,
        produced: Any?,
    ) {
        // Although it is named onComplete, this forwards to the handler's onFinal, the same target
        // as onFinal below.
        manager.client.clientOptions.requestHandler(this)
            ?.onFinal(manager, requestCode, request, produced)
    }

    @HandledThread
    open fun onFinal(
        manager: Manager<*>,
        requestCode: Long?,
        request: Request?,
        produced: Any?,
    ) {
        manager.client.clientOptions.requestHandler(this)
            ?.onFinal(manager, requestCode, request, produced)
    }

    @HandledThread
    open fun onSuccess(request: Request, result: Any?) {
        // This reports code 1004 through the environment with response code 100 unless a subclass
        // handles success.
        environment.throwError(100, "app must handle success: $request", 1004)
    }

    /**
     * The branches are checked in order, so an identifier mismatch or a repeated initType is
     * reported with code 1005 before the type argument is even looked at.
     */
    fun initType(identifier: Int, type: Class<out Action<*>>?) {
        val t = this.type
        val i = this.identifier
        when {
            i != identifier -> {
                invalid = invalid or 1
                val msg = "action identifier mismatch: $i != $identifier"
                fail(msg, true, 1005)
            }
            ctorCalled > 0 -> {
                invalid = invalid or 1
                val msg = "multiple ctor type init"
                fail(msg, true, 1005)
            }
            type != null
                    && type != Any::class.java -> run {
                when (type) {
                    // Passing the type that is already bound is a no-op and leaves invalid
                    // untouched.
                    t -> {}
                    else -> when {
                        t != null -> {
                            invalid = invalid or 1
                            val msg = "action type already set: $type != $t"
                            fail(msg, true, 1005)
                        }
                        Action::class.java.isAssignableFrom(type) -> {
                            this.type = type
                            // invalid is cleared only when no argument bit is set, so 1 becomes 0,
                            // while 5 stays 5 because the second argument is flagged.
                            if (invalid <= 1)
                                invalid = 0
                        }
                        else -> {
                            val msg = "action type illegal: $type"
                            fail(msg, true, 1005)
                        }
                    }
                }
            }
            // With a null or Any type, the header is still treated as initialized, provided that
            // no argument was flagged.
            invalid <= 1 -> {
                invalid = 0
            }
        }
        // The negation marks that initType has run after arguments were counted, and when no args
        // were passed the count stays 0.
        ctorCalled *= -1
    }

    internal fun type(dispatcher: RequestDispatcher<*>): Class<out Action<*>>? {
        // The identifier to class mapping comes from the dispatcher's message ids (its module). A
        // null result means the identifier is unknown there.
        val type = dispatcher.resolveType(ModuleId(identifier, dispatcher.module))
        // This is the type previously bound by initType, or a placeholder, and it is compared with
        // the dispatcher's result below.
        val atype = this.type

        when {
            // An unknown identifier yields null even when initType had bound a class, and
            // this.type is left as it was.
            type == null -> {
                dispatcher.logger.e("Action identifier mismatch: %s -> %s", identifier, dispatcher)
            }
            // A missing or placeholder type is filled in from the dispatcher, so later calls see
            // the resolved class.
            atype == null || atype == Any::class.java -> {
                dispatcher.logger.w("Action type missing: %s -> %s", identifier, dispatcher)
                this.type = type
                return type
            }
            // A type was set by initType and matches the dispatcher's entry for this identifier.
            atype == type -> return type
            else -> {
                dispatcher.logger.e(
                    "Action type mismatch: %s -> %s != %s -> %s",
                    identifier,
                    type,
                    atype,
                    dispatcher,
                )
            }
        }
        // Both the unknown-identifier case and a mismatch return null without changing the stored
        // type.
        return null
    }

    /**
     * The simple class name is used as the description name, or "?" when no type is bound yet.
     */
    override fun toString(): String = stringify(type?.simpleName ?: "?")

    class Unused internal constructor(arg: Int) {
        // The marker keeps the 1-based position, so the slot at index 2 prints as "3?" in
        // descriptions and error messages.
        private val value = arg + 1

        override fun toString() = "$value?"
    }

    @InternalRenbezaApi
    object Identifier {
        @JvmStatic
        val getStore: Int = RateSet.defaults.batchRate.identifier
        @JvmStatic
        val getStores: Int = RateSet.defaults.lenientRate.identifier
        @JvmStatic
        val getCapabilities: Int = RateSet.defaults.lastPage.identifier
        @JvmStatic
        val getRuntime: Int = RateSet.defaults.bulkRate.identifier
        @JvmStatic
        val getRenbezaKey: Int = RateSet.defaults.strictRate.identifier
        @JvmStatic
        val launchRenbeza: Int = RateSet.defaults.largeRate.identifier
        @JvmStatic
        val loginRenbeza: Int = RateSet.defaults.previewRate.identifier
        @JvmStatic
        val loginAtRenbeza: Int = RateSet.defaults.importRate.identifier
        @JvmStatic
        val configureRenbeza: Int = RateSet.defaults.headerRate.identifier
        @JvmStatic
        val configureAtRenbeza: Int = RateSet.defaults.filterRate.identifier
        @JvmStatic
        val releaseRenbeza: Int = RateSet.defaults.archiveRate.identifier
        @JvmStatic
        val paymentTransaction: Int = MessageIdRegistry.paymentTransaction().identifier
        @JvmStatic
        val loyaltyTransaction: Int = MessageIdRegistry.loyaltyTransaction().identifier
        @JvmStatic
        val refundTransaction: Int = MessageIdRegistry.refundTransaction().identifier
        @JvmStatic
        val getTransaction: Int = MessageIdRegistry.getTransaction().identifier
        @JvmStatic
        val getReceipt: Int = MessageIdRegistry.getReceipt().identifier
        @JvmStatic
        val getTransactions: Int = MessageIdRegistry.getTransactions().identifier
        @JvmStatic
        val getBatches: Int = MessageIdRegistry.getBatches().identifier
        @JvmStatic
        val cancelTransaction: Int = MessageIdRegistry.cancelTransaction().identifier
        @JvmStatic
        val processPendingTransaction: Int = MessageIdRegistry.processPendingTransaction().identifier
    }
}
