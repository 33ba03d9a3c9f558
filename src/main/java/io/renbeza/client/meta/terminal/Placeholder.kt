/*
 * Declares an empty internal class with no members or behaviour.
 */
package io.renbeza.client.meta.terminal

internal class Placeholder
