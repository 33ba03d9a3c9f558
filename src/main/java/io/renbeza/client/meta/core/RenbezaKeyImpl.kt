package io.renbeza.client.meta.core

import io.renbeza.client.meta.dispatch.RenbezaRsaKey

/** The name the config mapper gives [RenbezaRsaKey]: type, name, app descriptor, expiry and key bytes. */
internal typealias RenbezaKeyImpl = RenbezaRsaKey
