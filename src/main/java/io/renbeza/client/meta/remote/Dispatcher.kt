/*
 * Routes actions between affiliations. send resolves which action to use, registers its callback
 * and builds an Intent whose extras receive later reads back into a Received record. Per-thread
 * state ties each dispatch to a later complete call on the same thread: receive sets the current
 * received action, send pushes onto the sent stack, and complete clears or pops them. When a
 * handled action awaits a reply, complete stores a Pending entry that the next send of that action
 * consumes, reusing its action and reply Messenger; a timeout scheduled through the main-looper
 * handler drops the entry if nothing takes it.
 */
package io.renbeza.client.meta.remote

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.Parcelable
import androidx.annotation.AnyThread
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.HasProcessInfo
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.createProcessInfo
import io.renbeza.client.meta.util.synchronize
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.absoluteValue

/** Keeps track of callback tasks and translates results to extras and back. */
public object Dispatcher {

    /**
     * Received record for the action this thread is handling. It is set by receive and cleared by
     * complete on the incoming side, so currentAction and currentProcess are null outside that
     * window.
     */
    private val currentReceived = object : ThreadLocal<Received>() {
        override fun toString(): String = "r:${get()?.action}"
    }
    /**
     * Per-thread stack of sent actions, each paired with the exception recorded by markSent or
     * null. send pushes, complete pops and drops the list once empty, and initialValue makes get()
     * create a fresh list after that removal.
     */
    private val sentStack = object : ThreadLocal<LinkedList<Pair<Action2, ActionException?>>>() {
        override fun initialValue() = newList()
        private fun newList() = LinkedList<Pair<Action2, ActionException?>>()
        override fun toString(): String = "s:${get()}"
    }
    /**
     * Keyed by the action collated with its collate number and only touched while holding lock.
     * Insertion order is kept, so deliver notifies in registration order.
     */
    private val registrations = LinkedHashMap<ActionKey, Registration<*>>()
    private val lock = Any()
    /**
     * Awaited counterpart action mapped to the reply target to reuse. complete writes entries;
     * takePending or the timeout removes them.
     */
    private val pendingReplies = ConcurrentHashMap<Action2, Pending>()
    /**
     * Sequence source for outgoing actions without a pending reply; incrementAndGet makes the
     * first value 1.
     */
    private val sequence = AtomicInteger()
    private val handler = Handler(Looper.getMainLooper())

    // == Public Global Operations (invokable on any thread) ==

    public val currentProcess: ProcessInfo?
        @AnyThread get() = currentReceived.get()?.process

    public val currentAction: Action2?
        @AnyThread get() = currentReceived.get()?.action


    /** Removes and returns the pending reply for the given action. */
    internal fun takePending(action: Action2): Pending? {
        val result = pendingReplies.remove(action)
        // Cancelling only when an entry existed leaves callbacks for never-pending actions
        // untouched.
        if (result != null) {
            // Remove scheduled timeout action.
            handler.removeCallbacksAndMessages(action.qualifiedAction)
        }
        return result
    }

    /**
     * Decodes the extras written by send into a Received record and makes it this thread's current
     * one. Returns null and leaves thread state unchanged when the affiliation extra does not
     * match the counterpart's ordinal; a missing extra also fails, because Int.MIN_VALUE is never
     * an ordinal. A non-null result must be followed by complete on this thread.
     */
    @AnyThread
    internal fun receive(context: Context, action: Action2, enforceProcess: Boolean, args: Bundle, replyTo: Messenger?): Received? {

        // Only accept actions sent from the counterpart's affiliation.
        if (args.getInt("_${BundleOutputType.affiliationKey}", Int.MIN_VALUE) != action.counterpart.affiliation.ordinal) return null

        // Sequence and await id come from the sender's extras; a missing await extra yields -1.
        val received = action.withSequence(args.getInt("_${CallFacade.secondaryToken}", Int.MIN_VALUE)).withAwaitReply(args.getLong("_${BundleOutputType.awaitKey}", -1L))
        val processInfo = createProcessInfo(context, action.module, action.counterpart.affiliation, args.getInt("_${BundleOutputType.pidKey}"), args.getString("_${BundleOutputType.processNameKey}"))

        // With enforceProcess, a sender whose pid equals the action's own process pid becomes an
        // ActionException, replacing any exception sent along.
        val ex = when {
            enforceProcess && (action.processInfo.pid == processInfo.pid) -> ActionException("!$processInfo", received)
            else -> args.getParcelable<ActionException>("_${BundleOutputType.exceptionKey}")
        }
        // time is the delivery delay in milliseconds: sent at 1000 and received at 1250 gives 250.
        // A missing time extra reads as 0, so time becomes the current clock value.
        val result = Received(received, System.currentTimeMillis() - args.getLong("_${BundleOutputType.timeKey}"), processInfo, ex, replyTo)
        currentReceived.set(result)

        return result
    }

