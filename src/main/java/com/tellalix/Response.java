package com.tellalix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The response returned by the XML interface for a given <see cref="Request"/> and <see cref="Credentials"/><br/>
 * <br/>
 * Note that a <b>null</b> or <b>-1</b> value indicates the related value was not returned in the response.<br/>
 */
@SuppressWarnings({ "SameParameterValue" })
public class Response implements Serializable {

    // Changing this value stops instances serialized under the old value from deserializing.
    private static final long serialVersionUID = 1L;

    /**
     * Gets the address response data.
     * @return the address response data
     */
    public String addressResponseData = null;

    /**
     * Gets the address result.
     * @return the address result
     */
    public VerificationResult addressResult = VerificationResult.Empty;

    /**
     * Gets the amount online approved.
     * @return the amount online approved
     */
    public String amountOnlineApproved = null;

    /**
     * Gets the acquirer response code.
     * @return the acquirer response code
     */
    public String acquirerResponseCode = null;

    /**
     * Gets the authentication code.
     * @return the authentication code
     */
    public String authCode = null;

    /**
     * Gets the authorisation entity.
     * @return the authorisation entity
     */
    public AuthorisationEntity authorisationEntity = AuthorisationEntity.Empty;

    /**
     * Gets the card ease reference.
     * @return the card ease reference
     */
    public String cardEaseReference = null;

    /**
     * Gets the card hash.
     * @return the card hash
     */
    public String cardHash = null;

    /**
     * Gets the card reference.
     * @return the card reference
     */
    public String cardReference = null;

    /**
     * Gets the card scheme.
     * @return the card scheme
     */
    public String cardScheme = null;

    /**
     * Gets the card scheme id passed back in response
     * @return
     */
    public String cardSchemeId = null;


    /**
     * Gets the CSC response data.
     * @return the CSC response data
     */
    public String cscResponseData = null;

    /**
     * Gets the CSC result.
     * @return the CSC result
     */
    public VerificationResult cscResult = VerificationResult.Empty;

    /**
     * Gets the CurrencyData for the currency exponent
     * @return the CurrencyData
     */
    public CurrencyData currencyData = null;

    /**
     * Gets a value indicating whether this is duplicate.
     * @return <c>true</c> if duplicate; otherwise, <c>false</c>.
     */
    public boolean duplicate = false;

    /**
     * Gets the errors.
     * @return the errors
     */
    public List errors = new ArrayList();

    /**
     * Gets the expiry date.
     * @return the expiry date
     */
    public String expiryDate = null;

    /**
     * Gets the expiry date format.
     * @return the expiry date format
     */
    public String expiryDateFormat = null;

    /**
     * Gets the extended properties.
     * @return the extended properties
     */
    public List extendedProperties = new ArrayList();

    /**
     * Gets the ICC certification authorities.
     * @return the ICC certification authorities
     */
    public List iccCertificationAuthorities = new ArrayList();

    /**
     * Gets a value indicating whether [ICC public key clear existing].
     * @return <c>true</c> if [ICC public key clear existing]; otherwise, <c>false</c>.
     */
    public boolean iccPublicKeyClearExisting = false;

    /**
     * Gets the content of the ICC public key.
     * @return the content of the ICC public key
     */
    public String iccPublicKeyContent = null;

    /**
     * Gets a value indicating whether [ICC public key replace existing].
     * @return <c>true</c> if [ICC public key replace existing]; otherwise, <c>false</c>.
     */
    public boolean iccPublicKeyReplaceExisting = false;

    /**
     * Gets the type of the ICC public key.
     * @return the type of the ICC public key
     */
    public String iccPublicKeyType = null;

    /**
     * Gets the ICC tags.
     * @return the ICC tags
     */
    public List iccTags = new ArrayList();

    /**
     * Gets the type of the ICC.
     * @return the type of the ICC
     */
    public String iccType = null;

    /**
     * Gets the issue number.
     * @return the issue number
     */
    public String issueNumber = null;

    /**
     * Gets the local date time.
     * @return the local date time
     */
    public String localDateTime = null;

    /**
     * Gets the local date time format.
     * @return the local date time format
     */
    public String localDateTimeFormat = null;

    /**
     * Gets the City based upon the Originating IP Address.
     * @return the City based upon the Originating IP Address.
     */
    public String originatingIPAddressCity = null;

    /**
     * Gets the Continent based upon the Originating IP Address.
     * @return the Continent based upon the Originating IP Address.
     */
    public String originatingIPAddressContinent = null;

    /**
     * Gets the Continent Alpha 2 code based upon the Originating IP Address.
     * @return the Continent Alpha 2 code based upon the Originating IP Address.
     */
    public String originatingIPAddressContinentAlpha2 = null;

    /**
     * Gets the Country based upon the Originating IP Address.
     * @return the Country based upon the Originating IP Address.
     */
    public String originatingIPAddressCountry = null;

