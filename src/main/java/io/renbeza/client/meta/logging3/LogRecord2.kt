/*
 * A reusable, reference-counted log record that Logger3 fills through populate. Reading baseTag
 * adds a reference and reading lineNumber drops one. When the count reaches zero, the record
 * returns to Logger3's pool, where reset clears it. acquire hands it out again only if no
 * reference remains. The LogTag getters throw on a record that is unpopulated or reset. Parceling
 * writes the fields in one fixed order, and the creator reads them back in that order into a
 * pooled record marked remote.
 */
package io.renbeza.client.meta.logging3

import android.os.Parcel
import android.os.Parcelable
import io.renbeza.client.meta.logging2.LogTag
import java.util.Objects
import kotlin.math.sign

class LogRecord2() : LogTag, Parcelable {

    // Structural Data
    override var module: String? = null
    override var version: String? = null
    private var sequence: Int? = null
    private var serverTime: Long? = null
    private var deviceTime: Long? = null

    // Level
    private var level: Int? = null

    // LogTag
    private var _root: String? = null
    private var tag: String? = null
    private var process: String? = null
    private var _thread: String? = null
    var remote = false
    /**
     * Starts at 1 for the creator; acquire revives only a record whose count is 0, so a record
     * still referenced is never handed out twice.
     */
    private var refCount = 1

    override val root: String get() = _root!!

    override val full: String get() = tag!!

    override val timestamp: Long? get() = serverTime

    override val thread: String get() = _thread!!

    override val threadId: Long get() = deviceTime!!

    override val baseTag: LogRecord2 get() {
        synchronized(this) { refCount++ }
        return this
    }

    override val priority: Int get() = level!!

    override val depth: Int get() = sequence!!

    override val lineNumber: Int get() {
        var left: Int
        synchronized(this) {
            left = --refCount
        }
        // Recycling happens outside the lock; after this the record may be reset and reused, so
        // the caller must not read it again.
        if (left == 0) Logger3.recycle(this)
        return left
    }

    override val base: String get() = process!!

    override fun compareTo(other: LogTag): Int {
        // Orders by sequence first and then by device time, each reduced to -1, 0 or 1, with unset
        // fields counting as 0. Example: equal sequences 7 and 7 with device times 100 and 90 give
        // 1.
        val diff = (sequence ?: 0) - other.depth
        return if (diff.sign == 0) ((deviceTime ?: 0L) - other.threadId).sign else diff.sign
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, fl: Int) {
        out.apply {
            writeString(module)
            writeString(version)
            writeInt(sequence!!)
            // A missing server time is written as -1, and readFromParcel turns any negative value
            // back into null.
            writeLong(serverTime ?: -1)
            writeLong(deviceTime!!)
            writeInt(level!!)
            writeString(_root)
            writeString(tag)
            writeString(process)
            writeString(_thread)
        }
    }

    /**
     * Reads must follow the exact order of writeToParcel; remote is not parceled and is set to
     * true here.
     */
    private fun readFromParcel(it: Parcel): LogRecord2 {
        val module = it.readString()
        val version = it.readString()
        val sequence = it.readInt()
        val timeServer = it.readLong()

        return populate(
                module = module,
                version = version,
                sequence = sequence,
                timeServer = if (timeServer < 0) null else timeServer,
                timeDevice = it.readLong(),
                level = it.readInt(),
                root = it.readString()!!,
                tag = it.readString()!!,
                process = it.readString()!!,
                thread = it.readString()!!,
                remote = true
        )
    }

    fun populate(module: String?, version: String?, sequence: Int, timeServer: Long?, timeDevice: Long, level: Int, root: String, tag: String, process: String, thread: String, remote: Boolean = false): LogRecord2 {
        this.module = module
        this.version = version
        this.sequence = sequence
        this.serverTime = timeServer
        this.deviceTime = timeDevice

        this.level = level

        this._root = root
        this.tag = tag
        this.process = process
        this._thread = thread
        this.remote = remote
        return this
    }

    /**
     * Returns the sequence held before clearing, or 0 if none, which Logger3.recycle uses to
     * decide when to count the pool; refCount is left unchanged.
     */
    fun reset(): Int {
        val seq = sequence ?: 0

        this.module = null
        this.version = null
        this.sequence = null
        this.serverTime = null
        this.deviceTime = null

        this.level = null

        this._root = null
        this.tag = null
        this.process = null
        this._thread = null
        this.remote = false
 
        return seq
    }

    fun acquire(): LogRecord2? {
        synchronized(this) {
            if (refCount == 0) {
                refCount = 1
                return this
            }
        }
        return null
    }
    
    override fun equals(other: Any?): Boolean {
        if (other is LogRecord2) {
            if (other === this) return true
            // Equality and hashCode use only sequence and device time, so records with equal
            // values there are equal whatever their tags.
            return sequence == other.sequence && deviceTime == other.deviceTime
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(sequence, deviceTime)
    }

    override fun toString() = tag ?: "null"

    companion object CREATOR : Parcelable.Creator<LogRecord2> {

        override fun createFromParcel(parcel: Parcel) = Logger3.obtainRecord().readFromParcel(parcel)

        override fun newArray(size: Int) = newTypedArray(size)

        fun newTypedArray(n: Int): Array<LogRecord2?> = arrayOfNulls(n)
    }
}