    /**
     * Prepares an outgoing action without sending it and pushes it onto the sent stack, so
     * complete must follow on this thread. When the registered callback is shared, no Intent is
     * built and the Outgoing carries a null intent.
     */
    @AnyThread
    internal fun <C> send(context: Context, sender: ProcessInfo, action: Action2, collate: Int, awaitReply: Holder.AwaitReply<C>?, exception: ActionException? = null): Outgoing<C> {

        val awaitId = awaitReply?.awaitId

        // Resolve final action to use.
        val resolved: Pair<Action2, Messenger?> = when {
            // Sending within the sender's own affiliation switches to the counterpart, with no
            // reply target.
            action.affiliation == sender.affiliation -> Pair(action.counterpart, null)
            else -> {
                // A stored pending reply is consumed here, which also cancels its timeout. Its
                // action and Messenger are reused; without one, a new sequence number is assigned.
                val pending = takePending(action)
                val resolved = pending?.action ?: action.withSequence(sequence.incrementAndGet())
                Pair(resolved, pending?.replyTo)
            }
        }

        val actionToUse = resolved.first.withAwaitReply(awaitId)
        // Pushed before register, so if register throws, the entry is still on the stack for
        // complete to pop.
        sentStack.get()?.push(Pair(actionToUse, null))

        // Null when there is no callback; otherwise either the existing registration for the same
        // collated key or a new one.
        val callback = register(actionToUse, collate, awaitReply?.callback)
        if (CallFacade.isShared(callback)) return Outgoing(actionToUse, null, callback, resolved.second)

        val intent = Intent()
        // An explicit component is used only when the action has a payload class and is not
        // unbinding; otherwise the intent is limited to this app's package.
        if (actionToUse.payloadClass != null && actionToUse.connect != ConnectionStage.UNBIND) {
            intent.setClassName(context, actionToUse.actionName)
        } else {
            intent.setPackage(context.packageName)
        }
        // These are the extras receive reads back, under the same underscore-prefixed keys.
        intent
            .setAction(actionToUse.qualifiedAction)
            .putExtra("_${CallFacade.defaultToken}", actionToUse.qualifiedAction)
            .putExtra("_${CallFacade.secondaryToken}", actionToUse.sequence)
            .putExtra("_${BundleOutputType.awaitKey}", awaitId)
            .putExtra("_${BundleOutputType.timeKey}", System.currentTimeMillis())
            .putExtra("_${BundleOutputType.pidKey}", sender.pid)
            .putExtra("_${BundleOutputType.processNameKey}", sender.processName)
            .putExtra("_${BundleOutputType.affiliationKey}", sender.affiliation.ordinal)

        if (exception != null) intent.putExtra("_${BundleOutputType.exceptionKey}", exception as Parcelable)

        return Outgoing(actionToUse, intent, callback, resolved.second)
    }

