/*
 * Simulates the payment host by answering each request with a canned response built locally or by
 * a ParametrizationFactory. The callback-style methods build the reply, then block the calling
 * thread for delayMillis through sleep(), then hand the reply to a listener. Parametrization and
 * transaction history go to the UIHostCommunicationListener, and the other replies go to the
 * HostCommunicationListener. The Rx variants wrap the same work in Observable.fromCallable, so
 * nothing runs until subscription. Credential and device-info accessors keep nothing: setters
 * discard their argument and getters return null.
 */
package pl.dortanex.mpos.tms.api.rest;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationListener;
import pl.dortanex.mpos.mobile.payment.interfaces.UIHostCommunicationListener;
import pl.dortanex.mpos.payment.utils.PossibleCurrencies;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.EMVTags;
import pl.dortanex.mpos.tms.api.EntryMode;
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
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSTransaction;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;
import pl.dortanex.mpos.tms.api.POSTransactionRequest;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;
import pl.dortanex.mpos.tms.api.POSTransactionStatus;
import pl.dortanex.mpos.tms.api.PreauthorizationInfo;
import pl.dortanex.mpos.tms.api.TransactionType;

import rx.Observable;

/**
 * HostCommunicationFactory creates this class when the HOST_MOCK property parses as true, in place
 * of the HTTPS client.
 */
public class DummyHostCommunication implements FullHostCommunication {

	/**
	 * Receives the confirmation, authorization, transaction, cancellation and DCC replies. It must
	 * be set before any of those send methods is called, or they throw NullPointerException once
	 * the delay has passed.
	 */
	private HostCommunicationListener listener;
	
	/**
	 * Receives parametrization and transaction-history replies. If it is null, getParametrization
	 * and getTransactionHistory fail after the delay.
	 */
	private UIHostCommunicationListener uiListener;
	
	/**
	 * Pause in milliseconds that sleep() applies before each simulated reply; zero or a negative
	 * value disables it.
	 */
	private long delayMillis = 1500;
	
	/**
	 * Seeded with the current time, so generated transaction IDs and authorization codes differ
	 * between runs.
	 */
	private Random rand = new Random(System.currentTimeMillis());
	
    /**
     * Fixed terminal profile shared by both parametrization paths: PLN currency, every EntryMode
     * value, SALE and PREAUTH as terminal types, DCC eligible, and the follow-up types added as
     * user transaction types.
     */
    private ParametrizationFactory parametrizationFactory = ParametrizationFactory.builder()
            .terminalCurrency(PossibleCurrencies.PLN)
            .availableTerminalEntryModes(new HashSet<>(Arrays.asList(EntryMode.values())))
            .availableTerminalTransactionType(TransactionType.SALE)
            .availableTerminalTransactionType(TransactionType.PREAUTH)
            .dccEligible(true)
            .availableUserTransactionType(TransactionType.PREAUTH_VOID)
            .availableUserTransactionType(TransactionType.COMPLETION)
            .availableUserTransactionType(TransactionType.INCREMENTAL)
            .availableUserTransactionType(TransactionType.REFUND)
            .availableUserTransactionType(TransactionType.VOID)
            .build();
	
	
	@Override
	public HostCommunicationListener getListener() {
		return listener;
	}

	@Override
	public void setListener(HostCommunicationListener listener) {
		this.listener = listener;
	}
	

	@Override
	public UIHostCommunicationListener getUiListener() {
		return uiListener;
	}

	@Override
	public void setUiListener(UIHostCommunicationListener uiListener) {
		this.uiListener = uiListener;
	}

	/**
	 * Echoes the request's device transaction ID with SUCCESS, delivered on the caller's thread
	 * after the delay.
	 */
	@Override
	public void sendConfirmationRequest(POSConfirmationRequest request) {
		POSConfirmationResponse response = new POSConfirmationResponse();
		response.setDeviceTransactionId(request.getDeviceTransactionId());
		response.setResponseCode(POSResponseCode.SUCCESS);
		
		sleep();
		listener.confirmationResponseReceived(response);
		
	}

