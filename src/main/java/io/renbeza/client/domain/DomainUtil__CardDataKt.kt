@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain
