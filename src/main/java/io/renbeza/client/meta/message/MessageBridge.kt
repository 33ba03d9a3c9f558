/*
 * Runs a two-way Android Messenger channel: a Handler on either the looper from the options or a
 * daemon HandlerThread started here turns each incoming Message into a Packet, gives final packets
 * to the callback waiting for them in the RequestRegistry, and passes the rest to the receiver.
 * Every outgoing packet goes through dispatch, which refuses a busy bridge and reused sequences,
 * sends through the remote Messenger and records send times. Closing is tracked as bits in
 * closedFlags under lock: 1 by fail, 2 when the bridge thread ends, 4 by disconnect. Once any bit
 * is set, isBusy is true and only the disconnect packet can still be sent.
 */
package io.renbeza.client.meta.message

import android.os.DeadObjectException
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import android.os.TransactionTooLargeException
import android.util.Log
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.logging2.logLazy
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.util.LruCache
import io.renbeza.client.meta.util.MutableOccurrence
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.guardSwallowed
import io.renbeza.client.meta.util.isQuit
import io.renbeza.client.meta.util.postDelayedGuarded
import io.renbeza.client.meta.util.postGuarded
import java.lang.ref.WeakReference
import io.renbeza.client.meta.messaging.getMessageId
import io.renbeza.client.meta.messaging.getSequence

