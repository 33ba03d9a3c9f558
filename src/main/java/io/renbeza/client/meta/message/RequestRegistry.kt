package io.renbeza.client.meta.message

import android.annotation.SuppressLint
import android.os.IBinder
import android.os.Messenger
import io.renbeza.client.meta.util.Occurrence
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The [MessageBridge] specific request callback registry. Very close-coupled to [MessageBridge].
 *
 * @property bridge The parent [MessageBridge] to which this registry belongs.
 */
internal class RequestRegistry(val bridge: MessageBridge) {

    /**
     * The current pending request callbacks.
     */
    private val pending = WeakHashMap<IBinder, ConcurrentHashMap<SequenceTag, Occurrence<Triple<(MessageBridge, Packet?, Exception?) -> Unit, Runnable?, String?>>>>()

    /**
     * Removes pending requests for [remote].
     */
    internal fun removeAllFor(remote: Messenger?): Int {
        // A null remote has no binder to key on, so nothing can be pending for it.
        val binder = remote?.binder ?: return 0
        val removed = pending.remove(binder) ?: return 0
        // Each removed entry still holding a timeout task has it cancelled, so no timeout fires
        // after the entries are gone.
        removed.forEach { (_, occurrence) -> occurrence.getValue()?.second?.also(bridge::cancelTask) }
        return removed.size
    }

    /**
     * Removes pending requests for [remote] with correlation id [tag].
     */
    internal fun removeTagged(remote: Messenger?, tag: String?): Int {
        // Entries are matched by their stored tag, so a null or blank tag never selects any of
        // them.
        if (tag.isNullOrBlank()) return 0
        val binder = remote?.binder ?: return 0
        var removed = 0
        pending[binder]?.apply {
            with(values.iterator()) {
                while (hasNext()) {
                    val occurrence = next()
                    val triple = occurrence.getValue() ?: continue
                    val runnable = triple.second
                    if (triple.third == tag) {
                        if (runnable != null) bridge.cancelTask(runnable)
                        // Removal goes through the iterator, so the map is not changed under the
                        // running loop.
                        remove()
                        removed++
                    }
                }
            }
            // An emptied inner map is dropped, which keeps isEmpty true once no requests remain.
            if (isEmpty()) pending.remove(binder)
        }
        return removed
    }

    /**
     * Re-registers the callback for [remote] without its timeout.
     *
     * @return True when rescheduled, false when no such remote callback was present.
     */
    internal fun reschedule(remote: Messenger?, sequence: SequenceTag): Boolean {
        // Taking the entry also cancels its timeout, so the callback added back is left with no
        // timeout.
        val triple = take(remote, sequence).getValue()
        return if (triple != null) {
            // The key is stored with reply false, the same form take looks up, so a later reply
            // still finds the callback.
            add(remote, sequence.copy(reply = false), triple.first, triple.third, null)
            true
        } else {
            false
        }
    }

    internal fun isEmpty(): Boolean = pending.isEmpty()

    /** The requests pending for [remote]. */
    internal fun countRemote(remote: Messenger?): Int = remote?.binder?.let { pending[it]?.size } ?: 0

    /** The requests pending for [remote] under correlation id [tag]. */
    internal fun countForTag(remote: Messenger?, tag: String?): Int =
        remote?.binder?.let { binder -> pending[binder]?.values?.count { it.getValue()?.third == tag } } ?: 0

    /**
     * This is not read-only: a match is removed and its timeout cancelled.
     */
    internal fun contains(remote: Messenger?, sequence: SequenceTag): Boolean = take(remote, sequence).hasOccurred()

    internal fun takeCallback(message: Packet): Occurrence<(MessageBridge, Packet?, Exception?) -> Unit> {
        return take(message.replyTo, message.state).let {
            Occurrence.withTimeOf(it.getValue()?.first, it)
        }
    }

    /**
     * Registers a remote callback for [message].
     */
    internal fun sendWithTimeout(remote: Messenger?, message: Packet, timeout: Long, receiver: (MessageBridge, Packet?, Exception?) -> Unit) {
        val sequence = message.state
        val subject = message.subject
        val id = message.id
        val state = message.state
        // The timeout task reports only if its entry is still pending; once a reply has taken the
        // entry, the timeout does nothing.
        add(remote, sequence, receiver, subject, bridge.schedule(timeout, "?$id:$state") {
            if (take(remote, sequence).hasOccurred()) {
                receiver(bridge, null, TimeoutNotice(message, timeout))
            }
        })
    }

    /**
     * Fail pending requests with a [RemoteException2] instance.
     */
    internal fun failAll(reason: RemoteException2): Int {
        var count = 0
        // The registry is copied and cleared before any callback runs, so requests that a
        // callback issues stay pending.
        val snapshot = pending.values.toList()
        pending.clear()
        snapshot.forEach { all ->
            count += all.size
            with(all.values.iterator()) {
                forEach { occurrence ->
                    if (occurrence.hasOccurred()) {
                        val triple = occurrence.getValue()
                        if (triple != null) {
                            // The timeout is cancelled before the callback runs, so the callback
                            // is not also reached through a timeout.
                            triple.second?.also(bridge::cancelTask)
                            triple.first(bridge, null, reason)
                        }
                    }
                }
            }
        }
        return count
    }

    /**
     * Add the given entry for the given [remote].
     */
    @SuppressLint("NewApi")
    private fun add(remote: Messenger?, sequence: SequenceTag, receiver: (MessageBridge, Packet?, Exception?)->Unit, tag: String?, runnable: Runnable?) {
        // Without a remote there is no binder to key on, so nothing is stored.
        if (remote != null) {
            val binder = remote.binder
            pending.getOrPut(binder, { ConcurrentHashMap() }).also { all ->
                if (runnable == null) { // Merge for calls to reschedule
                    // With no timeout task the entry is merged, so a tag already present is kept
                    // when the new tag is null.
                    all.merge(sequence, Occurrence.nowWith(Triple(receiver, null, tag))) { previous, latest ->
                        Occurrence.withTimeOf(Triple(receiver, null, tag ?: previous.getValue()?.third), latest)
                    }
                } else {
                    // Here a new entry replaces any previous entry for this sequence.
                    all[sequence] = Occurrence.nowWith(Triple(receiver, runnable, tag))
                }
            }
        }
    }

    /**
     * Takes the pending entry for [sequence] of [remote], cancelling its timeout.
     */
    private fun take(remote: Messenger?, sequence: SequenceTag): Occurrence<Triple<(MessageBridge, Packet?, Exception?) -> Unit, Runnable?, String?>> {
        remote?.run { binder.apply {
            // A dead binder will never reply, so all of its pending entries are dropped and
            // nothing is returned.
            if (!isBinderAlive) {
                removeAllFor(remote)
            } else {
                pending[this]?.run {
                    // Lookup always uses reply false, so a reply tag and its request tag find the
                    // same entry.
                    remove(sequence.copy(reply = false)).also {
                        if (isEmpty()) pending.remove(this@apply)
                    }?.let { occurrence ->
                        occurrence.getValue()?.also {
                            it.second?.also(bridge::cancelTask)
                            // The returned triple has no task, so a caller cannot cancel the
                            // timeout a second time.
                            Occurrence.withTimeOf<Triple<(MessageBridge, Packet?, Exception?) -> Unit, Runnable?, String?>>(Triple(it.first, null, it.third), occurrence)?.let { taken -> return taken }
                        }
                    }
                }
            }
        }}
        // An occurrence with no time is returned when nothing matched, so hasOccurred tells a miss
        // apart.
        return Occurrence.valueOnly()
    }

    override fun toString() = pending.toString()

}
