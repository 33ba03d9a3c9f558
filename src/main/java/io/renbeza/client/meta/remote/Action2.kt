/*
 * Describes a named action addressed to a module and affiliation, and carries it between processes
 * as a Parcelable. Apart from the replied flag, instances do not change: withSequence and
 * withAwaitReply return copies, and counterpart builds the mirrored action for the opposite
 * affiliation. toKey derives the string key that qualifiedAction caches and matches compares
 * against. consume flips replied, so each instance sends an awaited reply at most once.
 */
package io.renbeza.client.meta.remote

import android.os.Parcel
import android.os.Parcelable
import io.renbeza.client.meta.util.Affiliation
import io.renbeza.client.meta.util.HasProcessInfo
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.moduleProcessInfo
import java.util.Objects
import kotlin.LazyThreadSafetyMode

class Action2 internal constructor(
    val module: String,
    val affiliation: Affiliation,
    val actionName: String,
    val sequence: Int? = null,
    private val start: Any? = null,
    internal val flags: Int = 0,
    internal val connect: Connect = Connect.START,
    private val awaitReply: Long? = null,
    private var replied: Boolean = false
) : Parcelable, HasProcessInfo, Named {

    override val name: String get() = actionName
    override val processInfo: ProcessInfo by lazy(LazyThreadSafetyMode.NONE) { moduleProcessInfo(module, affiliation) }

    /**
     * Returns this when the sequence is unchanged; otherwise it copies every other field,
     * including replied.
     */
    fun withSequence(sequence: Int?) =
        if (sequence == this@Action2.sequence) this
        else Action2(module, affiliation, actionName, sequence, start, flags, connect, awaitReply, replied)

    /**
     * Zero and negative timeouts become null, so withAwaitReply(0) and withAwaitReply(-5) both
     * clear the wait.
     */
    fun withAwaitReply(awaitReply: Long?) =
        (if (awaitReply != null && awaitReply <= 0) null else awaitReply).let {
            if (it == this.awaitReply) this
            else Action2(module, affiliation, actionName, sequence, start, flags, connect, it) // reset replied flag
        }

    val counterpart: Action2 by lazy(LazyThreadSafetyMode.NONE) {
        // The sequence is negated, so 4 becomes -4. Any non-null start becomes true, which makes
        // payloadClass null on the counterpart.
        Action2(module, affiliation.opposite(), actionName, sequence?.let { -it }, start?.let { true }, flags, connect, awaitReply, replied)
    }

    val description: String by lazy(LazyThreadSafetyMode.NONE) {
        ((if (sequence == null) actionName else "$actionName:$sequence") + if (awaitReply != null) "!" else "")
    }

    /**
     * Computed once with the default arguments, so the key keeps the CallFacade.isEnabled state
     * seen at first access.
     */
    val qualifiedAction: String by lazy(LazyThreadSafetyMode.NONE) { toKey() }

    /**
     * A String start goes through Class.forName on every read, which throws if the name does not
     * load. A Boolean start yields null.
     */
    val payloadClass: Class<*>?
        get() = when (start) {
            is Class<*> -> start
            is String -> Class.forName(start)
            else -> null
        }

    val requireSequence: Int get() = sequence ?: throw ActionException("!sequence", this)

    /**
     * The first value is true while a reply is awaited and not yet consumed. The second is the
     * timeout, or 0 when none was set.
     */
    val awaitState: Pair<Boolean, Long> get() = (awaitReply != null && !replied) to (awaitReply ?: 0L)

    internal fun collate(collate: Int) =
        ActionKey(this, collate)

    /**
     * Sets replied before calling send, so a send that throws still leaves the instance marked.
     * When no wait is set, it returns null without calling send.
     */
    internal fun <T> consume(send: (Action2) -> T) =
        if (awaitReply != null && !replied) {
            replied = true
            send(this)
        } else null

    fun toKey(
        withoutSequence: Boolean = false,
        withoutAction: Boolean = false
    ): String =
        (if (withoutAction && !CallFacade.isEnabled) "" else ":$actionName")
            .run {
                // Without a start, the sequence is appended only when it is negative and
                // withoutSequence is false: -3 adds ":3", while 3 or null add nothing.
                if (start == null) "$module:$affiliation$this" +
                        when (sequence) {
                            null -> ""
                            in Int.MIN_VALUE..-1 -> when (withoutSequence) {
                                true -> ""
                                else -> ":" + -sequence
                            }
                            else -> ""
                        }
                else "$connect$this"
            }.let {
                // When CallFacade.isEnabled is true, withoutAction is ignored and the key becomes
                // its hashCode written as decimal text.
                if (CallFacade.isEnabled) it.hashCode().toString() else it
            }

    fun matches(qualifiedAction: String) =
        start != null && this.qualifiedAction == qualifiedAction

    override fun describeContents() = 0

    /**
     * Only module, affiliation and actionName count, so copies that differ in sequence, start or
     * wait settings compare equal.
     */
    override fun equals(other: Any?) = when {
        other !is Action2 -> false
        other === this -> true
        else ->
            module == other.module &&
                    affiliation == other.affiliation &&
                    actionName == other.actionName
    }

    override fun hashCode() = Objects.hash(module, affiliation, actionName)

    override fun toString() = description

    /**
     * Writes a type tag for start: 0 for null, 1 for Boolean, 2 for a Class by name, 3 for
     * anything else via toString. The remaining fields follow in the order createFromParcel reads
     * them. Null sequence and awaitReply are written as MIN_VALUE sentinels. Affiliation and
     * connect are written by ordinal, so both ends need the same enum order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        when (start) {
            null -> out.writeInt(0)
            is Boolean -> {
                out.writeInt(1)
                out.writeInt(if (start) 1 else 0)
            }
            is Class<*> -> {
                out.writeInt(2)
                out.writeString(start.name)
            }
            else -> {
                out.writeInt(3)
                out.writeString(start.toString())
            }
        }
        out.writeString(module)
        out.writeInt(affiliation.ordinal)
        out.writeString(actionName)
        out.writeInt(sequence ?: Int.MIN_VALUE)
        out.writeInt(this.flags)
        out.writeInt(connect.ordinal)
        out.writeLong(awaitReply ?: Long.MIN_VALUE)
        out.writeInt(if (replied) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Action2> {

        override fun createFromParcel(source: Parcel): Action2 {
            val startTypeInt = source.readInt()
            // Tags 2 and 3 both come back as a String, so a Class start arrives as its name and
            // resolves again through payloadClass.
            val start = when (startTypeInt) {
                0 -> null
                1 -> source.readInt() == 1
                else -> source.readString()
            }
            return Action2(
                source.readString()!!,
                Affiliation.values()[source.readInt()],
                source.readString()!!,
                source.readInt().run { if (this == Int.MIN_VALUE) null else this },
                start,
                source.readInt(),
                Connect.values()[source.readInt()],
                source.readLong().run { if (this == Long.MIN_VALUE) null else this },
                source.readInt() == 1
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Action2?>(size)

    }
}
