package io.renbeza.client.domain

/**
 * Identifies a receipt of a transaction; a [ReceiptToken] is the form in which the payment app
 * hands it out.
 */
interface ReceiptId
