/*
 * Builds CardEaseXML requests for sales, refunds, offline sales, confirmations, voids, voice
 * referrals and connection tests, sends them through a Client, and turns responses or exceptions
 * into result objects. Each request starts with populateCommonFields, which needs properties to be
 * set; the no-argument constructor leaves it null. Each request then goes through
 * applyExtendedProperties, so the mpos flags are added after any caller-supplied list. Most send
 * paths serialise with toXmlString and go through submitRequest to sendToServer. sendToServer maps
 * result codes to a processing state and, on a communication failure that asks for a void, stores
 * a recovery record in OfflineStorage. The build...Xml methods return XML without sending it.
 */
package com.tellalix.cardeasemobile;

import android.util.Log;

import com.tellalix.AmountType;
import com.tellalix.AmountUnit;
import com.tellalix.CardEaseXMLCommunicationException;
import com.tellalix.CardEaseXMLRequestException;
import com.tellalix.CardEaseXMLResponseException;
import com.tellalix.Client;
import com.tellalix.ICCTag;
import com.tellalix.RecoveryAction;
import com.tellalix.Request;
import com.tellalix.RequestType;
import com.tellalix.Response;
import com.tellalix.ResultCode;
import com.tellalix.VoiceReferralResult;
import com.tellalix.VoidReason;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class TransactionRequester {

    /**
     * Dereferenced without a null check by populateCommonFields, submitRequest and most builders,
     * so it must be set before any request is built. Only addMposProperties and parts of
     * sendToServer test it for null.
     */
    public CardEaseMobileProperties properties;

    public TransactionRequester() {
    }

    public TransactionRequester(CardEaseMobileProperties properties) {
        this.properties = properties;
    }

    /**
     * Adds "mpos" ("true" or "false") and, for a mobile POS, "mpos-cardreader-type" = "separate".
     * Nothing is added if any existing property is already named "mpos" (case-insensitive), so a
     * second call is a no-op. A null request or null properties returns the request unchanged.
     */
    public static Request addMposProperties(Request request, CardEaseMobileProperties properties)
    {
        if(request == null || properties == null)
            return request;

        boolean contains = false;
        for (com.tellalix.ExtendedProperty prop : request.getExtendedProperties())
        {
            if (prop != null && prop.getName().equalsIgnoreCase("mpos"))
            {
                contains = true;
                break;
            }
        }

        if(!contains)
        {
            request.addExtendedProperty(new com.tellalix.ExtendedProperty("mpos", properties.isMobilePos() ? "true" : "false"));
            if(properties.isMobilePos())
                request.addExtendedProperty(new com.tellalix.ExtendedProperty("mpos-cardreader-type", "separate"));
        }

        return request;
    }

    /**
     * A non-empty list replaces the request's extended properties as a whole, which is why the
     * mpos flags are added afterwards rather than before. A null or empty list keeps whatever the
     * request already holds.
     */
    public static Request applyExtendedProperties(Request request, CardEaseMobileProperties properties, List<com.tellalix.ExtendedProperty> extendedProperties) {
        if (extendedProperties != null && extendedProperties.size() > 0) {
            request.setExtendedProperties(extendedProperties);
        }

        return addMposProperties(request, properties);
    }

    /**
     * Any value other than Unknown or Estimate maps to Actual. A null argument throws when the
     * switch evaluates it.
     */
    public final AmountType toAmountType(CardEaseMobileAmountTypeEnum amountType) {
        switch (amountType) {
            case Unknown:
                return AmountType.Unknown;
            case Estimate:
                return AmountType.Estimate;
            case Actual:
                return AmountType.Actual;
            default:
                return AmountType.Actual;
        }
    }

    /**
     * Returns null instead of a request when the track marks an ATM-only card; buildSaleXml turns
     * that null into an empty string. Otherwise common fields, amount, tip, entry details,
     * currency, reference, ICC tags, extended properties and track2 are filled in that order.
     */
    public Request buildSaleRequest(RequestType requestType, final String amount, CardEaseMobileAmountTypeEnum amountType, String tip, String userReference,
                                       final String track2, final String track, final String authCode, PinPad.InterfaceType interfaceType,
                                       final List<ICCTag> iccTags, final List<com.tellalix.ExtendedProperty> extendedProperties,
                                       boolean hasIccFailed) {

        boolean validTransaction = true;

        Request r = new Request();

        populateCommonFields(r);

        // Checks the seventh character after '='. For example, with '=' at index 16 the character
        // at index 23 is tested, and '3' or '4' there stops the request from being built. A track
        // with no '=' or with fewer than seven characters after it is not checked.
        if (track != null && track.length() > 0) {
            int pos = track.indexOf("=");
            if (pos > -1) {
                pos += 7;
                if (pos < track.length()) {
                    char ident = track.charAt(pos);
                    if (ident == '3' || ident == '4') {
                        // ATM only cards
                        validTransaction = false;
                    }
                }
            }
        }

        if (validTransaction) {
            r.setRequestType(requestType);

            // Auth waits for a separate confirmation and Refund confirms itself. Offline stamps
            // the current local time as a 14-digit yyyyMMddHHmmss value and auto-confirms unless
            // end-of-day tipping is on. Any other request type leaves auto-confirm unset.
            switch (requestType) {
                case Auth:
                    r.setAutoConfirm(false);
                    break;
                case Refund:
                    r.setAutoConfirm(true);
                    break;
                case Offline:
                    r.setOfflineDateTimeFormat("yyyyMMddHHmmss");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    String sDateToTransaction = sdf.format(new Date());
                    r.setOfflineDateTime(sDateToTransaction);

                    if (TippingSettings.INSTANCE.isTipEndOfDay())
                        r.setAutoConfirm(false);
                    else
                        r.setAutoConfirm(true);
                    break;
            }

            r.setAmount(amount);
            r.setAmountType(toAmountType(amountType));
            // Amounts are in minor units; for example, "1050" is 10.50 in a two-decimal currency.
            r.setAmountUnit(AmountUnit.Minor);
            r.setICCFallback(hasIccFailed);

            if (tip != null) {
                r.setAmountTip(tip);
            }

            if (authCode != null && authCode.length() > 0) {
                r.setAuthCode(authCode);
            }

            // Contactless EMV is flagged with ICC type "EMV" and contactless magstripe with "MSD".
            // Other interface types set neither the contactless flag nor an ICC type.
            if (interfaceType == PinPad.InterfaceType.ContactlessEMV || interfaceType == PinPad.InterfaceType.ContactlessMag) {
                r.setContactless(true);
                if (interfaceType == PinPad.InterfaceType.ContactlessEMV)
                    r.setICCType("EMV");
                else if (interfaceType == PinPad.InterfaceType.ContactlessMag)
                    r.setICCType("MSD");
            }

            if (properties.getCurrency() != null) {
                r.setCurrencyCode(properties.getCurrency().getNumericCode());
            }
            if (userReference != null && !(userReference.length() <= 0)) {
                r.setUserReference(userReference);
            }

            if (iccTags != null && iccTags.size() > 0) {
                r.setICCTags(iccTags);
            }
            // Extended properties, including the mpos flags, are applied after the ICC tags and
            // before track2.
            r = applyExtendedProperties(r, properties, extendedProperties);

            if (track2 != null && track2.length() > 0) {
                r.setTrack2(track2);
            }

        } else {
            TransactionResult2 result = new AuthorisationResult();
            result.setStatus(ProcessingState.voided);
            result.addError(CardEaseMobileErrorCode.TransactionErrorCode.AtmCashOnlyCard);
            r = null;
        }

        return r;
    }

    /**
     * A Void action or a recoverable-looking message gives CommunicationFailed. Otherwise None
     * gives ConnectionFailed, and any other action gives None. For example, a message "request
     * failed" with None gives CommunicationFailed because it contains "request", while "bad data"
     * gives ConnectionFailed. A null message counts as not recoverable.
     */
    public final DeferredAuthorizationReason toDeferredAuthorizationReason(Exception e, RecoveryAction recoveryAction) {
        if (recoveryAction == RecoveryAction.Void || this.isRecoverableError(e.getMessage())) {
            return DeferredAuthorizationReason.CommunicationFailed;
        } else if (recoveryAction == RecoveryAction.None) {
            return DeferredAuthorizationReason.ConnectionFailed;
        }

        return DeferredAuthorizationReason.None;
    }

    /**
     * Sends a Test request directly to the live or test gateway chosen by isLiveMode, not to
     * properties.getServerUrl, with a 45-second timeout given in milliseconds. Each client
     * exception adds one error and returns early. TestOK approves the result; otherwise each
     * server error is mapped, or TestCheckError is added when there are none, and the result is
     * voided.
     */
    public TransactionResult2 testConnection() {
        Request r = new Request();
        populateCommonFields(r);
        r.setRequestType(RequestType.Test);


        r = applyExtendedProperties(r, properties, null);

        AuthorisationResult result = new AuthorisationResult();

        Client client = new Client();
        client.setRequest(r);

        try {
            String server;
            if (properties.isLiveMode()) {
                server = "https://live.gateway.example/generic.cex";
            } else {
                server = "https://test.gateway.example/generic.cex";
            }
            client.addServerURL(server, 45 * 1000);
            client.processRequest();

        } catch (CardEaseXMLCommunicationException e) {
            result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerCommunicationError);
            return result;
        } catch (CardEaseXMLRequestException e) {
            result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerRequestError);
            return result;
        } catch (CardEaseXMLResponseException e) {
            result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerResponseError);

            return result;
        }

        // A call that threw nothing can still leave no response, which is reported as
        // NoResponseFromServer.
        Response response = client.getResponse();

        if (response == null) {
            result.addError(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
            return result;
        }

        List<com.tellalix.Error> errors = response.getErrors();

        result.populate(response, null);

        if (response.getResultCode() == ResultCode.TestOK) {
            result.setStatus(ProcessingState.approved);
        } else {
            if(errors.size() > 0) {
                for (com.tellalix.Error err : errors) {
                    result.addError(CardEaseMobile.toTransactionErrorCode(err.getCode()));
                }
            }
            else {
                result.addError(CardEaseMobileErrorCode.TransactionErrorCode.TestCheckError);
            }

            result.setStatus(ProcessingState.voided);
        }

        return result;
    }

    /**
     * Replays a stored record by passing its status text as the XML, its token as the server URL
     * and its attempts as the timeout in seconds.
     */
    public TransactionResult2 processOfflineRecord(OfflineTransactionRecord record) {
        return this.sendToServer(record.getStatusText(), record.getToken(), record.getAttempts());
    }

    public TransactionResult2 sendVoiceReferral(AuthorisationResult authorisationResult, VoiceReferralResult voiceReferralResult, List<com.tellalix.ExtendedProperty> extendedProperties) {
        String xml = buildVoiceReferralXml(authorisationResult, voiceReferralResult, extendedProperties);
        return this.submitRequest(xml);
    }

    /**
     * With autoconfirm set and end-of-day tipping supported, sends PartialConfirm. Otherwise it
     * sends Conf, which forbids multiple confirmations except for refunds.
     */
    public TransactionResult2 confirmTransaction(AuthorisationResult authorisationResult, List<ICCTag> iccTags, List<com.tellalix.ExtendedProperty> extendedProperties, String track2, boolean autoconfirm, TransactionTypeEnum trnType) {
        Request r = new Request();
        populateCommonFields(r);

        if (autoconfirm && properties.isEndOfDayTippingSupported()) {
            r.setRequestType(RequestType.PartialConfirm);
        } else {
            r.setRequestType(RequestType.Conf);
            if (trnType != TransactionTypeEnum.REFUND)
                r.setConfirmAllowMultiple(false);
        }

        r.setCardEaseReference(authorisationResult.getCardEaseReference());

        if (iccTags != null && iccTags.size() > 0) {
            r.setICCTags(iccTags);
        }

        r = applyExtendedProperties(r, properties, extendedProperties);

        if (track2 != null && track2.length() > 0) {
            r.setTrack2(track2);
        }

        return this.submitRequest(toXmlString(r));
    }

    /**
     * Confirms an earlier authorisation with a final base amount and tip, both in minor units (for
     * example base "1000" and tip "150"). Multiple confirmations are not allowed.
     */
    public TransactionResult2 confirmWithTip(String aceReference, String baseAmount, String tipAmount, String userReference) {
        Request r = new Request();
        populateCommonFields(r);
        r.setRequestType(RequestType.Conf);
        r.setAmount(baseAmount);
        r.setAmountTip(tipAmount);
        r.setAmountUnit(AmountUnit.Minor);
        r.setConfirmAllowMultiple(false);
        r.setCardEaseReference(aceReference);

        if (userReference != null) {
            r.setUserReference(userReference);
        }

        r = applyExtendedProperties(r, properties, null);

        return this.submitRequest(toXmlString(r));
    }

    /**
     * SALE maps to Auth and every other transaction type to Refund.
     */
    public AuthorisationResult authorize(AuthorisationRequest authRequest) {

        RequestType type = authRequest.getTransactionType() == TransactionTypeEnum.SALE ? RequestType.Auth : RequestType.Refund;
        Request request = buildSaleRequest(type, authRequest.getAmount(), authRequest.getAmountType(), authRequest.getTip(), authRequest.getUserReference(), authRequest.getTrack2(),
                authRequest.getTrack(), authRequest.getAuthCode(), authRequest.getInterfaceType(), authRequest.getIccTags(),
                authRequest.getExtendedProperties(),
                authRequest.hasIccFailed());
        return this.submitRequest(toXmlString(request));
    }

    /**
     * Uses the server URL and the timeout in seconds from properties.
     */
    public AuthorisationResult submitRequest(String xml) {
        return this.sendToServer(xml, properties.getServerUrl(), properties.getServerTimeout());
    }

    /**
     * An offline sale passes no track2, track or auth code, so the ATM-only check cannot fire and
     * buildSaleRequest always returns a request here.
     */
    public AuthorisationResult sendOffline(String amount, CardEaseMobileAmountTypeEnum amountTypeEnum, String tip, String userReference,
                                           PinPad.InterfaceType interfaceType, List<ICCTag> iccTags,
                                           List<com.tellalix.ExtendedProperty> extendedProperties, boolean hasEmvFall) {

        Request r = buildSaleRequest(RequestType.Offline, amount, amountTypeEnum, tip, userReference, null, null, null,
                interfaceType, iccTags, extendedProperties, hasEmvFall);
        String xml = this.toXmlString(r);

        return this.submitRequest(xml);
    }

    /**
     * Maps one request/response round trip to an AuthorisationResult. Null or empty XML yields
     * ServerRequestError without contacting the server. The timeout is given in seconds, raised to
     * at least 30 and then converted to milliseconds, so 20 becomes 30000 ms and 60 becomes 60000
     * ms.
     */
    public final AuthorisationResult sendToServer(String xml, String server, int timeout) {
        AuthorisationResult result = new AuthorisationResult();

        if (xml == null || xml.equals("")) {
            result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerRequestError);
        } else {
            Client client = new Client();
            if (timeout < 30) {
                Log.d("CardEaseXML", "Invalid timeout: %d seconds. Default to 30.");
                timeout = 30;
            }

            timeout *= 1000;
            try {
                client.addServerURL(server, timeout);
                client.processRequest(xml);

            } catch (CardEaseXMLCommunicationException e) {

                // The deferred reason comes from the exception's recovery action. When that action
                // is Void, the original XML is rewritten as a void against the exception's server
                // ID and stored as a pending private RecoveryVoid record, with the timeout
                // converted back to seconds; a storage failure is only logged. The result is
                // voided only when properties says offline processing is unsupported; otherwise
                // its status stays as created.
                result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerCommunicationError);
                result.setDeferredReason(this.toDeferredAuthorizationReason(e, e.recoveryAction));

                if (e.recoveryAction == RecoveryAction.Void) {
                    RecoveryRequest recovery = buildRecoveryRequest(e.serverID, xml);

                    OfflineTransactionRecord recoveryRecord = new OfflineTransactionRecord(TransactionUtils.formatIsoDate(new Date()), "0", "0", "", server, timeout / 1000, CEMInternalOfflineRequestType.RecoveryVoid, OfflineRequest.CEMOfflineRequestState.Pending, recovery.xml, OfflineTransactionRecord.AuthType.EMPTY, OfflineTransactionRecord.Scope.PRIVATE, recovery.cardEaseReference);

                    OfflineStorage storage = OfflineStorage.getInstance();

                    try {
                        storage.insertRecord(recoveryRecord);
                    } catch (StorageException e1) {
                        e1.printStackTrace();
                        Log.d("CardEaseXml", "Unable to write request");
                    }

                    if (properties != null && !properties.isOfflineProcessingSupported()) {
                        result.setStatus(ProcessingState.voided);
                    }
                }

                return result;

            } catch (CardEaseXMLRequestException e) {
                // Request and response exceptions are passed RecoveryAction.None, so their
                // deferred reason depends only on the message text.
                result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerRequestError);
                result.setDeferredReason(this.toDeferredAuthorizationReason(e, RecoveryAction.None));

                return result;
            } catch (CardEaseXMLResponseException e) {
                result.addError(CardEaseMobileErrorCode.TransactionErrorCode.ServerResponseError);
                result.setDeferredReason(this.toDeferredAuthorizationReason(e, RecoveryAction.None));

                return result;
            }

            Response r = client.getResponse();

            if (r == null) {
                result.addError(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
                return result;
            }

            List<com.tellalix.Error> errors = r.getErrors();


            // Any server error voids the result without populating it from the response.
            if (errors.size() > 0) {
                for (com.tellalix.Error err : errors) {
                    result.addError(CardEaseMobile.toTransactionErrorCode(err.getCode()));
                }

                result.setStatus(ProcessingState.voided);
            } else {
                // The response's currency data is preferred, then the configured currency; the
                // currency stays null when neither exists.
                Currency currency = null;

                if (r.getCurrencyData() != null) {
                    currency = new Currency(r.getCurrencyData().getNumericCode(),
                            r.getCurrencyData().getSymbol(),
                            r.getCurrencyData().getCharCode(),
                            r.getCurrencyData().getExponent());
                } else if (properties != null) {
                    currency = properties.getCurrency();
                }


                result.populate(r, currency);
                ResultCode resultCode = r.getResultCode();

                // VoiceReferralRequired becomes rejected. PartialApproval becomes
                // partiallyApproved only when properties is null or the pin pad name does not
                // match DeviceNameMatcher; for a matching device it falls through to voided. A
                // decline with a retryable provider error becomes serverUnavailable with deferred
                // reason ProcessingFailed.
                if (resultCode == ResultCode.Approved) {
                    result.setStatus(ProcessingState.approved);
                } else if (resultCode == ResultCode.VoiceReferralRequired) {
                    result.setStatus(ProcessingState.rejected);
                } else if (resultCode == ResultCode.PartialApproval && (properties == null || !DeviceNameMatcher.matches(properties.getPinPadName()))) {
                    result.setStatus(ProcessingState.partiallyApproved);
                } else if (resultCode == ResultCode.Declined && ErrorType.isRetryable(result.paymentProviderError)) {
                    //Declined with a retryable error
                    result.setStatus(ProcessingState.serverUnavailable);
                    result.setDeferredReason(DeferredAuthorizationReason.ProcessingFailed);
                } else {
                    result.setStatus(ProcessingState.voided);
                }
            }
        }

        return result;
    }

    /**
     * userReference must be non-null because its length is read; an empty reference is left out of
     * the request.
     */
    public AuthorisationResult refund(String aceReference, String amount, String userReference) {
        Request r = new Request();
        populateCommonFields(r);
        r.setRequestType(RequestType.Refund);
        r.setAmount(amount);
        r.setAmountUnit(AmountUnit.Minor);
        r.setCardEaseReference(aceReference);

        if (userReference.length() > 0) {
            r.setUserReference(userReference);
        }

        r = applyExtendedProperties(r, properties, null);

        String xml = toXmlString(r);

        return this.submitRequest(xml);
    }

    /**
     * Voids with reason TransactionFailure. ICC tags and track2 are added only when non-empty.
     */
    public AuthorisationResult voidTransaction(String aceReference, List<ICCTag> iccTags, List<com.tellalix.ExtendedProperty> extendedProperties, String track2) {
        Request r = new Request();
        populateCommonFields(r);

        r.setCardEaseReference(aceReference);

        r.setRequestType(RequestType.Void);
        r.setVoidReason(VoidReason.TransactionFailure);

        if (iccTags != null && iccTags.size() > 0) {
            r.setICCTags(iccTags);
        }

        r = applyExtendedProperties(r, properties, extendedProperties);

        if (track2 != null && track2.length() > 0) {
            r.setTrack2(track2);
        }

        return this.submitRequest(toXmlString(r));
    }

    /**
     * Result of buildRecoveryRequest. xml is the rewritten request, or null if rewriting failed.
     * cardEaseReference is the reference found in the original request, or null if it had none.
     */
    public class RecoveryRequest {
        public String xml;
        public String cardEaseReference;
    }

    /**
     * Parses the original request and sets its first CardEaseReference to recoveryAceReference,
     * keeping the old value. If there is none, it appends one under the first TransactionDetails
     * element. It then sets or appends MessageType "Void" and serialises the document. Any
     * exception is logged and leaves xml null.
     */
    public RecoveryRequest buildRecoveryRequest(String recoveryAceReference, String originalRequestString) {
        RecoveryRequest result = new RecoveryRequest();

        String value = null;
        try {
            // The declared encoding is used for the bytes only when the whole string matches this
            // pattern, because matches() anchors both ends. Otherwise the platform default charset
            // is used.
            Pattern pattern = Pattern.compile("<[?]xml version=\"1.0\" encoding=\"(.*?)\".*[?]>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(originalRequestString);

            ByteArrayInputStream stream = null;
            if (matcher.matches()) {
                stream = new ByteArrayInputStream(originalRequestString.getBytes(matcher.group(1)));
            } else {
                stream = new ByteArrayInputStream(originalRequestString.getBytes());
            }

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(stream);
            Node node = document.getElementsByTagName("TransactionDetails").item(0);
            NodeList nl = document.getElementsByTagName("CardEaseReference");

            if (nl != null && nl.getLength() > 0) {
                Node aceNode = nl.item(0);
                result.cardEaseReference = aceNode.getTextContent();
                aceNode.setTextContent(recoveryAceReference);
            } else {
                Element aceElement = document.createElement("CardEaseReference");
                Text aceText = document.createTextNode(recoveryAceReference);
                aceElement.appendChild(aceText);
                node.appendChild(aceElement);
            }

            nl = document.getElementsByTagName("MessageType");
            if (nl != null && nl.getLength() > 0) {
                Node typeNode = nl.item(0);
                typeNode.setTextContent("Void");
            } else {
                Element typeElement = document.createElement("MessageType");
                Text typeTxt = document.createTextNode("Void");
                typeElement.appendChild(typeTxt);
                node.appendChild(typeElement);
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            value = writer.getBuffer().toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CardEaseXML", "Failed to generate recovery request");
        }

        result.xml = value;
        return result;
    }

    /**
     * Adds common fields, ICC tags, extended properties and track2 to a request whose type is
     * already set, then serialises it. Unlike toXmlString, a serialisation failure propagates as
     * CardEaseXMLRequestException.
     */
    public final String buildRequestXml(Request r, final List<ICCTag> iccTags,
                                   final List<com.tellalix.ExtendedProperty> extendedProperties, String track2) throws CardEaseXMLRequestException {
        populateCommonFields(r);

        if (iccTags != null && iccTags.size() > 0) {
            r.setICCTags(iccTags);
        }

        r = applyExtendedProperties(r, properties, extendedProperties);

        if (track2 != null && track2.length() > 0) {
            r.setTrack2(track2);
        }

        Client client = new Client();
        client.setRequest(r);
        return client.getRequestAsString();
    }
    /**
     * Returns "" when serialisation fails, and sendToServer turns "" into ServerRequestError.
     */
    public final String toXmlString(Request r) {
        Client client = new Client();
        client.setRequest(r);
        try {
            return client.getRequestAsString();
        } catch (CardEaseXMLRequestException e) {
            return "";
        }
    }
    /**
     * Returns "" for an ATM-only card. Otherwise the built request passes through buildRequestXml,
     * which applies common fields and extras again before serialising.
     */
    public String buildSaleXml(RequestType requestType, final String amount, CardEaseMobileAmountTypeEnum amountType, String tip, String userReference,
                                  final String track2, final String track, final String authCode, boolean hasEmvFall,
                                  final List<ICCTag> iccTags, final List<com.tellalix.ExtendedProperty> extendedProperties, PinPad.InterfaceType interfaceType)
            throws CardEaseXMLRequestException {

        Request r = buildSaleRequest(requestType, amount, amountType, tip, userReference, track2, track, authCode, interfaceType, iccTags, extendedProperties, hasEmvFall);

        if (r == null) {
            return "";
        }

        return buildRequestXml(r, iccTags, extendedProperties, track2);
    }

    /**
     * Cash and cheque requests auto-confirm, never set ICC fallback and always carry the
     * configured currency, which must be non-null here. Other entry modes get no sub-type.
     */
    public String buildCashRequestXml(String amount, String userReference, EntryMode entryMode, TransactionTypeEnum type) throws CardEaseXMLRequestException {
        Request r = new Request();
        populateCommonFields(r);
        if (type == TransactionTypeEnum.REFUND)
            r.setRequestType(RequestType.Refund);
        else
            r.setRequestType(RequestType.Auth);
        if (entryMode == EntryMode.CASH)
            r.setSubType("Cash");
        else if (entryMode == EntryMode.CHEQUE)
            r.setSubType("Cheque");

        r.setICCFallback(false);
        r.setAutoConfirm(true);

        r.setAmount(amount);
        r.setAmountUnit(AmountUnit.Minor);

        r.setCurrencyCode(properties.getCurrency().getNumericCode());
        r.setUserReference(userReference);

        return buildRequestXml(r, null, null, null);
    }

    /**
     * getPinPadAddress must be non-null; an empty address leaves MachineReference unset.
     */
    public final void populateCommonFields(Request r) {
        r.setSoftwareName(CardEaseMobileProperties.getSoftwareName());
        r.setSoftwareVersion(CardEaseMobileProperties.getSoftwareVersionName());
        r.setTerminalID(properties.getCurrentTerminalId());
        r.setTransactionKey(properties.getCurrentTransactionKey());

        if (properties.getPinPadAddress().length() > 0) {
            r.setMachineReference(properties.getPinPadAddress());
        }

        r.setPointOfInteraction(properties.getPointOfInteraction());
    }

    /**
     * Uses the same auto-confirm rule as offline sales: off when end-of-day tipping is on, on
     * otherwise.
     */
    public String buildVoiceReferralXml(AuthorisationResult result, VoiceReferralResult voicePrompt, List<com.tellalix.ExtendedProperty> extendedProperties) {
        Request r = new Request();
        populateCommonFields(r);

        r.setRequestType(RequestType.VoiceReferralNotification);
        r.setVoiceReferralResult(voicePrompt);

        r.setAuthCode(result.getAuthCode());
        r.setCardEaseReference(result.getCardEaseReference());

        if (TippingSettings.INSTANCE.isTipEndOfDay()) {
            r.setAutoConfirm(false);
        } else {
            r.setAutoConfirm(true);
        }

        return toXmlString(applyExtendedProperties(r, properties, extendedProperties));
    }

    /**
     * Uses the same request-type rule as confirmTransaction; common fields are added later by
     * buildRequestXml.
     */
    public String buildConfirmXml(AuthorisationResult result, List<ICCTag> iccTags, List<com.tellalix.ExtendedProperty> extendedProperties,
                                    String track2, boolean autoconfirm, TransactionTypeEnum trnType)
            throws CardEaseXMLRequestException {
        Request r = new Request();

        if (autoconfirm && properties.isEndOfDayTippingSupported()) {
            r.setRequestType(RequestType.PartialConfirm);
        } else {
            r.setRequestType(RequestType.Conf);
            if (trnType != TransactionTypeEnum.REFUND)
                r.setConfirmAllowMultiple(false);
        }

        r.setCardEaseReference(result.getCardEaseReference());

        return buildRequestXml(r, iccTags, extendedProperties, track2);
    }

    /**
     * Common fields are added later by buildRequestXml.
     */
    public String buildVoidXml(String cardEaseReference, List<ICCTag> iccTags, List<com.tellalix.ExtendedProperty> extendedProperties, String track2)
            throws CardEaseXMLRequestException {
        Request r = new Request();
        r.setRequestType(RequestType.Void);
        r.setVoidReason(VoidReason.TransactionFailure);

        r.setCardEaseReference(cardEaseReference);

        return buildRequestXml(r, iccTags, extendedProperties, track2);
    }

    /**
     * Case-sensitive substring test. "Read timeout" and "HTTP 500" are recoverable; "Timeout",
     * null and an empty message are not.
     */
    public final boolean isRecoverableError(String message) {
        if (message == null || message.length() == 0) {
            return false;
        }

        final String[] recoverables = {"timeout", "HTTP", "response", "request"};
        boolean result = false;

        for (int i = 0; i < recoverables.length; i++) {
            if (message.contains(recoverables[i])) {
                result = true;
                break;
            }
        }

        return result;
    }

}
