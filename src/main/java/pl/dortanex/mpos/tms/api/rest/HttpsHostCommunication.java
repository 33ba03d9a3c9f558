/*
 * Sends terminal requests to a payment host over HTTPS through a Retrofit REST interface, and
 * reports each result either to callbacks or as RxJava Observables. Construction builds an Apache
 * HTTP client with the given connection and socket timeouts and a TLS socket factory. It wraps
 * that client in a TmsApacheClient, which signs every request with credentials, and then builds
 * the Retrofit adapter on top of it. Every send or get method first stamps the request with the
 * API version and the device and application fields held here. Confirmation, authorization,
 * transaction, cancellation and DCC results go to the listener; parametrization and history
 * results go to the UI listener.
 */
package pl.dortanex.mpos.tms.api.rest;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationError;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationListener;
import pl.dortanex.mpos.mobile.payment.interfaces.UIHostCommunicationListener;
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
import pl.dortanex.mpos.tms.api.POSRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;
import pl.dortanex.mpos.tms.api.POSTransactionRequest;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;
import pl.dortanex.mpos.tms.api.TransactionType;
import pl.dortanex.mpos.tms.api.gson.TMSGsonFactory;
import pl.dortanex.mpos.tms.api.rest.log.HostCommunicationLogMode;
import pl.dortanex.mpos.tms.api.rest.log.RestLogLevelConverter;
import pl.dortanex.mpos.tms.api.rest.log.RestLogLevelConverterImpl;
import pl.dortanex.mpos.tms.api.rest.log.SimpleRestAdapterLoggerImpl;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * This implementation is based on set of Java objects, which are fully conforming with REST API specification. The class
 * uses retrofit library to handle comunication with REST API.
 */
public class HttpsHostCommunication implements FullHostCommunication {
    private static final Logger LOG = LoggerFactory.getLogger(HttpsHostCommunication.class);

    /**
     * Both timeouts are in milliseconds and are read only by buildRestAdapter, so changing these
     * fields alone has no effect until the adapter is rebuilt.
     */
    private int connectionTimeout = 10000;
    private int soTimeout = 15000;
    /**
     * Holds the username, password and token used for every request; buildRestAdapter replaces it
     * with a new instance, dropping any credentials set on the previous one.
     */
    private TmsApacheClient tmsClient;
    /**
     * system: operating system name e.g. Android
     */
    private String operatingSystem;
    /**
     * operatingSystemVersion: operating system version e.g. 4.1
     */
    private String operatingSystemVersion;
    /**
     * brand/model e.g. LG P768
     */
    private String brand;
    /**
     * externalApplicationVersion: version of the external application
     */
    private String externalAppVersion;
    /**
     * externalApplicationName: name of the external application
     */
    private String externalAppName;
    /**
     * applicationVersion: version of the acquiring application
     */
    private String appVer;
    /**
     * Dereferenced without a null check by the callback-style send methods and by
     * sendErrorResponse, so it must be set before any of them is called.
     */
    private HostCommunicationListener listener;
    /**
     * uiListener for UI purposes (receiving parametrization)
     */
    private UIHostCommunicationListener uiListener;
    /**
     * Retrofit proxy that performs the actual HTTP calls; it is recreated together with tmsClient
     * on every buildRestAdapter call.
     */
    private HostCommunicationRestAPI restAPI;
    private RestAdapter restAdapter;

    private final RestLogLevelConverter restLogLevelConverter = new RestLogLevelConverterImpl();
    private String apiEndpointAddress;
    private KeyStore keyStore;
    /**
     * Selects both the Retrofit logger and its log level in buildRestAdapter.
     */
    private HostCommunicationLogMode hostCommunicationLogMode;

    @Override
    public String getOperatingSystem() {
        return operatingSystem;
    }

    @Override
    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    @Override
    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    @Override
    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public String getExternalAppVersion() {
        return externalAppVersion;
    }

    @Override
    public void setExternalAppVersion(String externalAppVersion) {
        this.externalAppVersion = externalAppVersion;
    }

    @Override
    public String getExternalAppName() {
        return externalAppName;
    }

    @Override
    public void setExternalAppName(String externalAppName) {
        this.externalAppName = externalAppName;
    }

    @Override
    public String getAppVer() {
        return appVer;
    }

    @Override
    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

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
     * The adapter is built here, so the endpoint, trust store and log mode are fixed once
     * construction ends; device and application fields can still be set later because
     * initializeRequest reads them on each call.
     */
    public HttpsHostCommunication(String apiEndpointAddress, KeyStore keyStore, HostCommunicationLogMode logMode) throws Exception {
        this.apiEndpointAddress = apiEndpointAddress;
        this.keyStore = keyStore;
        this.hostCommunicationLogMode = logMode;
        buildRestAdapter();
    }

