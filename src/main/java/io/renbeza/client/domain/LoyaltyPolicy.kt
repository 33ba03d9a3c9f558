/*
 * A Policy that also exposes its supported client compatibility, possibly null.
 */
package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility

interface LoyaltyPolicy : Policy  {

	val supported: ClientCompatibility?

}