	/**
	 * Approves regardless of input, since neither the type nor any request field other than the
	 * device ID is read. The reply carries a fresh UUID as host ID, SUCCESS, ISO code 00, a fixed
	 * masked PAN and two EMV tags.
	 */
	@Override
	public void sendAuthorizationRequest(TransactionType type, POSAuthorizationRequest request) {
		POSAuthorizationResponse response = new POSAuthorizationResponse();
		response.setHostTransactionId(UUID.randomUUID().toString());
		response.setDeviceTransactionId(request.getDeviceTransactionId());
		response.setResponseCode(POSResponseCode.SUCCESS);
		// Worked example: nextInt 123456789 leaves 3456789 after the modulo and is formatted as
		// "03456789". The modulo keeps at most seven digits, so the eight-character field is
		// zero-padded.
		response.setTransactionId(String.format("%08d", Math.abs(rand.nextInt()) % 10000000));
		response.setMaskedPAN("4172****1084");
		// Six-digit code: for example, a remainder of 42 becomes "000042".
		response.setAuthorizationCode(String.format("%06d", Math.abs(rand.nextInt()) % 1000000));
		response.setIsoResponseCode("00");
		
		EMVTags tags = new EMVTags();
		response.setEmvTags(tags);
		tags.set(0x1234, "test".getBytes());
		// Hex.decodeHex declares a checked DecoderException; if decoding failed, tag 0x91 would be
		// left out and the reply still sent.
		try {
			tags.set(0x91, Hex.decodeHex("FDD6818EE93367463030".toCharArray()));
		} catch (DecoderException ex) {
		}

		sleep();
		listener.authorizationResponseReceived(response);
	}

	@Override
	public void sendTransactionRequest(TransactionType type, POSTransactionRequest request) {
		POSTransactionResponse response = new POSTransactionResponse();
		response.setHostTransactionId(UUID.randomUUID().toString());
		response.setDeviceTransactionId(request.getDeviceTransactionId());
		response.setResponseCode(POSResponseCode.PREVIOUSLY_DECLINED);
		response.setTransactionId(String.format("%08d", Math.abs(rand.nextInt()) % 10000000));
		response.setMaskedPAN("4172****1084");
		response.setAuthorizationCode(String.format("%06d", Math.abs(rand.nextInt()) % 1000000));
		response.setIsoResponseCode("00");
		
		EMVTags tags = new EMVTags();
		response.setEmvTags(tags);
		tags.set(0x1234, "test".getBytes());
		try {
			tags.set(0x91, Hex.decodeHex("FDD6818EE93367463030".toCharArray()));
		} catch (DecoderException ex) {
		}

		sleep();
		listener.transactionResponseReceived(response);
	}

	/**
	 * Replies SUCCESS without copying any ID from the request, through reversalResponseReceived.
	 */
	@Override
	public void sendCancellationRequest(POSCancellationRequest request) {
		POSCancellationResponse response = new POSCancellationResponse();
		response.setResponseCode(POSResponseCode.SUCCESS);
		
		sleep();
		listener.reversalResponseReceived(response);
		
	}

	/**
	 * Offers the same DCC quote for any request. A merchant amount of 1000 in PLN becomes a card
	 * amount of 257 in USD, matching 1000 × 0.257, with a 0.035 margin.
	 */
	@Override
	public void sendDccOfferRequest(POSDCCOfferRequest request) {
		POSDCCOfferResponse response = new POSDCCOfferResponse();
		response.setApiVersion(4);
		response.setDccStatus(DCCStatus.DCC_ELIGIBLE);
		response.setResponseCode(POSResponseCode.SUCCESS);
		DCCInfo dccInfo = new DCCInfo();
		dccInfo.setConversionRate(BigDecimal.valueOf(0.257f));
		dccInfo.setMargin(BigDecimal.valueOf(0.035f));
		dccInfo.setMerchantAmount(1000L);
		dccInfo.setMerchantCurrency(PossibleCurrencies.PLN);
		dccInfo.setCardAmount(257L);
		dccInfo.setCardCurrency(PossibleCurrencies.USD);
		response.setDccInfo(dccInfo);

		sleep();
		listener.dccResponseReceived(response);
	}
	

