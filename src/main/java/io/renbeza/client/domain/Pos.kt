package io.renbeza.client.domain

import android.os.PersistableBundle

/**
 * A POS holding POS data.
 */
interface Pos {

    /**
     * The POS data, if any.
     */
    val posData: PersistableBundle?
}
