/*
 * Creates a message for a timed-out packet, naming its id and timeout.
 */
package io.renbeza.client.meta.message

class TimeoutNotice(message: Packet, timeout: Long)
: MessageBase(message, "${message.id}: __bf45686594fd5bd528c8ebe79333fab0b608bb84fe6348b33bbc6bf0d7802b60__ > $timeout", null, false)
