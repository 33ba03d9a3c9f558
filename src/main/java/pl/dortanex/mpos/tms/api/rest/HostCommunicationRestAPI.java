/*
 * Declares the host's HTTP endpoints for Retrofit, which builds the client from these annotations.
 * Each method posts its request object as the body to the given path and maps the reply onto the
 * declared response type. Methods returning a plain response block until the call completes. The
 * Rx variants return an Observable that makes the call when subscribed.
 */
package pl.dortanex.mpos.tms.api.rest;

import pl.dortanex.mpos.tms.api.POSAuthorizationRequest;
import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSCancellationRequest;
import pl.dortanex.mpos.tms.api.POSCancellationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationRequest;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSDCCOfferRequest;
import pl.dortanex.mpos.tms.api.POSDCCOfferResponse;
import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSReceiptRequest;
import pl.dortanex.mpos.tms.api.POSReceiptResponse;
import pl.dortanex.mpos.tms.api.POSRemoteKeyInjectionRequest;
import pl.dortanex.mpos.tms.api.POSRemoteKeyInjectionResponse;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;
import pl.dortanex.mpos.tms.api.POSTransactionRequest;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;
import pl.dortanex.mpos.tms.api.TransactionType;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

/** Retrofit end-points description
 */
public interface HostCommunicationRestAPI {
	
	@POST("/param")
	POSParametrizationResponse parametrization(
			@Body POSParametrizationRequest request);

	/**
	 * Same endpoint as parametrization; only the calling style differs.
	 */
	@POST("/param")
	Observable<POSParametrizationResponse> parametrizationRx(
			@Body POSParametrizationRequest request);

	/**
	 * The path segment is filled from the type argument, so one method covers every transaction
	 * type.
	 */
	@POST("/auth/{transaction_type}")
	POSAuthorizationResponse authorize(
			@Path("transaction_type") TransactionType type,
			@Body POSAuthorizationRequest request
			);
	
	/**
	 * Overloads the authorize name used for /auth; the compiler picks this endpoint when the body
	 * is a POSTransactionRequest.
	 */
	@POST("/transaction/{transaction_type}")
	POSTransactionResponse authorize(
			@Path("transaction_type") TransactionType type, 
			@Body POSTransactionRequest request);
	
	
	@POST("/confirm")
	POSConfirmationResponse confirm (
			@Body POSConfirmationRequest request);
	
	
	@POST("/reversal")
	POSCancellationResponse reversal (
			@Body POSCancellationRequest request);
	
	
	@POST("/dccoffer")
	POSDCCOfferResponse dccOffer(
			@Body POSDCCOfferRequest request);

	
	@POST("/transaction-history")
	POSTransactionHistoryResponse history(
	        @Body POSTransactionHistoryRequest request);

	/**
	 * Rx form of history on the same path.
	 */
	@POST("/transaction-history")
	Observable<POSTransactionHistoryResponse> historyRx(
			@Body POSTransactionHistoryRequest request);
	

	/**
	 * Blocking call that returns the key-injection response directly.
	 */
	@POST("/rki")
	POSRemoteKeyInjectionResponse remoteKeyInjection(
	        @Body POSRemoteKeyInjectionRequest request);

	@POST("/receipt")
	POSReceiptResponse sendReceipt(
			@Body POSReceiptRequest request);
	
	/**
	 * Rx form of sendReceipt on the same path.
	 */
	@POST("/receipt")
	Observable<POSReceiptResponse> sendReceiptRx(
			@Body POSReceiptRequest request);
	
	
}