    /**
     * Uses no trust store of its own (null) and the DEFAULT log mode.
     */
    public HttpsHostCommunication(String apiEndpointAddress) throws Exception {
        this(apiEndpointAddress, null);
    }

    public HttpsHostCommunication(String apiEndpointAddress, KeyStore keyStore) throws Exception {
        this(apiEndpointAddress, keyStore, HostCommunicationLogMode.DEFAULT);
    }

    /**
     * Because this(...) runs first, the first build uses the field defaults of 10000 and 15000 ms;
     * only the second build sees the given values.
     */
    public HttpsHostCommunication(String apiEndpointAddress, int connectionTimeout, int soTimeout) throws Exception {
        this(apiEndpointAddress);
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
        // rebuild so the given timeouts are applied to the HTTP client
        buildRestAdapter();
    }

    /**
     * Writes HTTP/1.1 and UTF-8 into the caller's params, then registers plain http on port 80 and
     * https on port 443 through MySSLSocketFactory with strict hostname checking. Any failure
     * surfaces as an IllegalStateException, so callers never receive null.
     */
    public DefaultHttpClient getSecuredHttpClient(HttpParams params) {
        DefaultHttpClient defaultHttpClient = null;

        try {
            SSLSocketFactory sf = new MySSLSocketFactory(keyStore);

            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe connection manager lets one client serve calls from several threads,
            // such as the Rx calls that run on the io scheduler.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

             defaultHttpClient = new DefaultHttpClient(ccm, params);


        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot build secured HTTP client", e);
        }

        return defaultHttpClient;
    }

    /**
     * Order matters: the timeouts go into params before the HTTP client is built from them, the
     * client is wrapped in a fresh TmsApacheClient, and only then is the Retrofit adapter built
     * and the REST proxy created from it. The return value is also stored in restAPI.
     */
    private HostCommunicationRestAPI buildRestAdapter() throws Exception {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);

        DefaultHttpClient defaultHttpClient = null;
        try {
            defaultHttpClient = getSecuredHttpClient(params);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        tmsClient = new TmsApacheClient(defaultHttpClient);

        final SimpleRestAdapterLoggerImpl restLogger = new SimpleRestAdapterLoggerImpl(hostCommunicationLogMode);

        // The logger and its level both come from the same log mode, so one setting controls what
        // Retrofit writes.
        final RestAdapter.LogLevel logLevel = restLogLevelConverter.getLogLevel(hostCommunicationLogMode);
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpointAddress)
                .setClient(tmsClient)
                .setConverter(new GsonConverter(TMSGsonFactory.newGson()))
                .setLog(restLogger)
                .setLogLevel(logLevel)
                .build();
        restAPI = restAdapter.create(HostCommunicationRestAPI.class);

