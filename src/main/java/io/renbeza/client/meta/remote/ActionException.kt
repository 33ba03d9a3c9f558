/*
 * Defines the exception raised for failed actions and the Parcelable form that carries it back
 * between processes. Instances built through the internal constructor have remote set to false.
 * Instances read from a parcel always have remote set to true, and their cause becomes a
 * RemoteException holding only the original class name and message.
 */
package io.renbeza.client.meta.remote

import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import io.renbeza.client.meta.logging2.LevelRange
import java.lang.reflect.Method

class ActionException private constructor(
    message: String?,
    val action: Action2? = null,
    val method: String? = null,
    cause: Throwable? = null,
    val remote: Boolean,
    val backgrounded: Boolean = false,
    val connectionDied: Boolean? = null,
    override val logLevel: Int?
) : RuntimeException(message, cause), LevelRange, Parcelable {
    /**
     * Keeps only the method's name, which is all the parcel form carries.
     */
    internal constructor(message: String, action: Action2? = null, method: Method? = null, backgrounded: Boolean = false, connectionDied: Boolean? = null, cause: Throwable? = null, logLevel: Int? = null) : this(message, action, method?.name, cause, false, backgrounded, connectionDied, logLevel)

    fun requireAction() = action ?: throw IllegalStateException("!action: $this")

    override fun describeContents() = 0

    /**
     * For a remote failure "timeout" on action "open:4", this renders as the processInfo, then ":
     * timeout: open:4", plus " (backgrounded)" when flagged. With no action, only the message is
     * used.
     */
    override fun toString() =
        (action?.let {
            "${if (remote) it.processInfo.toString() + ": " else ""}$message: $it"
        } ?: message!!).let {
            if (backgrounded) "$it (backgrounded)" else it
        }


    /**
     * The logLevel, the stack trace and the remote flag are not written. connectionDied is written
     * as 1 or 0, with Int.MIN_VALUE standing for null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(message)
        out.writeTypedObject(action, flags)
        out.writeString(method)
        out.writeInt(if (backgrounded) 1 else 0)
        out.writeInt(connectionDied?.let { if (connectionDied) 1 else 0 } ?: Int.MIN_VALUE)
        out.writeString(cause?.javaClass?.name)
        out.writeString(cause?.message)
    }


    companion object CREATOR : Parcelable.Creator<ActionException> {

        override fun createFromParcel(source: Parcel): ActionException {
            val message = source.readString()
            val action = source.readTypedObject(Action2.CREATOR)
            val method = source.readString()
            val backgrounded = source.readInt() == 1
            val died = source.readInt().run { if (this == Int.MIN_VALUE) null else this == 1 }

            val causeClass = source.readString()
            val causeMessage = source.readString()
            // The rebuilt cause keeps the original type only as text, in the form "class:
            // message".
            val cause = causeClass?.let { RemoteException("$causeClass: $causeMessage") }

            val msg = when {
                cause == null && causeMessage != null && causeMessage.isNotBlank() -> "$message - $causeMessage" else -> message
            }
            return ActionException(msg, action, method, cause, true, backgrounded, died, null)
        }

        override fun newArray(size: Int) = arrayOfNulls<ActionException?>(size)

    }
}