	/**
	 * The parametrization is built before the pause, and the UI listener is then called on the
	 * caller's thread.
	 */
	@Override
	public void getParametrization(POSParametrizationRequest request) {
		POSParametrizationResponse parametrization = parametrizationFactory.getParametrization(request);
		sleep();
		uiListener.parametrizationReceived(parametrization);
	}
	
	
	/**
	 * No pause here, unlike the callback version. The factory runs once per subscription, on
	 * whatever thread subscribes.
	 */
	@Override
    public Observable<POSParametrizationResponse> getParametrizationRx(POSParametrizationRequest request) {
        return Observable.fromCallable(new Callable<POSParametrizationResponse>() {
            public POSParametrizationResponse call() throws Exception {
                return parametrizationFactory.getParametrization(request);
            }
        });
    }

	
	/**
	 * Deferred until subscription, then sleeps inside the callable, so the delay lands on the
	 * subscribing thread. It echoes the device transaction ID with SUCCESS.
	 */
	@Override
    public Observable<POSReceiptResponse> sendReceiptRequestRx(final POSReceiptRequest request) {
		return Observable.fromCallable(new Callable<POSReceiptResponse>() {
            @Override
            public POSReceiptResponse call() throws Exception {
            	POSReceiptResponse response = new POSReceiptResponse();
            	response.setDeviceTransactionId(request.getDeviceTransactionId());
            	response.setResponseCode(POSResponseCode.SUCCESS);

                sleep();
                return response;
            }
        });
    }


	/**
	 * Credentials are not stored: each getter here returns null and each setter ignores its
	 * argument.
	 */
	@Override
	public String getToken() {
		return null;
	}

	@Override
	public void setToken(String token) {
	}

	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public void setUsername(String username) {	
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public void setPassword(String password) {	
	}

	
	/**
	 * Synchronous, unlike the listener-based methods: it sleeps, then returns a map with one entry
	 * named dummy-file1.txt holding ASCII text, without reading the request.
	 */
	@Override
	public POSRemoteKeyInjectionResponse sendRemoteKeyInjectionRequest(POSRemoteKeyInjectionRequest request) {
		sleep();
		byte[] content = "Dummy RKI host response file".getBytes(Charset.forName("ASCII"));
		Map<String, byte[]> fileContent = new HashMap<>();
				
		fileContent.put("dummy-file1.txt", content);
		
		return new POSRemoteKeyInjectionResponse(fileContent);
	}


	public long getDelayMillis() {
		return delayMillis;
	}
	
	/**
	 * Changing this affects every later call; setting 0 lets tests run without waiting.
	 */
	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}
	
