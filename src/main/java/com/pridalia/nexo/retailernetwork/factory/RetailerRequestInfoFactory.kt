/*
 * Turns a raw retailer request string into a RetailerRequestInfo. The server type decides how the
 * string is parsed, then a fresh id is generated, the message header is mapped to its domain form
 * and one request body is pulled out. TCP requests go straight to the persistent provider's
 * reader. WebSocket requests are JSON, and their SaleToPOIRequest object is unwrapped before that
 * object is read.
 */
package com.pridalia.nexo.retailernetwork.factory

import com.pridalia.nexo.domain.retailer.RetailerRequestId
import com.pridalia.nexo.retailerapi.RTRSaleToPOIRequest
import com.pridalia.nexo.retailernetwork.generator.RetailerRequestIdGenerator
import com.pridalia.nexo.retailernetwork.model.common.RetailerRequestInfo
import com.pridalia.nexo.retailernetwork.model.exception.RetailerParsingException
import com.pridalia.nexo.retailernetwork.persistent.RetailerPersistentProvider
import com.pridalia.nexo.retailernetwork.server.RetailerServerType
import com.google.gson.JsonParser
import java.io.StringReader

class RetailerRequestInfoFactory(
    private val persistentProvider: RetailerPersistentProvider,
    private val requestIdGenerator: RetailerRequestIdGenerator? = null
) {

    private val jsonParser: JsonParser = JsonParser()

    /**
     * Runs in this order: parse, id, header, body. A parse failure therefore stops the call before
     * any id is drawn.
     */
    fun create(rawRequest: String, retailerServerType: RetailerServerType): RetailerRequestInfo {
        val request = parseRequestByType(rawRequest, retailerServerType)
        // Needs a generator passed to the constructor. With the null default, the !! assertion
        // throws here after parsing has already run.
        val generatedId = requestIdGenerator!!.generate()
        val requestId = RetailerRequestId(generatedId)
        val messageInfo = request.messageHeader.toDomain()
        // Takes the first non-null body in extractRequestBody's fixed order, and throws
        // RetailerParsingException when none is set.
        val extractedRequest = extractRequestBody(request)
        return RetailerRequestInfo(requestId, messageInfo, extractedRequest)
    }

    fun parseRequestByType(request: String, retailerServerType: RetailerServerType): RTRSaleToPOIRequest =
        when (retailerServerType) {
            // The when has no else branch, so a new RetailerServerType value will not compile
            // until it gets a branch here.
            RetailerServerType.TCP -> parseRawRequest(request)
            RetailerServerType.WEBSOCKET -> parseJsonRequest(request)
        }

    fun parseRawRequest(request: String): RTRSaleToPOIRequest =
        persistentProvider.read(RTRSaleToPOIRequest::class.java, StringReader(request))

    fun parseJsonRequest(request: String): RTRSaleToPOIRequest {
        // Only the inner SaleToPOIRequest object is turned back into text and passed on, so the
        // outer JSON wrapper never reaches readJson.
        val jsonSaleToPOIRequest =
                jsonParser.parse(request).asJsonObject.get("SaleToPOIRequest").toString()
        return persistentProvider.readJson(
            RTRSaleToPOIRequest::class.java,
            StringReader(jsonSaleToPOIRequest)
        )
    }

    // when several request bodies are present, the later request types take precedence
    fun extractRequestBody(request: RTRSaleToPOIRequest): Any =
            request.transactionStatusRequest ?:
                    request.reconciliationRequest ?:
                    request.cardAcquisitionRequest ?:
                    request.abortRequest ?:
                    request.reversalRequest ?:
                    request.paymentRequest ?:
                    request.loginRequest ?:
                    throw RetailerParsingException("Cannot extract request body! It does not match any known request type!")
}
