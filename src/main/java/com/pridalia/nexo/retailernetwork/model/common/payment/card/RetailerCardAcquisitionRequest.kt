/*
 * Groups the service, sale, POI and sale-transaction identifiers that a card acquisition request
 * carries.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.card

import com.pridalia.nexo.retailernetwork.model.common.RetailerSaleId
import com.pridalia.nexo.retailernetwork.model.common.payment.transaction.RetailerTransactionId

/**
 * Only saleReferenceId may be null; every other field must be given at construction.
 */
data class RetailerCardAcquisitionRequest(
  val serviceId: String,
  val saleId: RetailerSaleId,
  val poiId: String,
  val saleTransactionId: RetailerTransactionId,
  val saleReferenceId: String?
)
