/*
 * Read and write helpers on Parcel for enums, booleans, nullable numbers and UUIDs. Each reader
 * must be called in the same order and with the same type as the writer that filled the parcel.
 */
package io.renbeza.client.meta.keys

import android.os.Parcel

import java.util.UUID

// Nullable values are written with MIN_VALUE standing for null

inline fun <reified T : Enum<T>> Parcel.readEnum(): T {
    // Enums travel as their ordinal, so reordering the constants changes what stored data reads
    // back as, and an out-of-range value throws.
    val enums: Array<T> = T::class.java.enumConstants!!
    return enums[readInt()]
}

fun Parcel.readBoolean(): Boolean {
    return readInt() == 1
}

fun Parcel.readNullableInt(): Int? {
    val value = readInt()
    // A real Integer.MIN_VALUE written this way reads back as null.
    return if (value == Integer.MIN_VALUE) null else value
}

fun Parcel.readNullableLong(): Long? {
    val value = readLong()
    return if (value == Long.MIN_VALUE) null else value
}

fun Parcel.readNullableBoolean(): Boolean? {
    val value = readInt()
    return if (value == Integer.MIN_VALUE) null else value == 1
}

/**
 * Null is written as 0, so it reads back as false through readBoolean.
 */
fun Parcel.writeBoolean(value: Boolean?) {
    this.writeInt(if (value == true) 1 else 0)
}

fun Parcel.writeNullableBoolean(value: Boolean?) {
    this.writeInt(if (value != null) (if (value) 1 else 0) else Int.MIN_VALUE)
}

inline fun <reified T : Enum<T>> Parcel.readNullableEnum(): T? {
    val value = readInt()
    val enums: Array<T>? = T::class.java.enumConstants
    return if (value == Integer.MIN_VALUE) null else enums?.get(value)
}

fun <T : Enum<T>> Parcel.writeNullableEnum(value: T?) {
    val i: Int = value?.ordinal ?: Integer.MIN_VALUE
    this.writeInt(i)
}

fun Parcel.writeNullableInt(value: Int?) {
    this.writeInt(value ?: Integer.MIN_VALUE)
}

fun Parcel.writeNullableLong(value: Long?) {
    this.writeLong(value ?: Long.MIN_VALUE)
}

fun <T : Enum<T>> Parcel.writeEnum(value: T) {
    this.writeInt(value.ordinal)
}

fun Parcel.writeUuid(value: UUID) {
    // Written as text. readUuid expects a non-null string, so a null from writeNullableUuid must
    // be read back with readNullableUuid.
    this.writeString(value.toString())
}

fun Parcel.readUuid(): UUID {
    return UUID.fromString(readString())
}

fun Parcel.readNullableUuid(): UUID? {
    return this.readString()?.let { UUID.fromString(it) }
}

fun Parcel.writeNullableUuid(value: UUID?) {
    this.writeString(value?.toString())
}
