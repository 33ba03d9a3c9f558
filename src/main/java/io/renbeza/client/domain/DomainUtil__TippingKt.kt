/*
 * Builds tipping options and totals tips across transactions, contributing to the DomainUtil
 * facade. The tippingOf overload that takes a variant yields local options through
 * Tipping.Factory. The overload without a variant yields remote options via
 * renbezaAppTippingOptionsOf.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

fun TippingVariant.tippingVariantName(): String? = name
fun TippingVariant.totalTipping(): Boolean? = total
fun TippingVariant.tippingBeforeTap(): Boolean? = beforeTap
fun TippingVariant.unknownTipping(): Boolean = unknown
/**
 * Defaults highTip to 100.0 and leaves percentages and employeeReference null.
 */
fun posAppTippingOptionsOf(variant: TippingVariant, highTip: Double = 100.0, percentages: List<Double>? = null, employeeReference: String? = null): TippingLocalOptions = Tipping.Factory.of(variant, highTip, percentages, employeeReference)
fun tippingOf(variant: TippingVariant, highTip: Double = 100.0, percentages: List<Double>? = null, employeeReference: String? = null): TippingLocalOptions = posAppTippingOptionsOf(variant, highTip, percentages, employeeReference)
fun tippingOf(employeeReference: String? = null): TippingRemoteOptions = renbezaAppTippingOptionsOf(employeeReference)
fun tippingOff(): TippingOff = Tipping.Factory.off()
fun Tip.tipAmount(): Amount = amount
fun Tip.tipEmployeeReference(): String? = employeeReference
/**
 * Folds from null, so an empty or tipless collection gives null rather than a zero amount; the
 * first tip becomes the accumulator and later ones are added, so tips 2 and 3 give 5.
 */
val Collection<Transaction>?.totalTip: Amount? get() = this?.mapNotNull(Transaction::tip)?.fold(null) { acc: Amount?, tip: Tip -> acc?.plus(tip.amount) ?: tip.amount }
/**
 * Adds into the caller's map, so existing entries accumulate; a null employee reference is a key
 * of its own, and a first tip passes a null current entry to plus.
 */
fun Collection<Transaction>?.tipsPerEmployee(out: MutableMap<String?, Amount>): MutableMap<String?, Amount> { this?.forEach { transaction -> transaction.tip?.let { out[it.employeeReference] = it.amount.plus(out[it.employeeReference]) } }; return out }
/**
 * A fresh LinkedHashMap keeps employees in the order of their first tip.
 */
val Collection<Transaction>?.tipsPerEmployee: MutableMap<String?, Amount> get() = tipsPerEmployee(LinkedHashMap())