	/**
	 * Blocks the current thread. An interrupt is caught and ends the wait early, and the caller
	 * goes on to produce its reply.
	 */
	private void sleep() {
		if (delayMillis > 0) {
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException ignore) {}
		}
	}
	
	/**
	 * Builds the mock history before the pause, then reports it to the UI listener.
	 */
	@Override
    public void getTransactionHistory(POSTransactionHistoryRequest request) {
        POSTransactionHistoryResponse transactionHistory = mockTransactionsHistoryResponse(request);
        sleep();
        uiListener.transactionHistoryResponseReceived(transactionHistory);
    }

    /**
     * No pause. Each subscription builds a fresh list with new timestamps.
     */
    @Override
    public Observable<POSTransactionHistoryResponse> getTransactionHistoryRx(final POSTransactionHistoryRequest request) {
    	return Observable.fromCallable(new Callable<POSTransactionHistoryResponse>() {
    		@Override
    		public POSTransactionHistoryResponse call() throws Exception {
    			return mockTransactionsHistoryResponse(request);
    		}
    	});
    }

    /**
     * Only the device transaction ID comes from the request. The list holds six PREAUTH entries,
     * one per status, in a fixed order from PREAUTHORIZATION_COMPLETED to REVERSED, all with
     * SUCCESS.
     */
    private POSTransactionHistoryResponse mockTransactionsHistoryResponse(POSTransactionHistoryRequest request) {
        POSTransactionHistoryResponse response = new POSTransactionHistoryResponse();
        response.setDeviceTransactionId(request.getDeviceTransactionId());
        List<POSTransaction> transactions = new ArrayList<>();
        
        transactions.add(mockPOSTransaction(request, "transactionId1", POSTransactionStatus.PREAUTHORIZATION_COMPLETED));
        transactions.add(mockPOSTransaction(request, "transactionId2", POSTransactionStatus.VOIDED));
        transactions.add(mockPOSTransaction(request, "transactionId3", POSTransactionStatus.PREAUTHORIZED));
        transactions.add(mockPOSTransaction(request, "transactionId4", POSTransactionStatus.ACCEPTED));
        transactions.add(mockPOSTransaction(request, "transactionId5", POSTransactionStatus.DECLINED));
        transactions.add(mockPOSTransaction(request, "transactionId6", POSTransactionStatus.REVERSED));
        
        response.setTransactions(transactions);
        response.setResponseCode(POSResponseCode.SUCCESS);
        
        return response;
    }

    /**
     * Each call returns a new POSTransaction with the same card, terminal and amount data. Only
     * the device ID label and the status vary, and every Date field is taken at call time.
     */
    private POSTransaction mockPOSTransaction(POSTransactionHistoryRequest request, final String deviceTransactionId, POSTransactionStatus status) {
        POSTransaction pos_transaction = new POSTransaction();

        pos_transaction.setTransactionType(TransactionType.PREAUTH);
        pos_transaction.setUserLogin("test+demo@mail.example");
        pos_transaction.setDeviceTransactionId(deviceTransactionId);
        pos_transaction.setHostTransactionId("1f9bd2ec-3f61-46a6-aed9-38eae0a48ce5");
        pos_transaction.setDescription("");
        pos_transaction.setPanMasked("425125xxxxxx4736");
        pos_transaction.setTerminalSerialNumber("915900195");
        pos_transaction.setTerminalTypeId(3);
        pos_transaction.setTransactionTime(new Date());
        pos_transaction.setAmount(1000L);
        pos_transaction.setStatus(status);
        pos_transaction.setAuthorizationMode(AuthorizationMode.ONLINE);
        pos_transaction.setApplicationLabel("test App");
        pos_transaction.setCardType("test");
        pos_transaction.setEntryMode(EntryMode.CONTACTLESS_ICC);
        pos_transaction.setDccStatus(DCCStatus.DCC_NOT_OFFERED);
        pos_transaction.setCardholderIdMethod(CardholderIdMethod.PIN);

        // Preauthorization details are attached whatever the status, with a current amount of 1000
        // and 100 in card currency.
        PreauthorizationInfo preauthorizationInfo = PreauthorizationInfo
                .builder()
                .completionTime(new Date())
                .currentAmount(1000L)
                .currentAmountInCardCurrency(100L)
                .lastIncrementalDate(new Date())
                .build();

        pos_transaction.setPreauthorizationInfo(preauthorizationInfo);
        // A void time is set on every entry, not only on the VOIDED one.
        pos_transaction.setVoidTime(new Date());
        pos_transaction.setCurrency(PossibleCurrencies.PLN);
        return pos_transaction;
    }
	


	/**
	 * Like the credential accessors, the device-info getters return null and their setters keep
	 * nothing.
	 */
	@Override
	public String getAppVer() {
		return null;
	}

	@Override
	public void setAppVer(String appVer) {
	}

	@Override
	public String getOperatingSystem() {
		return null;
	}

	@Override
	public void setOperatingSystem(String operatingSystem) {
	}

	@Override
	public String getExternalAppVersion() {
		return null;
	}

	@Override
	public void setExternalAppVersion(String externalAppVersion) {
	}

	@Override
	public String getBrand() {
		return null;
	}

	@Override
	public void setBrand(String brand) {
	}
	
	@Override
	public String getOperatingSystemVersion() {
		return null;
	}

	@Override
	public void setOperatingSystemVersion(String operatingSystemVersion) {
	}
	
	@Override
	public String getExternalAppName() {
		return null;
	}

	@Override
	public void setExternalAppName(String externalAppName) {
	}

}
