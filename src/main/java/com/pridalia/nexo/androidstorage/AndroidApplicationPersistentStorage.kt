/*
 * Implements ApplicationPersistentStorage on one private SharedPreferences file, and every write
 * uses apply(), so it returns before the value reaches disk. Byte arrays are kept as Base64
 * strings and the additional provision data map as a JSON string, so both go through the string
 * accessors. Both read back as null when their key is absent.
 */
package com.pridalia.nexo.androidstorage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.pridalia.nexo.storage.ApplicationPersistentStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.HashMap

// Absent keys read as null rather than as a default value.
private fun SharedPreferences.getStringOrNull(key: String): String? = if (contains(key)) getString(key, null) else null

/**
 * The 0 passed to getInt is never returned for a missing key, because contains is checked first,
 * while a stored 0 still reads as 0.
 */
private fun SharedPreferences.getIntOrNull(key: String): Int? = if (contains(key)) getInt(key, 0) else null

private fun SharedPreferences.getLongOrNull(key: String): Long? = if (contains(key)) getLong(key, 0L) else null

class AndroidApplicationPersistentStorage(private val context: Context): ApplicationPersistentStorage {

    /**
     * The preferences are looked up from the Context on each access rather than kept in a field,
     * but every call names the same file.
     */
    private val sharedPrefs get() = context.getSharedPreferences("NEXO_APP_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    override fun getString(key: String): String? = sharedPrefs.getStringOrNull(key)

    override fun putString(key: String, value: String) {
        sharedPrefs.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        sharedPrefs.edit().remove(key).apply()
    }

    override fun contains(key: String): Boolean = sharedPrefs.contains(key)

    /**
     * Decoding uses the same DEFAULT flags as putByteArray. Decode ignores the line breaks that
     * DEFAULT encoding inserts.
     */
    override fun getByteArray(key: String): ByteArray? =
        sharedPrefs.getStringOrNull(key)?.let { Base64.decode(it, Base64.DEFAULT) }

    override fun putByteArray(key: String, value: ByteArray) {
        sharedPrefs.edit()
            .putString(key, Base64.encodeToString(value, Base64.DEFAULT))
            .apply()
    }

    /**
     * Unlike getInt and getLong, a missing boolean reads as the caller's default, not null.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        sharedPrefs.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        sharedPrefs.edit()
            .putBoolean(key, value)
            .apply()
    }

    override fun getInt(key: String): Int? =
        sharedPrefs.getIntOrNull(key)

    override fun putInt(key: String, value: Int) {
        sharedPrefs.edit()
            .putInt(key, value)
            .apply()
    }

    override fun getLong(key: String): Long? =
        sharedPrefs.getLongOrNull(key)

    override fun putLong(key: String, value: Long) {
        sharedPrefs.edit()
            .putLong(key, value)
            .apply()
    }

    override fun getAdditionalProvisionData(): MutableMap<String, String>? {
        // The TypeToken keeps the HashMap<String, String> type, so Gson builds a map of strings
        // instead of a generic one.
        val type: Type = object : TypeToken<HashMap<String, String>>() {}.type
        val data = getString(ADDITIONAL_PROVISION_DATA_KEY) ?: return null

        return Gson().fromJson(data, type)
    }

    /**
     * This replaces the whole stored map, so earlier entries that are missing from the new map are
     * lost.
     */
    override fun putAdditionalProvisionData(additionalProvisionData: MutableMap<String, String>) {
        val data = Gson().toJson(additionalProvisionData)

        putString(ADDITIONAL_PROVISION_DATA_KEY, data)
    }

    companion object {
        private const val ADDITIONAL_PROVISION_DATA_KEY = "AdditionalProvisionData"
    }
}