    /**
     * Gets the Country Alpha 2 code based upon the Originating IP Address.
     * @return the Country Alpha 2 code based upon the Originating IP Address.
     */
    public String originatingIPAddressCountryAlpha2 = null;

    /**
     * Gets the Country numeric data based upon the Originating IP Address.
     * @return the Country numeric data based upon the Originating IP Address.
     */
    public String originatingIPAddressCountryCode = null;

    /**
     * True if the IP address is blacklisted.
     * @return the IsBlackListed data based upon the Originating IP Address.
     */
    public boolean originatingIPAddressIsBlackListed = false;

    /**
     * True if the IP address is considered to be a known proxy.
     * @return the IsKnownProxy data based upon the Originating IP Address.
     */
    public boolean originatingIPAddressIsKnownProxy = false;

    /**
     * Gets the Region based upon the Originating IP Address.
     * @return the Region based upon the Originating IP Address.
     */
    public String originatingIPAddressRegion = null;

    /**
     * Gets the Region code based upon the Originating IP Address.
     * @return the Region code based upon the Originating IP Address.
     */
    public String originatingIPAddressRegionCode = null;

    /**
     * Gets the Zip Code based upon the Originating IP Address.
     * @return the Zip Code based upon the Originating IP Address.
     */
    public String originatingIPAddressZipCode = null;

    /**
     * Gets the PAN.
     * @return the PAN
     */
    public String pan = null;

    /**
     * Gets the payment provider error code (if any).
     */
    public String paymentProviderErrorCode = null;

    /**
     * Gets the payment provider error description (if any).
     */
    public String paymentProviderErrorDescription = null;

    /**
     * Gets the result code.
     * @return the result code
     */
    public ResultCode resultCode = ResultCode.Empty;

    /**
     * Gets the start date.
     * @return the start date
     */
    public String startDate = null;

    /**
     * Gets the start date format.
     * @return the start date format
     */
    public String startDateFormat = null;

    /**
     * Gets the user reference.
     * @return the user reference
     */
    public String userReference = null;

    /**
     * Gets the UTC.
     * @return the UTC
     */
    public String utc = null;

    /**
     * Gets the UTC format.
     * @return the UTC format
     */
    public String utcFormat = null;

    /**
     * Gets the voice referral telephone number.
     * @return the voice referral telephone number
     */
    public String voiceReferralTelephoneNumber = null;

    /**
     * Gets the zip code response data.
     * @return the zip code response data
     */
    public String zipCodeResponseData = null;

    /**
     * Gets the zip code result.
     * @return the zip code result
     */
    public VerificationResult zipCodeResult = VerificationResult.Empty;

    // Returns the named attribute's text, or null when the node has no such attribute. Attribute
    // names match case-sensitively, unlike the upper-cased element-name checks in the parse
    // methods.
    public static String getAttributeValue(Node node, String name) {
        NamedNodeMap attributes = node.getAttributes();

        // Nodes that are not elements, such as text nodes, return null from getAttributes, so this
        // check also covers them.
        if (attributes == null || attributes.getLength() == 0) {
            return null;
        }

        Node attribute = attributes.getNamedItem(name);

        if (attribute == null) {
            return null;
        }

        return attribute.getNodeValue();
    }

    // Returns the value of the first direct text child, or null when there is none. The value is
    // not trimmed, and text inside nested elements or CDATA sections is not looked at.
    public static String getTextValue(Node node) {
        NodeList children = node.getChildNodes();

        if (children == null || children.getLength() == 0)
            return null;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            // Only TEXT_NODE counts. A CDATA section is a separate node type and is skipped here.
            if (child.getNodeType() == Node.TEXT_NODE) {
                return child.getNodeValue();
            }
        }

