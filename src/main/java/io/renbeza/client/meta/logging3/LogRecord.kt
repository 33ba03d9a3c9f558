/*
 * Carries one log message with its arguments and optional throwable across a Parcel. writeToParcel
 * writes strings in a fixed order: message, argument texts, throwable class name, throwable
 * message and stack frame texts. CREATOR reads them back in that same order, so both sides must
 * change together. On the receiving side every argument is a String or null, and any throwable is
 * a RemoteThrowable rebuilt from the frame texts.
 */
package io.renbeza.client.meta.logging3

import android.os.Parcel
import android.os.Parcelable
import io.renbeza.client.meta.logging2.LogEvent

/**
 * Log record. Contains message, optional `args` and `throwable`.
 */
internal open class LogRecord(
    message: String? = null,
    override val args: Array<Any?>,
    override val throwable: Throwable? = null,
) : LogEvent, Parcelable {

    constructor(message: String, throwable: Throwable? = null) : this(message, arrayOf(), throwable)

    /**
     * A null message is stored as the text "null", so message is never null.
     */
    override val message = message ?: "null"

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (other !is LogRecord) {
            return false
        } else if (this === other) {
            return true
        }
        // Arguments are compared element by element. hashCode uses only message, which still
        // agrees with equals because equal records have equal messages.
        return message == other.message && throwable == other.throwable && args.contentEquals(other.args)
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        return message
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(message)
        // Arguments are sent as their toString text, and null elements stay null.
        out.writeStringArray(args.map { it?.toString() }.toTypedArray())
        // With no throwable this writes a null class name, a null message and an empty frame
        // array. The reader then sees the null class name and does not rebuild a throwable.
        throwable.also { t ->
            out.writeString(t?.javaClass?.name)
            out.writeString(t?.message)
            out.writeStringArray(t?.stackTrace?.map { elem -> "$elem" }?.toTypedArray() ?: emptyArray())
        }
    }

    companion object CREATOR : Parcelable.Creator<LogRecord> {

        /**
         * Splits a frame such as "com.a.Foo.bar(Foo.kt:42)" into class "com.a.Foo", method "bar"
         * and location "Foo.kt:42".
         */
        private val STACK_FRAME_PATTERN = Regex("^(.+)\\.([^.]+)\\((.+)\\)$")
        private val LOCATION_PATTERN = Regex("^([^:]+):(\\d+)$")

        override fun newArray(size: Int): Array<LogRecord?> = arrayOfNulls(size)

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): LogRecord = parcel.run {
            val message = readString()
            val parameters = createStringArray()
            val className = readString()
            val throwableMessage = readString()
            val stackElements = createStringArray()
            var throwable: Throwable? = null

            // A throwable is rebuilt whenever its class name was written, even with a null
            // message.
            if (className != null) {
                // The rebuilt exception carries the throwable's own message, not the record
                // message.
                throwable = RemoteThrowable(throwableMessage, className).apply {
                    // With no frame texts, the rebuilt exception keeps the stack trace it captured
                    // when it was constructed here.
                    if (!stackElements.isNullOrEmpty()) {
                        stackTrace = mutableListOf<StackTraceElement>().apply {
                            stackElements.forEach { stackElement ->
                                STACK_FRAME_PATTERN.find(stackElement)?.let { frame ->
                                    try {
                                        val (declaringClass, methodName, sourceLocation) = frame.destructured
                                        // A location without ":number", such as "Unknown Source",
                                        // becomes the file name with line -1, or -2 if it contains
                                        // "Native".
                                        val (fileName, lineNumber) = LOCATION_PATTERN.find(sourceLocation)?.destructured
                                            ?.let { (file, line) -> file to line.toInt() }
                                            ?: (sourceLocation to if (sourceLocation.contains("Native")) {
                                                -2 // Native Method
                                            } else {
                                                -1 // Unknown source
                                            })
                                        add(StackTraceElement(declaringClass, methodName, fileName, lineNumber))
                                    } catch (e: Throwable) {
                                        // Frames that cannot be parsed are skipped
                                    }
                                }
                            }
                        }.toTypedArray()
                    }
                }
            }

            LogRecord(message, parameters as Array<Any?>, throwable)
        }
    }

    /**
     * Holds the sender's exception class only as a name, so that class need not be loadable here.
     * printStackTrace prints this toString as its first line.
     */
    internal class RemoteThrowable(message: String?, private val className: String): Exception(message) {

        /**
         * A null message prints as "null", e.g. "java.io.IOException: null".
         */
        override fun toString(): String = className + ": " + message
    }
}
