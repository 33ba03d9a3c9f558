package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import java.util.TimeZone

/**
 * Stores order by id alone, so two stores with the same id compare as 0 whatever their other
 * fields hold.
 */
interface Store : Output, Comparable<Store>, Iterable<AcquirerStore> {

    /**
     * The unique ID of this store.
     */
    val id: Long

    /**
     * The acquirer store ID of this store.
     */
    val acquirerStoreId: String

    /**
     * The name of this store.
     */
    val name: String

    /**
     * The optional business registration number of this store.
     */
    val businessRegistrationNumber: String?

    /**
     * The optional phone number of this store.
     */
    val phone: String?

    /**
     * The country of this store.
     */
    val country: Country

    /**
     * The address of this store.
     */
    val address: String

    /**
     * The city of this store.
     */
    val city: String

    /**
     * The Zip code of this store.
     */
    val zip: String

    /**
     * The optional time zone of this store.
     */
    val timeZone: TimeZone?

    /**
     * The acquirer stores of this store.
     */
    val acquirerStores: Set<AcquirerStore>

    /**
     * The user-assigned partner ID or null.
     */
    val partnerId: String?

    override operator fun compareTo(other: Store): Int =
        id.compareTo(other.id)

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun toString(): String

    override fun hashCode(): Int

    override fun equals(other: Any?): Boolean

    override fun immutable(): Boolean

}
