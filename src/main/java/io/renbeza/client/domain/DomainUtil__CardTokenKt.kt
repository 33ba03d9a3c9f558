@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

// access the card token value
public val CardToken.tokenValue: String
  get() = token

// access the payment service provider id
public val PaymentServiceProvider.providerId: String
  get() = id

// access the card token payment service provider
public val CardToken.tokenProvider: PaymentServiceProvider
  get() = provider

// access the payment service provider name
public val PaymentServiceProvider.providerName: String?
  get() = name