    /**
     * Ends the current dispatch on this thread. If the process shares the action's affiliation,
     * this is the handled incoming action: the current Received is cleared, and a Pending entry is
     * stored under its counterpart when a reply is awaited. Otherwise it ends the latest send by
     * popping the sent stack.
     */
    @AnyThread
    public fun complete(process: ProcessInfo, action: Action2?, log: Log2?) {
        when {

            // Remove incoming action.
            process.affiliation == action?.affiliation -> {

                // Read before clearing so its reply Messenger can go into the pending entry; it is
                // null if receive never ran on this thread.
                val received = currentReceived.get()
                currentReceived.remove()

                val (await, timeout) = action!!.getAwaitState()
                if (await) {
                    // Mark pending action to let future messages forward this action.
                    val awaitAction = action.counterpart
                    val pending = Pending(awaitAction, received?.replyTo)

                    val actionToWait = awaitAction.qualifiedAction
                    val affiliation = process.affiliation

                    if (log != null) {
                        // The message is built and emitted only when level 2 is enabled and
                        // logMessage returns non-null.
                        if (log.isEnabledAt(2)) {
                            log.logMessage("__d8e2890bc5aa774ff31c056fbb5b8009fe1e1482342e374adc1416f443cba92f__%s__366ccc6c8854ebf35a32f1d8e2bdc285__%s", actionToWait, action.qualifiedAction)?.let {
                                log.emit(affiliation?.toString() ?: log.tag, 2, it)
                            }
                        }
                    }

                    // Replace pending call when already present.
                    val prev = pendingReplies.put(awaitAction, pending)
                    if (log != null) {
                        // A non-null previous value means an earlier pending reply for the same
                        // counterpart was overwritten; this is logged at level 5.
                        if (prev != null) {
                            if (log.isEnabledAt(5)) {
                                log.logMessage("__3b6a7d816963fe58eff749d4e91125801e22c7674f9fbe0a7a82bd52384d42b4__%s__366ccc6c8854ebf35a32f1d8e2bdc285__%s", prev.action.qualifiedAction, action.qualifiedAction)?.let {
                                    log.emit(affiliation?.toString() ?: log.tag, 5, it)
                                }
                            }
                        }
                    }

                    // Schedule timeout action.
                    handler.synchronize(timeout, tag = "to:$actionToWait", identity = actionToWait) {
                        // Remove the pending action if it is still the one scheduled here.
                        val current = pendingReplies[awaitAction]
                        val qualifiedAction = current?.action?.qualifiedAction
                        when (qualifiedAction) {
                            actionToWait -> {
                                // If no entry exists, or the entry's qualified action differs,
                                // nothing is removed.
                                pendingReplies.remove(awaitAction)
                                if (log != null) {
                                    if (log.isEnabledAt(6)) {
                                        // The level 6 entry records the process, the opposite
                                        // affiliation, the timeout, the awaited action and the
                                        // original action.
                                        log.logMessage("%s__860792cf6e0dc6946fdb82fcb25f9683__%s__bbaf54d2c2b2e9831a1c90e223d81551__%d__f5ae5c9c9f464afdd9420d5da50090b0__%s__4e54d2dcb3e8ea3278ed1c4377bc6397__%s", process, process.affiliation.opposite, timeout, actionToWait, action)?.let {
                                            log.emit(affiliation?.toString() ?: log.tag, 6, it)
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            else -> {
                // Remove outgoing action.
                val stack = sentStack.get()

                when {
                    // A complete without a matching send finds the stack empty and pops nothing.
                    stack?.isNotEmpty() == true -> stack.pop()
                    else -> Unit
                }

                when {
                    // Dropping the empty list frees the thread-local entry; a later get()
                    // recreates it from initialValue.
                    stack?.isNotEmpty() == true -> Unit
                    else -> sentStack.remove()
                }
            }
        }
    }

    /** Records the exception for its action on the sent stack, replacing the top entry when it holds the same action. */
    @AnyThread
    internal fun markSent(ae: ActionException) {
        val stack = sentStack.get()
        val action = ae.requireAction()
        // Identity comparison: an equal but distinct action object is pushed as a new entry, which
        // then needs its own complete to pop.
        if (stack.peek()?.first === action) {
            stack.pop()
        }
        stack.push(Pair(action, ae))
    }

    /** Notifies all listeners of the given collate. */
    public fun <S : Any> deliver(state: S? = null, collate: Int): Unit {
        // Matches on the absolute collate value, so registrations made with -3 and with 3 both
        // receive deliver(state, 3). Matches are copied inside the lock and notified outside it,
        // since notifying can drain them and remove them from the map.
        synchronized(lock) { registrations.entries.filter { it.key.collate.absoluteValue == collate }.map { it.value } }.forEach { it.notifyState(state as Any?) }
    }

    /**
     * Registers nothing for a null callback. A callback under an existing key joins that
     * registration and is ignored if already present. A new key gets a SingleRegistration for a
     * StateCallback or a PairRegistration for a ResultCallback; any other type throws
     * IllegalStateException.
     */
    internal fun <C> register(action: Action2, collate: Int, callback: C?): Registration<C>? {
        if (callback == null) return null
        synchronized(lock) {
            val key = action.collate(collate)
            val result = registrations[key] as? Registration<C>
            if (result != null) return result.addCallback(callback)

            @Suppress("UNCHECKED_CAST") val create = when (callback) {
                is StateCallback<*> -> SingleRegistration<Any?>(collate, action, callback) as Registration<C>
                is ResultCallback<*, *> -> PairRegistration<Any?, Any?>(collate, action, callback) as Registration<C>
                else -> throw IllegalStateException("$action != $callback")
            }
            registrations[key] = create
            return create
        }
    }

    /**
     * A registration counts only if at least one of its callbacks can take errors; a plain
     * ErrorHandler is returned as is, and anything else yields null.
     */
    public fun Any?.asListener(): ErrorHandler? = when {
        this == null -> null
        this is Registration<*> -> asHandler()
        this is ErrorHandler -> this
        else -> null
    }

    /**
     * Throws ActionException outside a receive-to-complete window on this thread.
     */
    @AnyThread
    public fun requireCurrentAction(): Action2 = currentAction ?: throw ActionException("!received")

    @AnyThread
    public fun requireCurrentProcess(): ProcessInfo = currentProcess ?: throw ActionException("!received")

    /**
     * The latest send on this thread not yet completed, or null when there is none.
     */
    @AnyThread
    public fun peekSent(): Pair<Action2, ActionException?>? = sentStack.get()?.peek()

    @AnyThread
    public fun requireSent(): Pair<Action2, ActionException?> = peekSent() ?: throw ActionException("!sent")

    override fun toString(): String = "$currentReceived; $sentStack; p:$pendingReplies"

    /**
     * Reply target saved by complete for an awaited action and consumed by the next send of it.
     */
    internal data class Pending(val action: Action2, val replyTo: Messenger?)

    /**
     * intent is null when send found a shared callback; replyTo is the Messenger taken from a
     * pending reply, if any.
     */
    public data class Outgoing<C>(val action: Action2, val intent: Intent?, val callback: Registration<C>?, val replyTo: Messenger?) {
        override fun toString(): String = action.description
    }

    public data class Received(val action: Action2, val time: Long, override val process: ProcessInfo, val exception: ActionException?, val replyTo: Messenger?) : HasProcessInfo {
        override fun toString(): String = "$process: ${exception ?: action}"
    }

    /**
     * Holds all callbacks waiting on one collated action key. Every delivery or error path goes
     * through drain, which empties the list and removes the registration, so callbacks fire at
     * most once and a later register under the same key starts a new registration.
     */
    public abstract class Registration<C>(collate: Int, public val action: Action2, callback: C) : ErrorHandler {

        private var receiver: ActionReceiver? = null
        private val callbacks = LinkedList<C>().apply { plusAssign(callback) }
        internal val key = action.collate(collate)

        public fun attach(receiver: ActionReceiver): ActionReceiver = receiver.apply { this@Registration.receiver = this }

        public fun addCallback(callback: C?): Registration<C> = this.apply {
            if (callback != null && callback !in callbacks) callbacks += callback
        }

        public fun <S> notifyState(state: S?) {
            // Runs through the receiver's handler and unregisters the receiver; a PairRegistration
            // gets a null result along with the state.
            receiver?.handler.synchronize {
                (this as? SingleRegistration<S>)?.deliver(state, unregister = true) ?: (this as PairRegistration<Any?, S>).deliver(null, state, unregister = true)
            }
        }

        override fun onError(source: Any, exception: ActionException) {
            receiver?.handler.synchronize {
                // The receiver is unregistered only when the exception reports a dead connection.
                // Callbacks that are not ErrorHandlers are dropped without notice.
                val toClear = drain(exception.connectionDied == true)
                for (callback in toClear) (callback as? ErrorHandler)?.onError(source, exception)
            }
        }

        /** Removes and returns all callbacks, dropping this registration. */
        internal fun drain(unregister: Boolean): List<C> = synchronized(lock) {
            // Copied before clearing so the caller invokes callbacks outside the lock.
            val toClear: List<C> = ArrayList(callbacks)
            callbacks.clear()
            registrations.remove(key)
            if (unregister) receiver?.unregister()
            this.receiver = null
            toClear
        }

        internal fun first(): C? = synchronized(lock) { callbacks.firstOrNull() }

        internal fun size(): Int = callbacks.size

        public fun asHandler(): ErrorHandler? = when {
            // An empty list also yields null, since all is true when there are no elements.
            synchronized(lock) { callbacks.all { it.asListener() == null } } -> null
            else -> this
        }

        override fun toString(): String = if (size() == 1) action.actionName else "${action.actionName}=${size()}"
    }

    private class SingleRegistration<S>(collate: Int, action: Action2, callback: Any) : Registration<StateCallback<S>>(collate, action, callback as StateCallback<S>), StateCallback<S> {
        /**
         * Taken from the first callback, or null once drained.
         */
        override val initialState: S? get() = first()?.initialState
        internal fun deliver(state: S?, unregister: Boolean): Unit = drain(unregister = unregister).forEach { it(state) }
        /**
         * Direct invocation keeps the receiver registered, though this registration is still
         * drained.
         */
        override fun invoke(state: S?) {
            deliver(state, unregister = false)
        }
    }

    private class PairRegistration<R, S>(collate: Int, action: Action2, callback: Any) : Registration<ResultCallback<R, S>>(collate, action, callback as ResultCallback<R, S>), ResultCallback<R, S> {
        override val initialState: S? get() = first()?.initialState
        internal fun deliver(result: R?, state: S?, unregister: Boolean): Unit = drain(unregister = unregister).forEach { it(result, state) }
        override fun invoke(result: R?, state: S?) {
            deliver(result, state, unregister = false)
        }
    }

}