/** A bridge is a connection to some remote peer for sending and receiving [Packet]s over a queued and timed channel. */
class MessageBridge(
    /** The factory used for various actions. */
    private val factory: ProtocolSet,
    /** Invoked when disconnecting to get the final packet to send. */
    private var onDisconnect: ((ModuleId) -> Packet?)? = null,
    /** Invoked with each parsed [Packet] received, or with the failure once the bridge fails. */
    private val receiver: (MessageBridge, Packet?, Exception?) -> Unit) : Named, Loggable {

    /** The looper in use, set once prepared. */
    @Volatile private var preparedLooper: Looper? = null

    private val options = factory.options
    /**
     * The registry keeps the callbacks waiting for replies and their time-outs; the bridge passes
     * itself in.
     */
    private val queue = RequestRegistry(this)
    override val name = factory.name
    /**
     * All Loggable members forward to this log, which is derived from the options' log with "msg".
     */
    override val log = options.log + "msg"
    override val tag: String get() = log.tag
    override val value: Int get() = log.value
    override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)

    /** The level a packet is logged at: its reply options' lowest level, else [default]. */
    private fun levelOf(packet: Packet, default: Int): Int = packet.reply?.minLevel ?: default

    /**
     * Bit set of close reasons (1 failed, 2 thread ended, 4 disconnected), changed only in
     * markClosed under lock.
     */
    private var closedFlags = 0
    /**
     * Holds the first reason given to failWith; failWithReason prefers it over a fresh one.
     */
    private val failReason = MutableOccurrence<String>()
    /**
     * Sequences seen on incoming packets; a put returns when the sequence was first seen (0 if
     * new) and a second flag used for the log level.
     */
    private var sequences = LruCache<SequenceTag>()
    /**
     * Sequences sent by dispatch; a non-zero time from put means the sequence is being reused.
     */
    private val timeouts = LruCache<SequenceTag>()
    var lastSendTime = 0L
        private set
    var lastReceiveTime = 0L
        private set
    var lastRequestTime = 0L
        private set
    var lastReplyTime = 0L
        private set
    /**
     * The later of the last receive and the last send, e.g. receive 1000 and send 1200 give 1200.
     */
    val lastActivity get() = lastReceiveTime.coerceAtLeast(lastSendTime)
    /**
     * Like lastActivity, but strict messages update neither of its two times.
     */
    val lastExchange get() = lastReplyTime.coerceAtLeast(lastRequestTime)

    /**
     * Runs on the bridge's looper for every Message delivered to the handler.
     */
    private val callback = object : Handler.Callback {
        override fun toString() = this@MessageBridge.name

        // Returns true, meaning the message is handled, while the bridge is not busy; once busy it
        // returns false and the Handler's own handleMessage gets the message.
        override fun handleMessage(msg: Message): Boolean {
            this@MessageBridge.guardSwallowed(tag = "msg") {
                val packet = factory.fromMessage(msg)
                val replyType = packet.type
                val unexpected: Boolean

                // A non-zero type is a status rather than a normal packet. For example, 5 prints
                // as "00101" and has bits 1 and 4, so it is closing and dropped; 2 prints as
                // "00010", so it is unexpected but still processed.
                if (replyType != 0) {
                    // Status flags 1 and 4 mean the connection is closing
                    val isClosing = (replyType and 1) == 1 || (replyType and 4) == 4

                    val debugClassName = if (isClosing) "__af13dd28ebae0c6672a0855faa3b44dd__" else "__d42c0957c53869011b2fe07fa04b5a53__"

                    log.log(Log.ERROR,
                        "__893e0d1bf4af2bf97350edbbe23a027c658489acac3b0d5abd73ef7d3fc78689__%s__ff6e60f19582b5666c8a0bfdfc720ad9__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        debugClassName, "sc:" + Integer.toBinaryString(replyType).padStart(5, '0'), msg)
                    // Closing packets stop here, so no receive time is recorded and neither a
                    // callback nor the receiver sees them.
                    if (isClosing) return@guardSwallowed
                    unexpected = true
                } else {
                    unexpected = false
                }

                val now = System.currentTimeMillis()
                lastReceiveTime = now
                // Strict messages count as activity but not as replies.
                if (!packet.isStrictMessage()) {
                    lastReplyTime = now
                }

                val receivedSequenceMapping = packet.error
                val receivedSequence = packet.state
                val (receivedSequenceStartTime, receivedSequenceStartNew) = sequences.put(receivedSequence, receivedSequenceMapping)
                // A start time of 0 means this sequence was never seen before.
                val repeated = receivedSequenceStartTime != 0L
                // Worked cases: unexpected gives ERROR; repeated with the error flag and a second
                // value not true gives ERROR; repeated alone or the error flag alone gives WARN;
                // otherwise the reply's minLevel, or DEBUG.
                var minLevel = when {
                    unexpected || (repeated && receivedSequenceStartNew != true && receivedSequenceMapping) -> Log.ERROR
                    repeated || receivedSequenceMapping -> Log.WARN
                    else -> levelOf(packet, Log.DEBUG)
                }

                val reply = packet.reply
                // Without reply options, full logging includes the Message only when the options
                // are async or the packet was unexpected.
                val verboseLog = if (reply != null) reply.verbose else options.isAsync || unexpected

                // Only final packets can answer a pending request.
                if (packet.isFinal) {
                    // Takes the matching pending entry out of the registry, so a later packet with
                    // the same match finds nothing.
                    val taken = queue.takeCallback(packet)
                    val event = taken.hasOccurred()
                    val time = taken.getTimeMillis()
                    val processor = taken.getValue()
                    // A matched final packet goes to its own callback instead of the receiver.
                    if (event && processor != null) {
                        log.logLazy(minLevel) {
                            val type = packet.reply?.type ?: "__f36d9708457c993fed28d7c54830b7fe__"
                            when {
                                verboseLog && repeated -> log.event(
                                    "__0b8f1c4452c4a662a9b18ab415063c45__%s__7b5e05396efc10494a00848af06fbbfe__%d__4daa15d978b9473562737060047904ae__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                                    type, now - receivedSequenceStartTime, time, receivedSequence, sequences, packet, msg)
                                verboseLog -> log.event(
                                    "__0b8f1c4452c4a662a9b18ab415063c45__%s__7b5e05396efc10494a00848af06fbbfe__%d__f5ae5c9c9f464afdd9420d5da50090b0__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                    type, time, packet, msg)
                                repeated -> log.event(
                                    "__0b8f1c4452c4a662a9b18ab415063c45__%s__7b5e05396efc10494a00848af06fbbfe__%d__4daa15d978b9473562737060047904ae__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                    type, now - receivedSequenceStartTime, time, receivedSequence, sequences, packet)
                                else -> log.event(
                                    "__0b8f1c4452c4a662a9b18ab415063c45__%s__7b5e05396efc10494a00848af06fbbfe__%d__f5ae5c9c9f464afdd9420d5da50090b0__%s",
                                    type, time, packet)
                            }
                        }
                        processor.invoke(this@MessageBridge, packet, null)
                        return@guardSwallowed
                    }
                    // An unmatched lenient final packet is logged quietly unless it already rates
                    // ERROR.
                    if (minLevel != Log.ERROR && packet.isLenientMessage()) minLevel = Log.VERBOSE
                    log.logLazy(minLevel) {
                        val type = packet.reply?.type ?: "__f36d9708457c993fed28d7c54830b7fe__"
                        when {
                            verboseLog && repeated -> log.event(
                                "__0de36140bfc37b39e5999bdafa5686ae__%s__6023faa170dda310f4d34ce56a0e9ce5__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                type, receivedSequence, now - receivedSequenceStartTime, sequences, packet, msg, event)
                            verboseLog -> log.event(
                                "__0de36140bfc37b39e5999bdafa5686ae__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                                type, packet, msg, event)
                            repeated -> log.event(
                                "__0de36140bfc37b39e5999bdafa5686ae__%s__6023faa170dda310f4d34ce56a0e9ce5__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                type, receivedSequence, now - receivedSequenceStartTime, sequences, packet)
                            else -> log.event(
                                "__0de36140bfc37b39e5999bdafa5686ae__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                                type, packet)
                        }
                    }
                    // An unmatched final packet ends here unless it rated ERROR. In that case it
                    // is logged again at the lowest level of the log's range and then still
                    // delivered to the receiver.
                    if (minLevel != Log.ERROR) return@guardSwallowed
                    minLevel = log.delegate.options.levelRange.min
                }

                // Every packet that reaches the receiver is logged first at the level worked out
                // above.
                log.logLazy(minLevel) {
                    when {
                        verboseLog && repeated -> log.event(
                            "__0070c88e8c80c69173722e3669652a6c__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                            receivedSequence, now - receivedSequenceStartTime, sequences, packet, msg)
                        verboseLog -> log.event(
                            "__65d6aab098e68d9f6cbb8c3422002c78__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                            packet, msg)
                        repeated -> log.event(
                            "__0070c88e8c80c69173722e3669652a6c__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                            receivedSequence, now - receivedSequenceStartTime, sequences, packet)
                        else -> log.event("__65d6aab098e68d9f6cbb8c3422002c78__%s", packet)
                    }
                }

                // Receive the packet.

                receiver(this@MessageBridge, packet, null)
            }
            return !isBusy()
        }
    }

    /**
     * Guards closedFlags for markClosed and isBusy.
     */
    private val lock = Object()
    /**
     * Null when the options supplied a usable looper, so there is no thread to quit.
     */
    private var thread: BridgeThread?

    init {
        // A looper that has already quit counts as none.
        var looper = options.looper
        if (looper.isQuit) {
            looper = null
        }
        var created: BridgeThread? = null
        // With no looper, a daemon thread is started, so it does not keep the process alive. Its
        // onLooperPrepared publishes the looper later; otherwise the looper is published at once.
        if (looper == null) {
            created = BridgeThread()
            created.isDaemon = true
            created.start()
        } else {
            setLooperAndLogging(looper)
        }
        thread = created
    }

    /**
     * Resolved on first use of handler or describeLooper. It loops until preparedLooper is set,
     * which the bridge thread does from onLooperPrepared, and logs when the wait took over 50 ms.
     */
    private val looper: Looper by lazy {
        var time = System.currentTimeMillis()
        // Spins until the bridge thread has prepared its looper.
        while (preparedLooper == null) {
        }
        time = System.currentTimeMillis() - time
        if (time > 50L) {
            log.logLazy(Log.DEBUG) {
                log.event("__92df020709e6f2c165f1fba9a3f40ba7__%d__7f7f04ea72e5178b38fc412de41496da66d729891b73b6a0917ff126db34b988__%s",
                    time, this@MessageBridge)
            }
        }
        preparedLooper!!
    }
    /**
     * Creating the handler forces looper, so the first use of handler, messenger or binder2 waits
     * for the looper.
     */
    private val handler by lazy { BridgeHandler(this, log) }
    /**
     * This messenger is passed to toMessage with every outgoing packet, and its binder is exposed
     * as binder2.
     */
    private val messenger by lazy { Messenger(handler) }
    val binder2: IBinder get() = messenger.binder

    val isQueueEmpty get() = queue.isEmpty()

    /**
     * Reads looper, so it can also wait for the thread.
     */
    private fun describeLooper() = "$name:l${System.identityHashCode(looper)}"

    fun countRemote(remote: Messenger?) = queue.countRemote(remote)

    fun countForTag(remote: Messenger?, forTag: String?) = queue.countForTag(remote, forTag)

    /**
     * Owns the looper when the options gave none; its end sets close bit 2.
     */
    private inner class BridgeThread : HandlerThread(this@MessageBridge.name), Disposable {
        // Separate from the bridge's failReason; only the first quitWith sets it.
        @Volatile private var failReason: String? = null

        // Runs on this thread before its loop starts, which is what lets the looper wait end.
        override fun onLooperPrepared() {
            setLooperAndLogging(this.looper)
        }

        // HandlerThread reports -1 as its thread id before run has begun.
        override val disposed get() = failReason != null || !isAlive || threadId == -1

        // quitSafely lets messages already due be handled but drops those scheduled later;
        // repeated calls do nothing.
        fun quitWith(failure: RemoteException2) {
            if (failReason == null) {
                failReason = failure.message
                this.looper.quitSafely()
            }
        }

        // super.run returns only after the looper quits. Ending while not busy is logged as an
        // error, while ending after a fail or disconnect is verbose.
        override fun run() {
            this@MessageBridge.guardSwallowed(tag = "msg") {
                super.run()
                val level = if (isBusy()) Log.VERBOSE else Log.ERROR
                log.logLazy(level) {
                    log.event("__ca9d40829e2f201e40fd30301651b8618fd0ad39f1ffe58035f8b185bcdcfd27__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        this@BridgeThread, this@MessageBridge)
                }
                markClosed(2)
            }
        }

        // The thread name is left out when it equals the bridge name, since the two match by
        // default.
        override fun toString(): String {
            val threadName = this.name
            val bridgeName = this@MessageBridge.name
            return describeWithArgs(arrayOf<Any?>(describeLooper(), if (threadName == bridgeName) null else threadName, failReason))
        }
    }

    /** Wraps up the handler that also captures the failure message if anything goes wrong. */
    private class BridgeHandler(
        bridge: MessageBridge,
        private val log: Log2) : Handler(bridge.looper, bridge.callback), Named, Disposable {
        /** Reference so if bridge closed it can still be GC-ed. */
        private val bridgeRef = WeakReference(bridge)
        /** The reason for which the handler will cancel every attempt to dispatch. */
        @Volatile var failMessage: String? = null
            private set
        /**
         * Null once the bridge is collected, so every use below allows for null.
         */
        private val bridge: MessageBridge? get() = bridgeRef.get()
        /** Just the description which should remain the same over our life-time. */
        override val name: String by lazy(LazyThreadSafetyMode.NONE) {
            // Worked out once on first use; "mbh" if the bridge is already gone.
            this.bridge?.let { "${it.describeLooper()}:b${System.identityHashCode(it.binder2)}" } ?: "mbh"
        }
        override val disposed get() = failMessage != null
        val isReady: Boolean
            get() {
                val bridge = this.bridge
                // Not ready once the bridge is gone, the handler failed, or the owned thread is
                // disposed; with no owned thread, only the first two count.
                return bridge != null && failMessage == null && bridge.thread?.disposed != true
            }

        /**
         * Only the first failure is kept, and it drops all pending messages and callbacks, so
         * scheduled work never runs.
         */
        fun failWithReason(reason: Exception) {
            if (failMessage == null) {
                failMessage = reason.message
                removeCallbacksAndMessages(null)
            }
        }

        fun describe(withReason: Boolean): String {
            // A "!" prefix marks a disposed handler.
            val description = if (disposed) "!$name" else name
            return if (withReason && failMessage != null) "$description ($failMessage)" else description
        }

        override fun toString() = describe(false)

        /**
         * Android's send and post calls on a Handler all end here, so this sees every enqueue,
         * including those from schedule and post.
         */
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            val msgId = msg.getMessageId()
            val replyTo = msg.replyTo
            // super returns false when the looper has quit and the message cannot be queued.
            if (!super.sendMessageAtTime(msg, uptimeMillis)) {
                val bridge = this.bridge
                val reason = failMessage
                val thread = bridge?.thread ?: bridge?.describeLooper() ?: "?"
                val dump = bridge?.toString() ?: "no bridge"
                // The first refusal with no recorded reason is logged as an error and fails the
                // handler. Later refusals then find a reason and only warn.
                if (reason == null) {
                    val error = IllegalStateException("__84f90471f8320d8aa5dc033f8c1f1d16f43d576b118fef034219777d4ee8053d__: $thread - $dump")
                    log.log(Log.ERROR, error,
                        "__1b8d7bd38f9139b35e00de549fb0e643dfdc98e2a403757001aca391fd3b63386fc7b17f779dfacaeb60ecfb5d5b3ffd__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        msgId, msg.getSequence(), thread, "$dump: ${error.message}")
                    failWithReason(error)
                } else {
                    log.log(Log.WARN,
                        "__1b8d7bd38f9139b35e00de549fb0e643dfdc98e2a403757001aca391fd3b63386fc7b17f779dfacaeb60ecfb5d5b3ffd__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        msgId, msg.getSequence(), thread, "$dump: $reason")
                }
                // Each refused message also leads to a disconnect, which sets close bit 4.
                bridge?.disconnect(msgId, replyTo)
                return false  // fail
            }
            return true
        }
    }

    private fun setLooperAndLogging(looper: Looper) {
        preparedLooper = looper
        // Looper message logging goes to log only in async mode; fail removes it again.
        if (options.isAsync) looper.setMessageLogging(log)
    }

    /**
     * Removes the task only if it was scheduled on this bridge's handler.
     */
    fun cancelTask(task: Runnable) {
        handler.removeCallbacks(task)
    }

    fun schedule(delay: Long = 0L, name: String? = null, block: () -> Unit): Runnable? {
        return handler.postDelayedGuarded(delay, log, name, block = block)
    }

    fun post(name: String? = null, block: () -> Unit): Runnable? {
        return handler.postGuarded(log, name, block)
    }

    /** Sets the given close flag; returns the combined flags, or `null` if the flag was already set. */
    private fun markClosed(reason: Int): Int? {
        // Example: flags 1 and reason 4 give 5 and return 5; reason 1 again finds its bit set and
        // returns null. Reason 0 never counts as already set.
        synchronized(lock) {
            val flags = closedFlags
            val already = flags != 0 && reason != 0 && flags and reason == reason
            closedFlags = reason or flags
            return if (already) null else closedFlags
        }
    }

    fun failWith(message: String) {
        // Keeps only the first message; later ones are ignored.
        failReason.setIfAbsent(message)
    }

    /** Fails the bridge with the given error and stops processing; returns `true` if just now failed or `false` if
     * already failed before. */
    fun fail(error: Exception, isRemote: Boolean = false): Boolean {
        // Every error becomes a RemoteException2; a MessageException keeps its own isRemote, and
        // other errors use the isRemote argument.
        val cause = when (error) {
            is RemoteException2 -> error
            is MessageException -> RemoteException2(error.message, error, error.isRemote)
            else -> RemoteException2(error.message, error, isRemote)
        }
        // Only the call that first sets bit 1 tears down. It fails all pending callbacks, tells
        // the receiver with no packet, stops the handler, quits any owned thread and detaches
        // message logging, in that order.
        return when (markClosed(1)) {
            null -> false
            else -> {
                queue.failAll(cause)
                receiver(this, null, cause)
                handler.failWithReason(cause)
                thread?.quitWith(cause)
                if (options.isAsync) preparedLooper?.setMessageLogging(null)
                log.logLazy(Log.INFO) {
                    log.event(cause,
                        "__eef8759d8ab31c86dc0eda61f94059e7fc92a43eaa0823c678516a7dec00756d__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        error.message, this@MessageBridge)
                }
                true
            }
        }
    }

    /** Use given cached reason or fail afresh using the reason. */
    fun failWithReason(remote: Boolean = false, block: () -> String): Boolean {
        // A cached reason counts as remote and the block is not called; otherwise the block's text
        // is used with the given remote flag.
        val (reason, isRemote) = failReason.getValue()?.let { it to true } ?: (block() to remote)
        return fail(RemoteException2(reason, remote = isRemote))
    }

    val isBinderPingable get() = messenger.binder.pingBinder()
    /**
     * Also false once the handler is not ready, which covers a failed handler or a dead owned
     * thread.
     */
    val isConnectionAlive get() = messenger.binder.isBinderAlive && handler.isReady

    /**
     * True once any close bit is set or the connection is not alive.
     */
    fun isBusy(): Boolean = synchronized(lock) { closedFlags != 0 || !isConnectionAlive }

    fun sendAndGetSequence(message: Packet, replyTo: Messenger?): SequenceTag? {
        // This label only tags the dispatch in logs; it depends on the reply type, or else on
        // whether the packet is final.
        val waitForType = message.reply?.type
            ?: if (message.isFinal) "__f36d9708457c993fed28d7c54830b7fe__" else "__3362caa01862be8c66bb8c02edf6626d__"
        val (sequence, error) = dispatch(message, replyTo, waitForType)
        // Unlike sendAsync, the error is thrown here directly.
        if (error != null) throw error
        return sequence
    }

    fun sendReply(reply: Packet): SequenceTag? {
        // A reply goes to the packet's own replyTo.
        return dispatch(reply, reply.replyTo, "__f36d9708457c993fed28d7c54830b7fe__").throwOrGetFirst()
    }

    fun sendPacket(message: Packet, data: Map<BundleKey<PersistableBundle>, PersistableBundle>, protocol: ProtocolVersion? = null): SequenceTag? {
        // The reply is built by the factory, using the message's sender as protocol unless one is
        // given.
        return dispatch(factory.reply(message, data, protocol ?: message.sender, message.tag), message.replyTo,
            "__0a2e96889ab129d8e7e28ed28216add6__ " + message).throwOrGetFirst()
    }

    fun sendAsync(message: Packet, replyTo: Messenger?): SequenceTag? {
        val waitForType = message.reply?.type
            ?: if (message.isFinal) "__f36d9708457c993fed28d7c54830b7fe__" else "__3362caa01862be8c66bb8c02edf6626d__"
        return dispatch(message, replyTo, waitForType).throwOrGetFirst()
    }

    fun sendRequestAsync(requestType: ModuleId, payload: Map<BundleKey<PersistableBundle>, PersistableBundle>, replyTo: Messenger?, protocol: ProtocolVersion = factory.defaultProtocol, requestVerbose: String? = null): SequenceTag? {
        // Sends without a callback or time-out, unlike sendRequest.
        return sendAsync(factory.request(requestType, payload, protocol, requestVerbose), replyTo)
    }

    fun sendRequest(requestType: ModuleId, payload: Map<BundleKey<PersistableBundle>, PersistableBundle>, replyTo: Messenger?, protocol: ProtocolVersion = factory.defaultProtocol, timeoutMillis: Long = options.timeout, requestVerbose: String? = null, onReply: (MessageBridge, Packet?, Exception?) -> Unit): SequenceTag? {
        return sendWithTimeout(factory.request(requestType, payload, protocol, requestVerbose), replyTo, timeoutMillis, onReply)
    }

    /** Sends given message and sets up a time-out. */
    fun sendWithTimeout(message: Packet, replyTo: Messenger?, timeoutMillis: Long = options.timeout, onReply: (MessageBridge, Packet?, Exception?) -> Unit): SequenceTag? = guardSwallowed(tag = "msg") {
        // Fails quietly: guardSwallowed handles any exception thrown inside this block.
        val replyType = message.reply?.type ?: "__f36d9708457c993fed28d7c54830b7fe__"
        // The callback is queued before the message goes out, so a reply that comes back at once
        // (on this bridge's thread) finds it; a failed dispatch takes it back (contains takes the
        // entry and cancels its time-out).
        queue.sendWithTimeout(replyTo, message, timeoutMillis, onReply)
        // The log tag records the expected reply type and the time-out, for example "... < 5000".
        val (sequence, error) = dispatch(message, replyTo, "__97355ddc48b446b602bc5ccb6cccc5b5__ " + replyType + " < " + timeoutMillis)
        if (sequence != null) {
            sequence
        } else {
            queue.contains(replyTo, message.state)
            // Failure is reported through onReply with no packet, and the caller gets null rather
            // than an exception.
            onReply.invoke(this@MessageBridge, null, error)
            null
        }
    }

    fun removeSequence(replyTo: Messenger?, sequenceTime: SequenceTag): Boolean {
        // Passes the remote and sequence to the registry's reschedule and returns its result.
        return queue.reschedule(replyTo, sequenceTime)
    }

    fun isSequencePending(replyTo: Messenger?, sequence: SequenceTag): Boolean {
        return queue.contains(replyTo, sequence)
    }

    private fun disconnect(remoteId: ModuleId, replyTo: Messenger?) {
        // Setting bit 4 first makes isBusy true, so from now on dispatch sends only the
        // disconnect-tagged packet.
        markClosed(4)
        try {
            // After a successful call the callback is cleared, so later disconnects send nothing;
            // if it throws, the error is logged and the callback stays set.
            onDisconnect?.let { it(remoteId)?.let { packet -> dispatch(packet, replyTo, "__bd16035a64b7adb961e0d7efe16a9604__") } }
            onDisconnect = null
        } catch (e: Exception) {
            log.log(Log.ERROR, e,
                "__1b8d7bd38f9139b35e00de549fb0e643dfdc98e2a403757001aca391fd3b63386fc7b17f779dfacaeb60ecfb5d5b3ffd__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                remoteId, "__bd16035a64b7adb961e0d7efe16a9604__", replyTo ?: "?", this)
        }
    }

    /** Dispatches the given message; returns the sequence it was sent with, or the error. */
    private fun dispatch(message: Packet, replyTo: Messenger?, dispatchTag: String): Pair<SequenceTag?, MessageException?> {
        // Holds a SequenceTag on success or a MessageException on any failure, so dispatch itself
        // never throws.
        val result: Any = try {
            // Only the disconnect packet gets past a busy bridge.
            if (isBusy() && dispatchTag != "__bd16035a64b7adb961e0d7efe16a9604__") {
                MessageException(message, "__00f18ff786ec2b604e710efdfc788d04__")
            } else {
                // A sequence that was used before is invalid to be used again.
                val sequence = message.state
                val (timeExisted) = timeouts.put(sequence)
                if (timeExisted != 0L) {
                    val error = MessageException(message,
                        "__2f0d5ad108908d456ef685a7957178af34661e21ac7b42f61904e37e0561b80473dd01610992511f5a814535bb2596c0__: $sequence",
                        isRemote = false)
                    // When connected, a reused sequence is refused by throwing, which the catch
                    // below turns back into a result. Otherwise it is only warned about and still
                    // sent.
                    if (options.isConnected) throw error
                    log.logLazy(Log.WARN) {
                        log.event(error,
                            "__949fbae1909e5fb64cab1757ac2dedde__%s__6023faa170dda310f4d34ce56a0e9ce5__%s__9f11c515c6930cad629f5081e6ddb976__%d__f36712e395d9a0e69172c2f3faa63f22__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                            dispatchTag, sequence, System.currentTimeMillis() - timeExisted, timeouts, message)
                    }
                }

                // Sending can only be attempted if the remote is known.
                val sent = if (replyTo != null) {
                    val sendMessage = factory.toMessage(message, messenger)
                    log.logLazy(levelOf(message, Log.VERBOSE)) {
                        if (options.isAsync) {
                            log.event("__949fbae1909e5fb64cab1757ac2dedde__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                dispatchTag, message, sendMessage)
                        } else {
                            log.event("__949fbae1909e5fb64cab1757ac2dedde__%s__8aa66d15da883ea3d1cdb08189e64d68__%s",
                                dispatchTag, message)
                        }
                    }

                    // Binder may throw DeadObjectException if the remote process is gone, or
                    // TransactionTooLargeException if the message is too big; both are caught
                    // below.
                    replyTo.send(sendMessage)
                    lastSendTime = System.currentTimeMillis()
                    // As on receive, strict messages do not count as requests.
                    if (!message.isStrictMessage()) lastRequestTime = lastSendTime

                    sequence
                } else {
                    null
                }

                // A missing replyTo is turned into an error rather than a silent skip.
                sent ?: MessageException(message, "__3224cb76e9129390863b35d533cc468a__")
            }
        } catch (e: DeadObjectException) {
            // A dead remote marks the error as remote.
            MessageException(message, "__a5248f60ad628c3ad158f4ea24ec5040__", e, true)
        } catch (e: MessageException) {
            e
        } catch (e: TransactionTooLargeException) {
            MessageException(message,
                "__2f0d5ad108908d456ef685a7957178af7729f409bfdbb430a354b5598b86ff78abcaa6b1655e32c62ac3b43e23850723__",
                e, false)
        } catch (e: Exception) {
            MessageException(message, "__1544936e05c5321a5690db2427065720__", e)
        }

        // Never propagated here, but always logged.
        return if (result is MessageException) {
            // Each failed dispatch is logged at ERROR, including refusals caused by a busy bridge.
            log.log(Log.ERROR, result, "__949fbae1909e5fb64cab1757ac2dedde__%s__7cde2062f7cac510f6e00b75e22ab3c4__%s",
                dispatchTag, message)
            null to result
        } else {
            (result as SequenceTag) to null
        }
    }

    /**
     * The handler's reason is shown only when the bridge has no cached failReason. Flags are
     * printed as three binary digits, for example 5 as "c:101".
     */
    override fun toString(): String {
        val reason = failReason.getValue()
        val alive = isConnectionAlive
        val handlerState = handler.describe(reason == null)
        val flags = closedFlags
        return describeWithArgs(
            arrayOf<Any?>(alive, reason, handlerState,
                if (flags == 0) null else "c:" + Integer.toBinaryString(flags).padStart(3, '0')),
            isBusy() || failReason.hasOccurred())
    }
}

/** The sequence a dispatch sent, or its error thrown. */
private fun Pair<SequenceTag?, MessageException?>.throwOrGetFirst(): SequenceTag? {
    // Throws the dispatch error if there is one, so callers only ever get a sequence back.
    second?.let { throw it }
    return first
}