        return null;
    }

    // Builds a PublicKey from the index, hash and hashalgorithm attributes and attaches it to the
    // given authority. Child element names are compared without regard to case.
    public static void parsePublicKey(Node node, CertificationAuthority certificationAuthority) {
        String index = getAttributeValue(node, "index");
        String hash = getAttributeValue(node, "hash");
        String hashAlgorithm = getAttributeValue(node, "hashalgorithm");
        PublicKey publicKey = new PublicKey(index, hash, hashAlgorithm);

        // The key is added before its children are read. The setters below change the same object,
        // so the authority's list sees the filled-in values.
        certificationAuthority.addPublicKey(publicKey);

        NodeList children = node.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Upper-casing makes <Modulus>, <MODULUS> and <modulus> all match. Text and comment
            // nodes come out as "#TEXT" and the like, which match no branch.
            String name = child.getNodeName().toUpperCase();

            if (name.equals("ALGORITHM")) {
                publicKey.setAlgorithm(getTextValue(child));
            } else if (name.equals("MODULUS")) {
                publicKey.setModulus(getTextValue(child));
            } else if (name.equals("EXPONENT")) {
                publicKey.setExponent(getTextValue(child));
            } else if (name.equals("VALIDFROM")) {
                publicKey.setValidFromDate(getTextValue(child));
                // The format attribute is stored as given, or null when absent. It is never used
                // to parse the date.
                publicKey.setValidFromDateFormat(getAttributeValue(child, "format"));
            } else if (name.equals("VALIDTO")) {
                publicKey.setValidToDate(getTextValue(child));
                publicKey.setValidToDateFormat(getAttributeValue(child, "format"));
            }
        }
    }

    // Fills the address, zip and CSC results from the first AdditionalVerification element. If the
    // element or its children are missing, the Empty defaults stay.
    public final void parseAdditionalVerification(Element root) {
        // getElementsByTagName searches every descendant in document order, and the tag name
        // matches case-sensitively.
        NodeList fields = root.getElementsByTagName("AdditionalVerification");

        if (fields == null || fields.getLength() == 0)
            return;

        // Only the first match is read. Later elements with the same name are ignored.
        Node field = fields.item(0);
        NodeList children = field.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName().toUpperCase();

            if (name.equals("ADDRESS")) {
                // The raw attribute is kept apart from the parsed result. It stays null when the
                // attribute is absent.
                addressResult = VerificationResult.parse(getTextValue(child));
                addressResponseData = getAttributeValue(child, "raw");
            } else if (name.equals("ZIP")) {
                zipCodeResult = VerificationResult.parse(getTextValue(child));
                zipCodeResponseData = getAttributeValue(child, "raw");
            } else if (name.equals("CSC")) {
                cscResult = VerificationResult.parse(getTextValue(child));
                cscResponseData = getAttributeValue(child, "raw");
            }
        }
    }

    // Fills the card fields from the first CardDetails element. Fields whose child element is
    // absent keep their current values.
    public final void parseCardDetails(Element root) {
        NodeList fields = root.getElementsByTagName("CardDetails");

        if (fields == null || fields.getLength() == 0)
            return;

        Node field = fields.item(0);
        NodeList children = field.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName().toUpperCase();

            if (name.equals("CARDREFERENCE")) {
                cardReference = getTextValue(child);
            } else if (name.equals("CARDHASH")) {
                cardHash = getTextValue(child);
            } else if (name.equals("PAN")) {
                pan = getTextValue(child);
            } else if (name.equals("EXPIRYDATE")) {
                expiryDateFormat = getAttributeValue(child, "format");
                expiryDate = getTextValue(child);
            } else if (name.equals("STARTDATE")) {
                startDateFormat = getAttributeValue(child, "format");
                startDate = getTextValue(child);
            } else if (name.equals("ISSUENUMBER")) {
                issueNumber = getTextValue(child);
            } else if (name.equals("CARDSCHEME")) {
                NodeList cardSchemeChildren = child.getChildNodes();

                // A CardScheme with no child nodes is skipped entirely, so its id attribute is not
                // read either.
                if (cardSchemeChildren == null || cardSchemeChildren.getLength() == 0)
                    continue;

                String id = getAttributeValue(child, "id");
                // An absent or empty id leaves any earlier cardSchemeId unchanged.
                if (id != null && !id.isEmpty())
                {
                    cardSchemeId = id;
                }

                // If several Description children exist, the last one wins.
                for (int j = 0; j < cardSchemeChildren.getLength(); j++) {
                    Node cardSchemeChild = cardSchemeChildren.item(j);
                    String nodeName = cardSchemeChild.getNodeName().toUpperCase();

                    if (nodeName.equals("DESCRIPTION")) {
                        cardScheme = getTextValue(cardSchemeChild);
                    }
                }
            } else if (name.equals("ICC")) {
                // ICC tags are appended to iccTags, and iccType is overwritten.
                parseICCTags(child);
            }
        }
    }

    // Builds an authority from the description and rid attributes, appends it, then adds one
    // PublicKey per PublicKey child.
    public final void parseCertificationAuthority(Node node) {
        String description = getAttributeValue(node, "description");
        String rid = getAttributeValue(node, "rid");
        CertificationAuthority certificationAuthority = new CertificationAuthority(description, rid);

        // The authority is appended before its keys are parsed. An authority with no PublicKey
        // children still appears, with no keys.
        iccCertificationAuthorities.add(certificationAuthority);

        NodeList children = node.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName().toUpperCase();

            if (name.equals("PUBLICKEY")) {
                parsePublicKey(child, certificationAuthority);
            }
        }
    }

    /**
     * Gets the acquirer response code.
     * @return the acquirer response code
     */
    public String getAcquirerResponseCode() {
        return acquirerResponseCode;
    }

    /**
     * Gets the address response data.
     * @return the address response data
     */
    public String getAddressResponseData() {
        return addressResponseData;
    }

    /**
     * Gets the address result.
     * @return the address result
     */
    public VerificationResult getAddressResult() {
        return addressResult;
    }

    /**
     * Gets the amount online approved.
     * @return the amount online approved
     */
    public String getAmountOnlineApproved() {
        return amountOnlineApproved;
    }

    /**
     * Gets the authentication code.
     * @return the authentication code
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Gets the authorisation entity.
     * @return the authorisation entity
     */
    public AuthorisationEntity getAuthorisationEntity() {
        return authorisationEntity;
    }

    /**
     * Gets the CSC response data.
     * @return the CSC response data
     */
    public String getCSCResponseData() {
        return cscResponseData;
    }

    /**
     * Gets the CSC result.
     * @return the CSC result
     */
    public VerificationResult getCSCResult() {
        return cscResult;
    }

    /**
     * Gets the card ease reference.
     * @return the card ease reference
     */
    public String getCardEaseReference() {
        return cardEaseReference;
    }

    /**
     * Gets the card hash.
     * @return the card hash
     */
    public String getCardHash() {
        return cardHash;
    }

    /**
     * Gets the card reference.
     * @return the card reference
     */
    public String getCardReference() {
        return cardReference;
    }

    /**
     * Gets the card scheme.
     * @return the card scheme
     */
    public String getCardScheme() {
        return cardScheme;
    }

    /**
     * Gets the card scheme id
     * @return the card scheme id from the response
     */
    public String getCardSchemeId() {
        return cardSchemeId;
    }

    /**
     * Gets the CurrencyData for the currency exponent
     * @return the CurrencyData
     */
    public CurrencyData getCurrencyData() {
        return currencyData;
    }

    /**
     * Gets a value indicating whether this is duplicate.
     * @return <c>true</c> if duplicate; otherwise, <c>false</c>.
     */
    public boolean getDuplicate() {
        return duplicate;
    }

    /**
     * Gets the errors.
     * @return the errors
     */
    @SuppressWarnings("unchecked")
    public List<Error> getErrors() {
        // Returns the live list, not a copy. The unchecked cast holds only while this list
        // contains Error instances alone.
        return errors;
    }

    /**
     * Gets the expiry date.
     * @return the expiry date
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * Gets the expiry date format.
     * @return the expiry date format
     */
    public String getExpiryDateFormat() {
        return expiryDateFormat;
    }

    /**
     * Gets the extended properties.
     * @return the extended properties
     */
    @SuppressWarnings("unchecked")
    public List<ExtendedProperty> getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Gets the ICC certification authorities.
     * @return the ICC certification authorities
     */
    @SuppressWarnings("unchecked")
    public List<CertificationAuthority> getICCCertificationAuthorities() {
        return iccCertificationAuthorities;
    }

    /**
     * Gets a value indicating whether [ICC public key clear existing].
     * @return <c>true</c> if [ICC public key clear existing]; otherwise, <c>false</c>.
     */
    public boolean getICCPublicKeyClearExisting() {
        return iccPublicKeyClearExisting;
    }

    /**
     * Gets the content of the ICC public key.
     * @return the content of the ICC public key
     */
    public String getICCPublicKeyContent() {
        return iccPublicKeyContent;
    }

    /**
     * Gets a value indicating whether [ICC public key replace existing].
     * @return <c>true</c> if [ICC public key replace existing]; otherwise, <c>false</c>.
     */
    public boolean getICCPublicKeyReplaceExisting() {
        return iccPublicKeyReplaceExisting;
    }

    /**
     * Gets the type of the ICC public key.
     * @return the type of the ICC public key
     */
    public String getICCPublicKeyType() {
        return iccPublicKeyType;
    }

    /**
     * Gets the ICC tags.
     * @return the ICC tags
     */
    @SuppressWarnings("unchecked")
    public List<ICCTag> getICCTags() {
        return iccTags;
    }

    /**
     * Gets the type of the ICC.
     * @return the type of the ICC
     */
    public String getICCType() {
        return iccType;
    }

    /**
     * Gets the issue number.
     * @return the issue number
     */
    public String getIssueNumber() {
        return issueNumber;
    }

    /**
     * Gets the local date time.
     * @return the local date time
     */
    public String getLocalDateTime() {
        return localDateTime;
    }

    /**
     * Gets the local date time format.
     * @return the local date time format
     */
    public String getLocalDateTimeFormat() {
        return localDateTimeFormat;
    }

    /**
     * Gets the City based upon the Originating IP Address.
     * @return the City based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressCity() {
        return originatingIPAddressCity;
    }

    /**
     * Gets the Continent based upon the Originating IP Address.
     * @return the Continent based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressContinent() {
        return originatingIPAddressContinent;
    }

    /**
     * Gets the Continent Alpha 2 code based upon the Originating IP Address.
     * @return the Continent Alpha 2 code based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressContinentAlpha2() { return originatingIPAddressContinentAlpha2; }

    /**
     * Gets the Country based upon the Originating IP Address.
     * @return the Country based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressCountry() { return originatingIPAddressCountry; }

    /**
     * Gets the Country Alpha 2 code based upon the Originating IP Address.
     * @return the Country Alpha 2 code based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressCountryAlpha2() { return originatingIPAddressCountryAlpha2; }

    /**
     * Gets the Country numeric data based upon the Originating IP Address.
     * @return the Country numeric data based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressCountryCode() { return originatingIPAddressCountryCode; }

    /**
     * True if the IP address is blacklisted.
     * @return the IsBlackListed data based upon the Originating IP Address.
     */
    public boolean getOriginatingIPAddressIsBlackListed() { return originatingIPAddressIsBlackListed; }

    /**
     * True if the IP address is considered to be a known proxy.
     * @return the IsKnownProxy data based upon the Originating IP Address.
     */
    public boolean getOriginatingIPAddressIsKnownProxy() { return originatingIPAddressIsKnownProxy; }

    /**
     * Gets the Region based upon the Originating IP Address.
     * @return the Region based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressRegion() { return originatingIPAddressRegion; }

    /**
     * Gets the Region code based upon the Originating IP Address.
     * @return the Region code based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressRegionCode() { return originatingIPAddressRegionCode; }

    /**
     * Gets the Zip Code based upon the Originating IP Address.
     * @return the Zip Code based upon the Originating IP Address.
     */
    public String getOriginatingIPAddressZipCode() { return originatingIPAddressZipCode; }

    /**
     * Gets the PAN.
     * @return the PAN
     */
    public String getPAN() { return pan; }

    /**
     * Gets the Payment Provider Error Code (if any)
     * @return the Payment Provider Error Code (if any)
     */
    public String getPaymentProviderErrorCode() {
        return paymentProviderErrorCode;
    }

    /**
     * Gets the Payment Provider Error Description (if any)
     * @return the Payment Provider Error Description (if any)
     */
    public String getPaymentProviderErrorDescription() {
        return paymentProviderErrorDescription;
    }

    /**
     * Gets the result code.
     * @return the result code
     */
    public ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * Gets the start date.
     * @return the start date
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * Gets the start date format.
     * @return the start date format
     */
    public String getStartDateFormat() {
        return startDateFormat;
    }

    /**
     * Gets the UTC.
     * @return the UTC
     */
    public String getUTC() {
        return utc;
    }

    /**
     * Gets the UTC format.
     * @return the UTC format
     */
    public String getUTCFormat() {
        return utcFormat;
    }

    /**
     * Gets the user reference.
     * @return the user reference
     */
    public String getUserReference() {
        return userReference;
    }

    /**
     * Gets the voice referral telephone number.
     * @return the voice referral telephone number
     */
    public String getVoiceReferralTelephoneNumber() {
        return voiceReferralTelephoneNumber;
    }

    /**
     * Gets the zip code response data.
     * @return the zip code response data
     */
    public String getZipCodeResponseData() {
        return zipCodeResponseData;
    }

    /**
     * Gets the zip code result.
     * @return the zip code result
     */
    public VerificationResult getZipCodeResult() {
        return zipCodeResult;
    }

    // Turns each child node of the given node into one ExtendedProperty and appends it. The id
    // attribute gives the key and the first text child gives the value. Either is null when
    // absent.
    public final void parseExtendedProperties(Node node) {
        NodeList properties = node.getChildNodes();

        if (properties == null || properties.getLength() == 0)
            return;

        for (int i = 0; i < properties.getLength(); i++) {
            Node property = properties.item(i);
            String key = getAttributeValue(property, "id");
            String value = getTextValue(property);

            // No element-name check is made, so every child node produces an entry.
            extendedProperties.add(new ExtendedProperty(key, value));
        }
    }

    // Reads the attributes and certification authorities of the first ICCPublicKeys element.
    // Authorities are appended to any already present.
    public final void parseICCPublicKeys(Element root) {
        NodeList fields = root.getElementsByTagName("ICCPublicKeys");

        if (fields == null || fields.getLength() == 0)
            return;

        iccPublicKeyType = getAttributeValue(fields.item(0), "type");
        iccPublicKeyContent = getAttributeValue(fields.item(0), "content");
        // Boolean.valueOf is true only for "true" in any case. "TRUE" gives true, while "yes", "1"
        // or an absent attribute gives false.
        iccPublicKeyClearExisting = Boolean.valueOf(getAttributeValue(fields.item(0), "clearexisting"));
        iccPublicKeyReplaceExisting = Boolean.valueOf(getAttributeValue(fields.item(0), "replaceexisting"));

        Node field = fields.item(0);
        NodeList children = field.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName().toUpperCase();

            if (name.equals("CERTIFICATIONAUTHORITY")) {
                parseCertificationAuthority(child);
            }
        }
    }

    // Sets iccType from the node's type attribute and appends one ICCTag per child node.
    public final void parseICCTags(Node node) {
        iccType = getAttributeValue(node, "type");

        NodeList fields = node.getChildNodes();

        if (fields == null || fields.getLength() == 0)
            return;

        for (int i = 0; i < fields.getLength(); i++) {
            Node field = fields.item(i);
            String name = getAttributeValue(field, "tagid");
            String type = getAttributeValue(field, "type");
            String value = getTextValue(field);

            // Without a type attribute, the two-argument ICCTag constructor is used. Otherwise the
            // type text goes through ICCTagValueType.parse first.
            if (type == null) {
                iccTags.add(new ICCTag(name, value));
            } else {
                iccTags.add(new ICCTag(name, ICCTagValueType.parse(type), value));
            }
        }
    }

    // Reads the first Result element: the duplicate flag, the result code, the authorisation
    // details, errors and payment provider error.
    public final void parseResult(Element root) {
        NodeList fields = root.getElementsByTagName("Result");

        if (fields == null || fields.getLength() == 0)
            return;

        String temp = getAttributeValue(fields.item(0), "duplicate");

        // An absent duplicate attribute keeps the current value instead of resetting it to false.
        if (temp != null) {
            duplicate = Boolean.valueOf(temp);
        }

        Node field = fields.item(0);
        NodeList children = field.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName().toUpperCase();

            if (name.equals("LOCALRESULT")) {
                // ResultCode.parse throws IllegalArgumentException for an unknown code and
                // NullPointerException when the element has no text. Neither is wrapped in
                // CardEaseXMLResponseException.
                resultCode = ResultCode.parse(getTextValue(child));
            } else if (name.equals("AUTHORISATIONENTITY")) {
                authorisationEntity = AuthorisationEntity.parse(getTextValue(child));
            } else if (name.equals("AMOUNTONLINEAPPROVED")) {
                amountOnlineApproved = getTextValue(child);
            } else if (name.equals("AUTHCODE")) {
                authCode = getTextValue(child);
            } else if (name.equals("REFERRALTELEPHONENUMBER")) {
                voiceReferralTelephoneNumber = getTextValue(child);
            } else if (name.equals("ERRORS")) {
                NodeList errorChildren = child.getChildNodes();

                if (errorChildren == null || errorChildren.getLength() == 0)
                    continue;

                for (int j = 0; j < errorChildren.getLength(); j++) {
                    Node errorChild = errorChildren.item(j);
                    String code = getAttributeValue(errorChild, "code");
                    String description = getTextValue(errorChild);

                    // Errors are appended. Parsing into the same instance again adds them a second
                    // time.
                    errors.add( new Error(ErrorCode.parse(code), description) );
                }
            } else if (name.equals("ACQUIRERRESPONSECODE")) {
                acquirerResponseCode = getTextValue(child);
            } else if (name.equals("PAYMENTPROVIDERERROR")) {
                // Code and description come from one element: the code from its attribute and the
                // description from its text.
                paymentProviderErrorCode = getAttributeValue(child, "code");
                paymentProviderErrorDescription = getTextValue(child);
            }
        }
    }

    // Reads the first TransactionDetails element: the references, timestamps, extended properties,
    // GeoIP data and currency data.
    public final void parseTransactionDetails(Element root) {
        NodeList fields = root.getElementsByTagName("TransactionDetails");

        if (fields == null || fields.getLength() == 0)
            return;

        Node field = fields.item(0);
        NodeList children = field.getChildNodes();

        if (children == null || children.getLength() == 0)
            return;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName().toUpperCase();

            if (name.equals("REFERENCE")) {
                userReference = getTextValue(child);
            } else if (name.equals("CARDEASEREFERENCE")) {
                cardEaseReference = getTextValue(child);
            } else if (name.equals("LOCALDATETIME")) {
                localDateTimeFormat = getAttributeValue(child, "format");
                localDateTime = getTextValue(child);
            } else if (name.equals("UTC")) {
                utcFormat = getAttributeValue(child, "format");
                utc = getTextValue(child);
            } else if (name.equals("EXTENDEDPROPERTYLIST")) {
                parseExtendedProperties(child);
            } else if (name.equals("GEOIP")) {

                NodeList fields2 = child.getChildNodes();

                // These attribute names match case-sensitively, so "isblacklisted" would not be
                // found. Both flags are reassigned each time a GeoIP element is seen, and become
                // false when the attribute is absent.
                originatingIPAddressIsBlackListed = Boolean.valueOf(getAttributeValue(child, "IsBlackListed"));
                originatingIPAddressIsKnownProxy = Boolean.valueOf(getAttributeValue(child, "IsKnownProxy"));

                for (int j = 0; j < fields2.getLength(); j++) {
                    Node field2 = fields2.item(j);
                    String name2 = field2.getNodeName().toUpperCase();
                    if (name2.equals("CITY"))
                    {
                        originatingIPAddressCity = getTextValue(field2);
                    }
                    else if (name2.equals("CONTINENT"))
                    {
                        originatingIPAddressContinent = getTextValue(field2);
                        originatingIPAddressContinentAlpha2 = getAttributeValue(field2, "alpha2");
                    }
                    else if (name2.equals("COUNTRY"))
                    {
                        originatingIPAddressCountry = getTextValue(field2);
                        originatingIPAddressCountryAlpha2 = getAttributeValue(field2, "alpha2");
                        originatingIPAddressCountryCode = getAttributeValue(field2, "code");
                    }
                    else if (name2.equals("REGION"))
                    {
                        originatingIPAddressRegion = getTextValue(field2);
                        originatingIPAddressRegionCode = getAttributeValue(field2, "code");
                    }
                    else if (name2.equals("ZIPCODE"))
                    {
                        originatingIPAddressZipCode = getTextValue(field2);
                    }
                }
            } else if (name.equals("CURRENCYDATA")) {
                // The currency attribute names are camel case and must match exactly.
                String currencyCode = getAttributeValue(child, "currencyCode");
                String currencySymbol = getAttributeValue(child, "currencySymbol");
                String currencyAlpha = getAttributeValue(child, "currencyAlpha");
                // Parsed as a base-10 int, so "2" gives 2. A missing or non-numeric value throws
                // NumberFormatException out of parseResponseXML.
                int currencyExponent = Integer.valueOf(getAttributeValue(child, "currencyExponent"));

                currencyData = new CurrencyData(currencyCode, currencySymbol, currencyAlpha, currencyExponent);
            }
        }
    }

     /**
     * Parses the response of an <see cref="DataEntryRequest"/> into this Response
     * @param responseXML the response data in XML format
     * @throws CardEaseXMLResponseException if the format of the XML is invalid
     */
    public void parseResponseXML(String responseXML) throws CardEaseXMLResponseException {

        // Captures the encoding name from the XML declaration. The lazy group stops at the first
        // closing quote, so encoding="UTF-8" gives UTF-8.
        Pattern declarationPattern = Pattern.compile("<[?]xml version=\"1.0\" encoding=\"(.*?)\".*[?]>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = declarationPattern.matcher(responseXML);
        ByteArrayInputStream stream;

        // lookingAt() needs the declaration at the start of the input. Otherwise the code takes the else branch.
        if (matcher.lookingAt())
        {
            try
            {
                // The bytes are produced in the declared encoding because the parser reads bytes
                // and decodes them by that declaration.
                stream = new ByteArrayInputStream(responseXML.getBytes(matcher.group(1)));
            }
            catch (UnsupportedEncodingException e)
            {
                // Reached when the JVM does not support the declared encoding name.
                throw new CardEaseXMLResponseException("Unsupported encoding found in XML", e);
            }
        }
        else
        {
            // Without a matched declaration, the platform default charset is used.
            stream = new ByteArrayInputStream(responseXML.getBytes());
        }

        // Default factory settings apply, so the builder is neither namespace-aware nor
        // validating.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        DocumentBuilder builder;

        try
        {
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new CardEaseXMLResponseException("Unable to parse XML due to configuration problem", e);
        }

        // External entities are never resolved
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

        Document document;
        try
        {
            // Malformed XML and read failures are both rethrown as CardEaseXMLResponseException,
            // keeping the cause.
            document = builder.parse(stream);
        }
        catch (SAXException e)
        {
            throw new CardEaseXMLResponseException("Unable to parse XML", e);
        }
        catch (IOException e)
        {
            throw new CardEaseXMLResponseException("Unable to read XML", e);
        }

        Element root = document.getDocumentElement();

        // The check comes before any section parser runs, so a missing root fails fast.
        if (root == null) {
            throw new CardEaseXMLResponseException("Response not found");
        }

        // Each parser writes its own fields, so their order does not change the result. Fields
        // whose elements are absent keep their prior values, so reusing an instance mixes in data
        // from earlier responses.
        parseTransactionDetails(root);
        parseResult(root);
        parseCardDetails(root);
        parseAdditionalVerification(root);
        parseICCPublicKeys(root);
    }

    /**
     * Converts the response into a readable <see cref="String"/>
     * @return The response into a readable <see cref="String"/>
     */
    @Override
    public String toString() {
        // Lines end with the platform separator, so the output differs between Windows and Unix.
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();

        sb.append("RESPONSE:").append(lineSeparator);
        sb.append("AddressResponseData").append(": ").append(addressResponseData).append(lineSeparator);
        sb.append("AddressResult").append(": ").append(addressResult).append(lineSeparator);
        sb.append("AmountOnlineApproved").append(": ").append(amountOnlineApproved).append(lineSeparator);
        sb.append("AuthCode").append(": ").append(authCode).append(lineSeparator);
        sb.append("AuthorisationEntity").append(": ").append(authorisationEntity).append(lineSeparator);
        sb.append("CardEaseReference").append(": ").append(cardEaseReference).append(lineSeparator);
        sb.append("CardHash").append(": ").append(cardHash).append(lineSeparator);
        sb.append("CardReference").append(": ").append(cardReference).append(lineSeparator);
        sb.append("CardScheme").append(": ").append(cardScheme).append(lineSeparator);
        sb.append("CSCResponseData").append(": ").append(cscResponseData).append(lineSeparator);
        sb.append("CSCResult").append(": ").append(cscResult).append(lineSeparator);
        // CurrencyData is the only field left out when null. Every other null field prints as
        // "null".
        if (currencyData != null)
            sb.append("CurrencyData").append(": ").append(currencyData).append(lineSeparator);
        sb.append("Duplicate").append(": ").append(duplicate).append(lineSeparator);
        // Lists print through their own toString, for example "[]" when empty.
        sb.append("Errors").append(": ").append(errors).append(lineSeparator);
        sb.append("ExpiryDate").append(": ").append(expiryDate).append(lineSeparator);
        sb.append("ExpiryDateFormat").append(": ").append(expiryDateFormat).append(lineSeparator);
        sb.append("ExtendedProperties").append(": ").append(extendedProperties).append(lineSeparator);
        sb.append("ICCCertificationAuthorities").append(": ").append(iccCertificationAuthorities).append(lineSeparator);
        sb.append("ICCPublicKeyClearExisting").append(": ").append(iccPublicKeyClearExisting).append(lineSeparator);
        sb.append("ICCPublicKeyContent").append(": ").append(iccPublicKeyContent).append(lineSeparator);
        sb.append("ICCPublicKeyReplaceExisting").append(": ").append(iccPublicKeyReplaceExisting).append(lineSeparator);
        sb.append("ICCPublicKeyType").append(": ").append(iccPublicKeyType).append(lineSeparator);
        sb.append("ICCTags").append(": ").append(iccTags).append(lineSeparator);
        sb.append("ICCType").append(": ").append(iccType).append(lineSeparator);
        sb.append("IssueNumber").append(": ").append(issueNumber).append(lineSeparator);
        sb.append("LocalDateTime").append(": ").append(localDateTime).append(lineSeparator);
        sb.append("LocalDateTimeFormat").append(": ").append(localDateTimeFormat).append(lineSeparator);
        sb.append("OriginatingIPAddressCity").append(": ").append(originatingIPAddressCity).append(lineSeparator);
        sb.append("OriginatingIPAddressContinent").append(": ").append(originatingIPAddressContinent).append(lineSeparator);
        sb.append("OriginatingIPAddressContinentAlpha2").append(": ").append(originatingIPAddressContinentAlpha2).append(lineSeparator);
        sb.append("OriginatingIPAddressCountry").append(": ").append(originatingIPAddressCountry).append(lineSeparator);
        sb.append("OriginatingIPAddressCountryAlpha2").append(": ").append(originatingIPAddressCountryAlpha2).append(lineSeparator);
        sb.append("OriginatingIPAddressCountryCode").append(": ").append(originatingIPAddressCountryCode).append(lineSeparator);
        sb.append("OriginatingIPAddressIsBlackListed").append(": ").append(originatingIPAddressIsBlackListed).append(lineSeparator);
        sb.append("OriginatingIPAddressIsKnownProxy").append(": ").append(originatingIPAddressIsKnownProxy).append(lineSeparator);
        sb.append("OriginatingIPAddressRegion").append(": ").append(originatingIPAddressRegion).append(lineSeparator);
        sb.append("OriginatingIPAddressRegionCode").append(": ").append(originatingIPAddressRegionCode).append(lineSeparator);
        sb.append("OriginatingIPAddressZipCode").append(": ").append(originatingIPAddressZipCode).append(lineSeparator);
        sb.append("PAN").append(": ").append(pan).append(lineSeparator);
        sb.append("ResultCode").append(": ").append(resultCode).append(lineSeparator);
        sb.append("StartDate").append(": ").append(startDate).append(lineSeparator);
        sb.append("StartDateFormat").append(": ").append(startDateFormat).append(lineSeparator);
        sb.append("UserReference").append(": ").append(userReference).append(lineSeparator);
        sb.append("UTC").append(": ").append(utc).append(lineSeparator);
        sb.append("UTCFormat").append(": ").append(utcFormat).append(lineSeparator);
        sb.append("VoiceReferralTelephoneNumber").append(": ").append(voiceReferralTelephoneNumber).append(lineSeparator);
        sb.append("ZipCodeResponseData").append(": ").append(zipCodeResponseData).append(lineSeparator);
        sb.append("ZipCodeResult").append(": ").append(zipCodeResult).append(lineSeparator);

        return sb.toString();
    }
}
