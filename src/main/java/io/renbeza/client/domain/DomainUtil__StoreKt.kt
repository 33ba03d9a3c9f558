/*
 * Adds null-tolerant extension accessors for Store and AcquirerStore. Because of JvmName and
 * JvmMultifileClass, they compile into the single JVM facade class DomainUtil together with the
 * other DomainUtil files. Java callers can then read store and acquirer-store fields through plain
 * static methods.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import java.util.TimeZone

/**
 * Yields false when the id is null, the store is null or it has no acquirer stores; otherwise ids
 * match ignoring case, so "ab12" matches "AB12".
 */
fun Store?.hasAcquirerStore(acquirerStoreId: String?): Boolean = acquirerStoreId != null && this?.acquirerStores?.any { it.acquirerStoreId.equals(acquirerStoreId, ignoreCase = true) } ?: false
/**
 * Collects the distinct non-null processors of the acquirer stores, giving an empty set for a null
 * store or list.
 */
fun Store?.acquirerProcessors(): Set<PaymentProcessor> = this?.acquirerStores?.mapNotNull { it.processor }?.toSet() ?: emptySet()

val AcquirerStore.acquirerStoreRowId: Long get() = this.id
fun AcquirerStore.acquirerStoreId(): String = this.acquirerStoreId
fun AcquirerStore.acquirerProcessor(): PaymentProcessor? = this.processor

fun Store.storeId(): Long = this.id
val Store.acquirerStoreIds: Set<String> get() = acquirerStoreIds()
val Store.storePartnerId: String? get() = partnerId
fun Store.storeName(): String = name
fun Store.storeAddress(): String = address
fun Store.storeZip(): String = zip
fun Store.storeCity(): String = city
fun Store.storeCountry(): Country = country
fun Store.storePhone(): String? = phone
fun Store.storeBusinessRegistrationNumber(): String? = businessRegistrationNumber
val Store.storeTimeZone: TimeZone? get() = timeZone