        return restAPI;
    }

    /**
     * Wraps the exception in a HostCommunicationError and passes it, together with the request
     * that failed, to the listener.
     */
    private void sendErrorResponse(POSRequest request, Exception exc) {
        getListener().errorReceived(request, new HostCommunicationError(exc));
    }

    /**
     * Every outgoing request passes through here, so the fields set through the setters must be
     * assigned before a send; an unset field is sent as null. The API version is always 4.
     */
    private void initializeRequest(POSRequest request) {
        request.setApiVersion(4);
        request.setApplicationVersion(appVer);
        request.setExternalApplicationName(externalAppName);
        request.setExternalApplicationVersion(externalAppVersion);
        request.setOs(operatingSystem);
        request.setOsVersion(operatingSystemVersion);
        request.setBrand(brand);

    }

    /**
     * Runs synchronously on the caller's thread, and the listener is called on that same thread.
     * Only RetrofitError is turned into an error callback; other runtime exceptions propagate to
     * the caller.
     */
    @Override
    public void sendConfirmationRequest(POSConfirmationRequest request) {
        initializeRequest(request);
        try {
            final POSConfirmationResponse posConfirmationResponse = restAPI.confirm(request);
            getListener().confirmationResponseReceived(posConfirmationResponse);
        } catch (RetrofitError e) {
            sendErrorResponse(request, e);
        }
    }

    /**
     * The transaction type is passed to the REST call alongside the request body. Both the
     * response and any error are logged at info level before the listener is told.
     */
    @Override
    public void sendAuthorizationRequest(TransactionType type, POSAuthorizationRequest request) {
        initializeRequest(request);
        try {
            final POSAuthorizationResponse posAuthorizationResponse = restAPI.authorize(type, request);
            LOG.info("sendAuthorizationRequest: response=" + posAuthorizationResponse);
            getListener().authorizationResponseReceived(posAuthorizationResponse);
        } catch (RetrofitError e) {
            LOG.info("sendAuthorizationRequest: exc=" + e);
            sendErrorResponse(request, e);
        }
    }

    /**
     * Makes the same REST call as sendAuthorizationRequest, but the result is typed as a
     * transaction response and reported through transactionResponseReceived.
     */
    @Override
    public void sendTransactionRequest(TransactionType type, POSTransactionRequest request) {
        initializeRequest(request);
        try {
            final POSTransactionResponse posTransactionResponse = restAPI.authorize(type, request);
            LOG.info("sendTransactionRequest: response=" + posTransactionResponse);
            getListener().transactionResponseReceived(posTransactionResponse);
        } catch (RetrofitError e) {
            LOG.info("sendTransactionRequest: exc=" + e);
            sendErrorResponse(request, e);
        }
    }

    /**
     * A successful cancellation is reported through the listener's reversal callback.
     */
    @Override
    public void sendCancellationRequest(POSCancellationRequest request) {
        initializeRequest(request);
        try {
            final POSCancellationResponse posCancellationResponse = restAPI.reversal(request);
            getListener().reversalResponseReceived(posCancellationResponse);
        } catch (RetrofitError e) {
            sendErrorResponse(request, e);
        }
    }

    @Override
    public void sendDccOfferRequest(POSDCCOfferRequest request) {
        initializeRequest(request);
        try {
            final POSDCCOfferResponse posDCCOfferResponse = restAPI.dccOffer(request);
            LOG.info("sendDccOfferRequest: response=" + posDCCOfferResponse);
            getListener().dccResponseReceived(posDCCOfferResponse);
        } catch (RetrofitError e) {
            LOG.info("sendDccOfferRequest: exc=" + e);
            sendErrorResponse(request, e);
        }
    }

    /**
     * Subscribing to the returned Observable is what triggers the call; no scheduler is applied
     * here, so the caller chooses the thread.
     */
    @Override
    public Observable<POSReceiptResponse> sendReceiptRequestRx(POSReceiptRequest request) {
        initializeRequest(request);
        return restAPI.sendReceiptRx(request);
    }

    /**
     * The result goes to the UI listener rather than the listener, and any Exception is caught
     * here, not only RetrofitError.
     */
    @Override
    public void getParametrization(POSParametrizationRequest request) {
        initializeRequest(request);
        try {
            final POSParametrizationResponse posParametrizationResponse = restAPI.parametrization(request);
            getUiListener().parametrizationReceived(posParametrizationResponse);
        } catch (Exception e) {
            getUiListener().errorReceived(e);
        }
    }

    /**
     * As with the receipt call, the thread is left to the subscriber.
     */
    @Override
    public Observable<POSParametrizationResponse> getParametrizationRx(POSParametrizationRequest request) {
        initializeRequest(request);
        return restAPI.parametrizationRx(request);
    }

    /**
     * Synchronous; only a RetrofitError is passed to the UI listener's errorReceived.
     */
    @Override
    public void getTransactionHistory(POSTransactionHistoryRequest request) {
        initializeRequest(request);
        try {
            final POSTransactionHistoryResponse posTransactionHistoryResponse = restAPI.history(request);
            getUiListener().transactionHistoryResponseReceived(posTransactionHistoryResponse);
        } catch (RetrofitError e) {
            getUiListener().errorReceived(e);
        }

    }

    @Override
    public Observable<POSTransactionHistoryResponse> getTransactionHistoryRx(POSTransactionHistoryRequest request) {
        initializeRequest(request);
        // subscribeOn moves the network call onto RxJava's io thread pool, so subscribing from the
        // UI thread does not block it.
        return restAPI.historyRx(request).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the response directly instead of through a callback. On a RetrofitError the error
     * also goes to the listener and the method returns null, so callers must handle null.
     */
    @Override
    public POSRemoteKeyInjectionResponse sendRemoteKeyInjectionRequest(POSRemoteKeyInjectionRequest request) {
        initializeRequest(request);
        try {
            final POSRemoteKeyInjectionResponse response = restAPI.remoteKeyInjection(request);
            LOG.debug("RKI response received: {}", response.toString());
            return response;
        } catch (RetrofitError e) {
            sendErrorResponse(request, e);
        }
        return null;
    }

    /**
     * The credential accessors delegate to tmsClient, which reads them each time a request is
     * built; a non-empty token takes precedence over the username and password.
     */
    @Override
    public String getUsername() {
        return tmsClient.getUsername();
    }

    @Override
    public void setUsername(String username) {
        tmsClient.setUsername(username);
    }

    @Override
    public String getPassword() {
        return tmsClient.getPassword();
    }

    @Override
    public void setToken(String token) {
        tmsClient.setToken(token);
    }

    @Override
    public String getToken() {
        return tmsClient.getToken();
    }

    @Override
    public void setPassword(String password) {
        tmsClient.setPassword(password);
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
