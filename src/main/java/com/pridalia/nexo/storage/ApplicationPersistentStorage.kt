/*
 * Declares a key-value store for persisted values of several types; most getters return nullable
 * results, while getBoolean takes a caller-supplied default instead.
 */
package com.pridalia.nexo.storage

interface ApplicationPersistentStorage {

    fun getInt(key: String): Int?
    fun putInt(key: String, value: Int)
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun getLong(key: String): Long?
    fun putLong(key: String, value: Long)
    fun remove(key: String)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
    /**
     * The extra provision data map has its own slot and is read and written whole, without a key.
     */
    fun getAdditionalProvisionData(): MutableMap<String, String>?
    fun putAdditionalProvisionData(additionalProvisionData : MutableMap<String, String>)
    fun getByteArray(key: String): ByteArray?
    fun putByteArray(key: String, value: ByteArray)
    fun contains(key: String): Boolean

}
