package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Scheme

import java.util.Objects

internal object SchemeEquality {

    /**
     * Built from id alone, as equal compares id only, so schemes with equal ids hash alike.
     */
    fun hash(scheme: Scheme): Int {
        return Objects.hash(scheme.id)
    }

    fun equal(scheme: Scheme, other: Any?): Boolean {
        if (other !is Scheme) {
            return false
        }
        if (scheme === other) {
            return true
        }
        // Identity is the id alone; other fields are ignored.
        return scheme.id == other.id
    }

}
