/*
 * Holds every field of one CardEaseXML payment request, checks how those fields combine in
 * validate, and writes them to an XMLWriter in generateRequestXml. Callers fill the public fields,
 * the setters or the add* methods. Nothing in generateRequestXml calls validate, so the checks
 * apply only when the caller runs validate before writing. validate runs validateQuery,
 * validateIccManagement and validateRecurring first, then the general rules, and throws
 * CardEaseXMLRequestException at the first broken one. The writer walks the same fields in a fixed
 * order and writes each element only when its field is set, handing the Recurring block to
 * writeRecurring. Unset means null for strings and objects, 0 for the payment count, and an Empty
 * or Unknown constant for the enums.
 */
package com.tellalix;

import com.tellalix.internal.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A CardEaseXML request. Its properties are set through the setters, checked by
 * {@link #validate()} and written out by {@link #generateRequestXml(XMLWriter)}.
 */
public class Request {

   /**
    * Free-text verification address, written as the Address child of AdditionalVerification. It is
    * separate from the structured cardHolderAddress, and validate never checks it.
    */
   public String address;

   /**
    * Transaction amount kept as a string. validate requires it for Auth and Offline and checks its
    * shape with isDecimalAmount; the writer emits it as the text of the main Amount element.
    */
   public String amount;
   /**
    * amountOther, amountOtherTransactionFee and amountTip become attributes of the main Amount
    * element, so they are written only when amount is set, and validate never checks them.
    */
   public String amountOther;
   public String amountOtherTransactionFee;
   public String amountTip;
   /**
    * Unknown is the unset value and leaves the type attribute off the Amount element.
    */
   public AmountType amountType;

   /**
    * Minor is the default unit and writes no attribute; only Major adds unit=major to the Amount
    * element.
    */
   public AmountUnit amountUnit;

   /**
    * Written only for VoiceReferralNotification and Offline requests; validate requires it when a
    * voice referral result is Approved.
    */
   public String authCode;

   /**
    * Both flags are written only when they differ from the constructor defaults: autoconfirm
    * appears only as true, allowMultipleConfirm only as false and only on Conf requests.
    */
   public boolean autoConfirm;
   public boolean allowMultipleConfirm;

   /**
    * Written as BatchReference whenever set, for any request type.
    */
   public String batchReference;

   /**
    * Reference to an earlier transaction. When set it must be exactly 36 characters. Conf, Void,
    * voice referral and non-Setup recurring requests require it, and recurring Setup forbids it.
    */
   public String cardEaseReference;
   /**
    * Becomes the version attribute of the root Request element; null drops the attribute rather
    * than failing.
    */
   public String cardEaseXmlVersion;
   /**
    * Must be 28 characters when set, and validate accepts it only together with cardReference.
    */
   public String cardHash;
   public Address cardHolderAddress;
   /**
    * These raw list fields hold EmailAddress or PhoneNumber entries. The writer and validate cast
    * each entry, so an entry of any other type fails with ClassCastException at that cast.
    */
   public List cardHolderEmailAddresses;
   public Name cardHolderName;
   public List cardHolderPhoneNumbers;
   public String cardReference;
   /**
    * Adds contactless=true to the ICC or CAT element; it has no effect when manual details are the
    * written card source.
    */
   public boolean contactless;
   /**
    * Card security code, three or four digits, written inside AdditionalVerification for whichever
    * card source is used.
    */
   public String csc;
   /**
    * Three characters, all digits or all letters, written as CurrencyCode inside
    * TransactionDetails.
    */
   public String currencyCode;

   /**
    * Dynamic currency conversion data, written only when both this object and its amount are
    * non-null.
    */
   public DCC dcc;

   public Address deliveryAddress;
   public List deliveryEmailAddresses;
   public Name deliveryName;
   public List deliveryPhoneNumbers;

   /**
    * expiryDate and startDate are checked against their format strings by length only: a
    * four-character format needs a four-character value.
    */
   public String expiryDate;
   public String expiryDateFormat;

   public List extendedProperties;

   /**
    * Adds fallback=true to the CAT element only, so it matters only when track 2 is the written
    * source.
    */
   public boolean iccFallback;

   /**
    * ICC tags take priority over track 2 and manual details when CardDetails is written; an empty
    * list counts as no ICC data.
    */
   public List iccTags;
   /**
    * Always written as the ICC element's type attribute; validate rejects null or empty only when
    * ICC tags are the chosen card source.
    */
   public String iccType;

   public Address invoiceAddress;
   public List invoiceEmailAddresses;
   public Name invoiceName;
   public List invoicePhoneNumbers;

   /**
    * Optional issue number for manual card details; when given for Auth, Offline or PreAuth it
    * must be one or two digits.
    */
   public String issueNumber;

   /**
    * Written as MachineReference inside TerminalDetails when set.
    */
   public String machineReference;
   /**
    * Becomes the type attribute of the Manual element; null removes the attribute.
    */
   public String manualType;

   /**
    * The offline timestamp is written with its format as an attribute; validate allows this format
    * up to 19 characters, where the other date formats stop at 10.
    */
   public String offlineDateTime;
   public String offlineDateTimeFormat;

   /**
    * Must be a dotted four-part address with each part from 0 to 255 when set.
    */
   public String originatingIpAddress;

   /**
    * Primary account number. For Auth, Offline and PreAuth manual entry without a card reference
    * it must be 12 to 19 characters and pass isLuhnValid.
    */
   public String pan;

   /**
    * Product entries are written as a numbered ProductList, and validate checks their amount and
    * currency code.
    */
   public List products;

   /**
    * The recurring fields count as unset when null, when the Frequency is Empty and when maximum
    * payments is 0. writeRecurring and validateRecurring apply exactly that test.
    */
   public String recurringActionDate;
   public String recurringActionDateFormat;

   public String recurringFinalAmount;
   /**
    * The recurring amount units default to Minor. Unlike the main amount unit, they are always
    * written as the unit attribute whenever their amount is written.
    */
   public AmountUnit recurringFinalAmountUnit;
   public String recurringFinalDate;
   public String recurringFinalDateFormat;
   public String recurringInitialAmount;
   public AmountUnit recurringInitialAmountUnit;
   public String recurringInitialDate;
   public String recurringInitialDateFormat;
   public String recurringRegularAmount;
   public AmountUnit recurringRegularAmountUnit;
   public String recurringRegularEndDate;
   public String recurringRegularEndDateFormat;
   /**
    * Empty marks the frequency as unset; AdHoc relaxes the regular amount requirement and forbids
    * Final data during Setup validation.
    */
   public Frequency recurringRegularFrequency;
   /**
    * Written only as the rounding attribute of Frequency, so it has no effect while the frequency
    * is Empty.
    */
   public FrequencyRounding recurringRegularFrequencyRounding;
   /**
    * Zero means no limit was given; validate rejects negative values for recurring Setup requests.
    */
   public int recurringRegularMaximumPayments;
   public String recurringRegularStartDate;
   public String recurringRegularStartDateFormat;

   /**
    * Decides which validate rules apply and which elements the writer emits, for example
    * CardDetails only for card-bearing types.
    */
   public RequestType requestType;

   /**
    * Software name and version are required by validate and written together as the Software
    * element in TerminalDetails.
    */
   public String softwareName;
   public String softwareVersion;
   public String startDate;
   public String startDateFormat;
   /**
    * Free-form subtype string, compared case-sensitively by validate against fixed values such as
    * Setup, Cash, Cheque and PublicKeyUpdate, and written as the MessageType subtype attribute.
    */
   public String subType;

   /**
    * Terminal identifier; validate requires exactly eight digits.
    */
   public String terminalId;

   /**
    * Enrolment and transaction status must be set together; Empty marks each as unset, and a null
    * value is also treated as unset by validate.
    */
   public ThreeDSecureCardHolderEnrolled threeDSecureCardHolderEnrolled;
   public String threeDSecureEci;
   public String threeDSecureIav;
   public String threeDSecureIavAlgorithm;
   /**
    * Always written on the IAV element, so it matters only when threeDSecureIav is set.
    */
   public IAVFormat threeDSecureIavFormat;
   public ThreeDSecureTransactionStatus threeDSecureTransactionStatus;
   public String threeDSecureXid;
   /**
    * Always written on the XID element, so it matters only when threeDSecureXid is set.
    */
   public XIDFormat threeDSecureXidFormat;

   /**
    * A non-null track 2 selects the CAT element when no ICC tags exist; tracks 1 and 3 are written
    * only inside that element.
    */
   public String track1;
   public String track2;
   public String track3;

   /**
    * validate requires it to be non-empty; it is written as TransactionKey in TerminalDetails.
    */
   public String transactionKey;

   public String userReference;

   /**
    * Written for every VoiceReferralNotification, and validate rejects Empty for that type.
    */
   public VoiceReferralResult voiceReferralResult;
   /**
    * Written whenever it is not Empty, for any request type; validate requires it for Void.
    */
   public VoidReason voidReason;

   public String zipCode;
   /**
    * Null means no POI element is written; an object whose properties are all null still writes an
    * empty POI element.
    */
   public PointOfInteraction pointOfInteraction;

   /** Initializes a new instance of the {@link Request} class. */

   public Request() {
      // Sets every field to its unset value: strings to null, enums to their Empty or Unknown
      // constant where one exists, and the lists, addresses and names to new objects so the add*
      // methods and the writer's isEmpty checks have an object to work with. A few fields get
      // working defaults instead: version 1.5.0, yyMM for expiry and start dates, ddMMyy HHmmss
      // for the offline time, EMV for the ICC type, cnp for the manual type, Minor units, Down
      // rounding and Auth as the request type.
      this.address = null;

      this.amount = null;
      this.amountOther = null;
      this.amountOtherTransactionFee = null;
      this.amountTip = null;
      this.amountType = AmountType.Unknown;

      this.amountUnit = AmountUnit.Minor;

      this.authCode = null;

      this.autoConfirm = false;
      this.allowMultipleConfirm = true;

      this.batchReference = null;

      this.cardEaseReference = null;
      // A fresh request sends version 1.5.0 on the root element unless the field is changed or set
      // to null.
      this.cardEaseXmlVersion = "1.5.0";
      this.cardHash = null;
      this.cardHolderAddress = new Address();
      this.cardHolderEmailAddresses = new ArrayList();
      this.cardHolderName = new Name();
      this.cardHolderPhoneNumbers = new ArrayList();
      this.cardReference = null;
      this.contactless = false;
      this.csc = null;
      this.currencyCode = null;

      this.dcc = new DCC();

      this.deliveryAddress = new Address();
      this.deliveryEmailAddresses = new ArrayList();
      this.deliveryName = new Name();
      this.deliveryPhoneNumbers = new ArrayList();

      this.expiryDate = null;
      this.expiryDateFormat = "yyMM";

      this.extendedProperties = new ArrayList();

      this.iccFallback = false;

      this.iccTags = new ArrayList();
      this.iccType = "EMV";

      this.invoiceAddress = new Address();
      this.invoiceEmailAddresses = new ArrayList();
      this.invoiceName = new Name();
      this.invoicePhoneNumbers = new ArrayList();

      this.issueNumber = null;

      this.machineReference = null;
      this.manualType = "cnp";

      this.offlineDateTime = null;
      // The default offline format is 13 characters long, so a matching offline value must also be
      // 13 characters to pass validate.
      this.offlineDateTimeFormat = "ddMMyy HHmmss";

      this.originatingIpAddress = null;

      this.pan = null;

      this.products = new ArrayList();

      this.recurringActionDate = null;
      this.recurringActionDateFormat = null;

      this.recurringFinalAmount = null;
      this.recurringFinalAmountUnit = AmountUnit.Minor;
      this.recurringFinalDate = null;
      this.recurringFinalDateFormat = null;

      this.recurringInitialAmount = null;
      this.recurringInitialAmountUnit = AmountUnit.Minor;
      this.recurringInitialDate = null;
      this.recurringInitialDateFormat = null;

      this.recurringRegularAmount = null;
      this.recurringRegularAmountUnit = AmountUnit.Minor;
      this.recurringRegularEndDate = null;
      this.recurringRegularEndDateFormat = null;
      // Empty frequency and zero maximum payments are the unset markers that both writeRecurring
      // and validateRecurring test for.
      this.recurringRegularFrequency = Frequency.Empty;
      this.recurringRegularFrequencyRounding = FrequencyRounding.Down;
      this.recurringRegularMaximumPayments = 0;
      this.recurringRegularStartDate = null;
      this.recurringRegularStartDateFormat = null;

      // With Auth as the default type, a fresh request is validated as an authorisation that needs
      // an amount and exactly one source of card details.
      this.requestType = RequestType.Auth;

      this.softwareName = null;
      this.softwareVersion = null;
      this.startDate = null;
      this.startDateFormat = "yyMM";
      this.subType = null;

      this.terminalId = null;

      this.threeDSecureCardHolderEnrolled = ThreeDSecureCardHolderEnrolled.Empty;
      this.threeDSecureEci = null;
      this.threeDSecureIav = null;
      this.threeDSecureIavAlgorithm = null;
      this.threeDSecureIavFormat = IAVFormat.Base64;
      this.threeDSecureTransactionStatus = ThreeDSecureTransactionStatus.Empty;
      this.threeDSecureXid = null;
      this.threeDSecureXidFormat = XIDFormat.Ascii;

      this.track1 = null;
      this.track2 = null;
      this.track3 = null;

      this.transactionKey = null;

      this.userReference = null;

      this.voiceReferralResult = VoiceReferralResult.Empty;
      this.voidReason = VoidReason.Empty;

      this.zipCode = null;
      this.pointOfInteraction = null;
   }

   /**
    * Writes the optional Recurring element with its ActionDate, Initial, Regular and Final
    * children, in that order, each only when one of its fields is set. generateRequestXml calls it
    * inside TransactionDetails, right after OfflineDateTime. The amount units and the frequency
    * rounding are never tested for presence, because they always hold a default; they are only
    * copied into attributes of children that are already being written.
    */
   public final void writeRecurring(XMLWriter xmlWriter) throws IOException {
      // Returns without writing anything when every recurring field holds its unset value, so a
      // non-recurring request gets no empty Recurring element. This list matches the one
      // validateRecurring uses to refuse recurring data on other request types; keeping the two
      // equal keeps writing and validation in step.
      if (this.recurringActionDate == null && this.recurringActionDateFormat == null && this.recurringFinalAmount == null && this.recurringFinalDate == null &&
            this.recurringFinalDateFormat == null && this.recurringInitialAmount == null && this.recurringInitialDate == null &&
            this.recurringInitialDateFormat == null && this.recurringRegularAmount == null && this.recurringRegularEndDate == null &&
            this.recurringRegularEndDateFormat == null && this.recurringRegularFrequency == Frequency.Empty && this.recurringRegularMaximumPayments == 0 &&
            this.recurringRegularStartDate == null && this.recurringRegularStartDateFormat == null)
         return;

      // <Recurring>
      xmlWriter.writeStartElement("Recurring");
      // <ActionDate>
      if (this.recurringActionDate != null || this.recurringActionDateFormat != null) {
         // Opened when either the action date or its format is set, and the format attribute is
         // written from the field as it stands. validateRecurringNonSetup rejects a request that
         // sets only one of the two, and Setup rejects both.
         xmlWriter.writeStartElement("ActionDate");
         xmlWriter.writeAttributeString("format", this.recurringActionDateFormat);
         xmlWriter.writeString(this.recurringActionDate);
         xmlWriter.writeEndElement();
      }
      // <Initial>
      if (this.recurringInitialAmount != null || this.recurringInitialDate != null || this.recurringInitialDateFormat != null) {
         // Initial opens when any of its three fields is set, but its Date child needs both the
         // date and its format. A request with only one of them therefore gets Initial without a
         // Date; validateRecurringInitial rejects that half-set pair.
         xmlWriter.writeStartElement("Initial");
         // Amount
         if (this.recurringInitialAmount != null) {
            xmlWriter.writeStartElement("Amount");
            // The unit attribute is always written here from the enum's toString, unlike the main
            // Amount element, which writes unit only for Major.
            xmlWriter.writeAttributeString("unit", this.recurringInitialAmountUnit.toString());
            xmlWriter.writeString(this.recurringInitialAmount);
            xmlWriter.writeEndElement();
         }

         if (this.recurringInitialDate != null && this.recurringInitialDateFormat != null) {
            xmlWriter.writeStartElement("Date");
            xmlWriter.writeAttributeString("format", this.recurringInitialDateFormat);
            xmlWriter.writeString(this.recurringInitialDate);
            xmlWriter.writeEndElement();
         }
         xmlWriter.writeEndElement();
      }

      // <Regular>
      if (this.recurringRegularAmount != null || this.recurringRegularEndDate != null || this.recurringRegularEndDateFormat != null ||
            this.recurringRegularFrequency != Frequency.Empty || this.recurringRegularMaximumPayments != 0 || this.recurringRegularStartDate != null ||
            this.recurringRegularStartDateFormat != null) {
         // Regular opens when any regular field differs from its unset marker; maximum payments
         // counts as set whenever it is non-zero, negative values included.
         xmlWriter.writeStartElement("Regular");

         // <Amount>
         if (this.recurringRegularAmount != null) {
            xmlWriter.writeStartElement("Amount");
            xmlWriter.writeAttributeString("unit", this.recurringRegularAmountUnit.toString());
            xmlWriter.writeString(this.recurringRegularAmount);
            xmlWriter.writeEndElement();
         }

         // <EndDate>
         if (this.recurringRegularEndDate != null && this.recurringRegularEndDateFormat != null) {
            xmlWriter.writeStartElement("EndDate");
            xmlWriter.writeAttributeString("format", this.recurringRegularEndDateFormat);
            xmlWriter.writeString(this.recurringRegularEndDate);
            xmlWriter.writeEndElement();
         }

         // <Frequency>
         if (this.recurringRegularFrequency != Frequency.Empty) {
            // The frequency text is the enum's toString, and its rounding attribute comes from
            // recurringRegularFrequencyRounding, which is written only here.
            xmlWriter.writeStartElement("Frequency");
            xmlWriter.writeAttributeString("rounding", this.recurringRegularFrequencyRounding.toString());
            xmlWriter.writeString(this.recurringRegularFrequency.toString());
            xmlWriter.writeEndElement();
         }

         // <MaximumPayments>
         if (this.recurringRegularMaximumPayments != 0) {
            // The count is written as plain decimal text; a limit of twelve payments gives the
            // element text 12.
            xmlWriter.writeElementString("MaximumPayments", Integer.toString(this.recurringRegularMaximumPayments));
         }

         // <StartDate>
         if (this.recurringRegularStartDate != null && this.recurringRegularStartDateFormat != null) {
            xmlWriter.writeStartElement("StartDate");
            xmlWriter.writeAttributeString("format", this.recurringRegularStartDateFormat);
            xmlWriter.writeString(this.recurringRegularStartDate);
            xmlWriter.writeEndElement();
         }

         xmlWriter.writeEndElement();
      }

      // <Final>
      if (this.recurringFinalAmount != null || this.recurringFinalDate != null || this.recurringFinalDateFormat != null) {
         // Final follows the Initial pattern: the element opens when any of its three fields is
         // set, while its Date child needs both the date and the format.
         xmlWriter.writeStartElement("Final");

         // <Amount>
         if (this.recurringFinalAmount != null) {
            xmlWriter.writeStartElement("Amount");
            xmlWriter.writeAttributeString("unit", this.recurringFinalAmountUnit.toString());
            xmlWriter.writeString(this.recurringFinalAmount);
            xmlWriter.writeEndElement();
         }

         if (this.recurringFinalDate != null && this.recurringFinalDateFormat != null) {
            xmlWriter.writeStartElement("Date");
            xmlWriter.writeAttributeString("format", this.recurringFinalDateFormat);
            xmlWriter.writeString(this.recurringFinalDate);
            xmlWriter.writeEndElement();
         }

         xmlWriter.writeEndElement();
      }
      // Closes Recurring itself; each branch above closes its own child, so the nesting stays
      // balanced whichever children were written.
      xmlWriter.writeEndElement();
   }

   /**
    * Adds the card holder email address.
    * 
    * @param value
    *           The value to add
    */
   public void addCardHolderEmailAddress(EmailAddress value) {
      // Recreates the list when a setter has stored null, so adding always succeeds. Duplicates
      // are kept, and the order of the list becomes the 1-based id order written by
      // generateRequestXml.
      if (this.cardHolderEmailAddresses == null)
         this.cardHolderEmailAddresses = new ArrayList();
      this.cardHolderEmailAddresses.add(value);
   }

   /**
    * Adds the card holder phone number.
    * 
    * @param value
    *           The value to add
    */
   public void addCardHolderPhoneNumber(PhoneNumber value) {
      // Same lazy creation as the email list; the phone numbers are written with 1-based ids in
      // the order they were added.
      if (this.cardHolderPhoneNumbers == null)
         this.cardHolderPhoneNumbers = new ArrayList();
      this.cardHolderPhoneNumbers.add(value);
   }

   /**
    * Adds the delivery email address.
    * 
    * @param value
    *           The value to add
    */
   public void addDeliveryEmailAddress(EmailAddress value) {
      // Delivery contact entries are written inside Delivery/Contact, and validate checks each
      // address with isEmailAddress.
      if (this.deliveryEmailAddresses == null)
         this.deliveryEmailAddresses = new ArrayList();
      this.deliveryEmailAddresses.add(value);
   }

   /**
    * Adds the delivery phone number.
    * 
    * @param value
    *           The value to add
    */
   public void addDeliveryPhoneNumber(PhoneNumber value) {
      // Delivery phone numbers are written inside Delivery/Contact; validate does not check their
      // content.
      if (this.deliveryPhoneNumbers == null)
         this.deliveryPhoneNumbers = new ArrayList();
      this.deliveryPhoneNumbers.add(value);
   }

   /**
    * Adds the extended property.
    * 
    * @param value
    *           The value to add
    */
   public void addExtendedProperty(ExtendedProperty value) {
      // Extended properties are written with their own name as the id attribute, so two entries
      // with the same name produce two elements with the same id.
      if (this.extendedProperties == null)
         this.extendedProperties = new ArrayList();
      this.extendedProperties.add(value);
   }

   /**
    * Adds the ICC tag.
    * 
    * @param value
    *           The value to add
    */
   public void addICCTag(ICCTag value) {
      // Null tags can be added. The writer skips them, but validate rejects them when ICC tags are
      // the chosen card source for Auth, Offline or PreAuth.
      if (this.iccTags == null)
         this.iccTags = new ArrayList();
      this.iccTags.add(value);
   }

   /**
    * Adds the invoice email address.
    * 
    * @param value
    *           The value to add
    */
   public void addInvoiceEmailAddress(EmailAddress value) {
      // Invoice emails follow the delivery pattern and are checked by validate with
      // isEmailAddress.
      if (this.invoiceEmailAddresses == null)
         this.invoiceEmailAddresses = new ArrayList();
      this.invoiceEmailAddresses.add(value);
   }

   /**
    * Adds the invoice phone number.
    * 
    * @param value
    *           The value to add
    */
   public void addInvoicePhoneNumber(PhoneNumber value) {
      // Invoice phone numbers are written inside Invoice/Contact with 1-based ids.
      if (this.invoicePhoneNumbers == null)
         this.invoicePhoneNumbers = new ArrayList();
      this.invoicePhoneNumbers.add(value);
   }

   /**
    * Adds the product.
    * 
    * @param value
    *           The value to add
    */
   public void addProduct(Product value) {
      // Each product becomes one numbered Product element, and validate checks its amount and
      // currency code.
      if (this.products == null)
         this.products = new ArrayList();
      this.products.add(value);
   }

   /**
    * True only for one or more ASCII letters, anchored at both ends; an empty string fails because
    * of the + quantifier, and a null value throws NullPointerException from matches. Paired with
    * isNumeric, it lets a currency code be three letters or three digits but not a mix of both.
    */
   public final boolean isAlphabetic(String value) {
      return value.matches("^[a-zA-Z]+$");
   }

   /**
    * True only for one or more ASCII digits, anchored at both ends. 0042 passes, while an empty
    * string, a sign or a space fails; leading zeros survive because the value stays a string.
    */
   public final boolean isNumeric(String value) {
      return value.matches("^[0-9]+$");
   }

   /**
    * Accepts four shapes of unsigned decimal: digits alone, digits with a fraction, a bare
    * fraction, and digits ending in a dot. For example 100, 12.50, .5 and 12. pass, while an empty
    * string, a lone dot, -1 and 1,000 fail. The value is never parsed, so any number of digits
    * passes and no range is checked.
    */
   public final boolean isDecimalAmount(String value) {
      Boolean success = value.matches("^\\d+$");
      success = success || value.matches("^\\d+\\.\\d+$");
      success = success || value.matches("^\\.\\d+$");
      success = success || value.matches("^\\d+\\.$");
      return success;
   }

   /**
    * Lists the eleven characters allowed in a date format string: the pattern letters for year,
    * month, day, hour, minute and second, plus five separators including the space. The date
    * validators test each format character with this and then compare lengths only, so the
    * characters of the date value itself are never checked.
    */
   public final boolean isDateFormatChar(char value) {
      return (value == 'y' || value == 'M' || value == 'd' || value == 'H' || value == 'm' || value == 's' || value == '/' || value == '-' || value == ':' || value == '.' || value == ' ');
   }

   public final boolean isEmailAddress(String emailAddress) {
      // Builds the address pattern from nested parts. A word is an atom or a quoted string, the
      // local part is words joined by a separator, and the domain is sub-domains joined the same
      // way, each an atom or a domain literal. The result is the local part, one separator
      // character and the domain, anchored at both ends. validate applies it to each card holder,
      // delivery and invoice address and throws on the first one that fails.
      String atom = "[^\\x00-\\x20\\x22\\x28\\x29\\x2c\\x2e\\x3a-\\x3c\\x3e\\x40\\x5b-\\x5d\\x7f-\\xff]+";
      String quotedPair = "\\x5c[\\x00-\\x7f]";
      String domainLiteral = "\\x5b(" + "[^\\x0d\\x5b-\\x5d\\x80-\\xff]" + "|" + quotedPair + ")*\\x5d";
      String quotedString = "\\x22(" + "[^\\x0d\\x22\\x5c\\x80-\\xff]" + "|" + quotedPair + ")*\\x22";
      String domain_ref = atom;
      String sub_domain = "(" + domain_ref + "|" + domainLiteral + ")";
      String word = "(" + atom + "|" + quotedString + ")";
      String domain = sub_domain + "(\\x2e" + sub_domain + ")*";
      String local_part = word + "(\\x2e" + word + ")*";
      String addr_spec = local_part + "\\x40" + domain; // complete RFC822
      // email address pattern
      return emailAddress.matches("^" + addr_spec + "$");
   }

   /**
    * Runs the Luhn checksum over the digits, starting from the rightmost and doubling every second
    * one. The number 18 gives 8 + 1×2 = 10 and passes; 19 gives 9 + 2 = 11 and fails. Any
    * non-digit makes Integer.parseInt throw, and the method returns false. An empty string leaves
    * the sum at 0 and returns true, a case validate never reaches because it checks the PAN length
    * first.
    */
   public final boolean isLuhnValid(String cardNumber) {
      try {
         int sum = 0;
         int alt = 0;

         for (int i = cardNumber.length() - 1; i >= 0; i--) {
            // alt flips between 0 and 1 on every step, so the factor alternates 1, 2, 1, 2
            // starting from the rightmost digit.
            int factor = 1 + alt;
            int value = Integer.parseInt(cardNumber.substring(i, i + 1)) * factor;
            // Subtracting 9 from a doubled digit above 9 equals adding its two digits: 7 doubled
            // is 14, and 14 − 9 = 5 = 1 + 4.
            if (value > 9)
               value -= 9;
            sum += value;
            alt ^= 1;
         }

         return sum % 10 == 0;
      }
      catch (Exception e) {
         // A null card number also ends here, since length() throws NullPointerException and this
         // broad catch turns it into false.
         return false;
      }
   }

   /**
    * Generates the request XML.
    * 
    * @param xmlWriter
    *           The xml writer
    * @exception CardEaseXMLRequestException
    */
   public void generateRequestXml(XMLWriter xmlWriter) throws CardEaseXMLRequestException {
      // Writes the whole document in one pass: the XML declaration, then Request with its type and
      // version attributes, then TransactionDetails, TerminalDetails and, for card-bearing request
      // types, CardDetails. Each optional element appears only when its field is set, so the
      // output reflects whatever state the fields hold at the time of the call. The writer is
      // closed only after the document ends normally.
      try {
         // XML declaration
         xmlWriter.writeStartDocument(true);
         // <Request>
         xmlWriter.writeStartElement("Request");
         // The type attribute is fixed; only the version attribute varies, and it is dropped when
         // cardEaseXmlVersion is null.
         xmlWriter.writeAttributeString("type", "CardEaseXML");

         if (this.cardEaseXmlVersion != null) {
            xmlWriter.writeAttributeString("version", this.cardEaseXmlVersion);
         }

         // TransactionDetails stays open until the VoidReason step below, so every element written
         // in between becomes its child.
         xmlWriter.writeStartElement("TransactionDetails");
         // <MessageType>
         xmlWriter.writeStartElement("MessageType");
         // MessageType attributes must be written before its text: autoconfirm appears only when
         // true, allowMultipleConfirm only as false on Conf requests, and subtype whenever set.
         // The element text is the request type's toString.
         if (this.autoConfirm) {
            xmlWriter.writeAttributeString("autoconfirm", "true");
         }
         if (this.requestType == RequestType.Conf && !this.allowMultipleConfirm) {
            xmlWriter.writeAttributeString("allowMultipleConfirm", "false");
         }
         if (this.subType != null) {
            xmlWriter.writeAttributeString("subtype", this.subType);
         }
         xmlWriter.writeString(this.requestType.toString());
         xmlWriter.writeEndElement();

         // <OfflineDateTime>
         if (this.offlineDateTime != null) {
            // The format attribute is optional here, unlike in validate, which requires
            // offlineDateTimeFormat whenever offlineDateTime is set.
            xmlWriter.writeStartElement("OfflineDateTime");
            if (this.offlineDateTimeFormat != null) {
               xmlWriter.writeAttributeString("format", this.offlineDateTimeFormat);
            }
            xmlWriter.writeString(this.offlineDateTime);
            xmlWriter.writeEndElement();
         }

         // Recurring data sits between OfflineDateTime and OriginatingIP; writeRecurring writes
         // nothing when no recurring field is set.
         writeRecurring(xmlWriter);

         // <OriginatingIP>
         if (this.originatingIpAddress != null) {
            xmlWriter.writeElementString("OriginatingIP", this.originatingIpAddress);
         }

         // <Reference>
         if (this.userReference != null) {
            xmlWriter.writeElementString("Reference", this.userReference);
         }

         // <Delivery>
         if ((this.deliveryAddress != null && !this.deliveryAddress.isEmpty()) || this.deliveryEmailAddresses != null && this.deliveryEmailAddresses.size() != 0 ||
               this.deliveryName != null && !this.deliveryName.isEmpty() || this.deliveryPhoneNumbers != null && this.deliveryPhoneNumbers.size() != 0) {
            // Delivery opens when the address is non-empty or any contact part is present. Inside,
            // the Address and Contact children repeat those tests, so each child is written only
            // when its own part has data. The same shape is used below for Invoice and, inside
            // CardDetails, for the card holder.
            xmlWriter.writeStartElement("Delivery");
            // <Address>
            if (this.deliveryAddress != null && !this.deliveryAddress.isEmpty()) {
               xmlWriter.writeStartElement("Address");
               // The address format attribute is always the literal standard; recipients and lines
               // follow as numbered children, then the optional city, state, zip code and country.
               xmlWriter.writeAttributeString("format", "standard");
               if (this.deliveryAddress.getRecipient() != null) {
                  List<String> stringList = this.deliveryAddress.getRecipient();
                  for (int i = 0; i < stringList.size(); i++) {
                     xmlWriter.writeStartElement("Recipient");
                     // Ids are 1-based list positions: a two-line address gives Line elements with
                     // ids 1 and 2, and the numbering restarts for each list.
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeString(stringList.get(i).toString());
                     xmlWriter.writeEndElement();
                  }
               }
               if (this.deliveryAddress.getLines() != null) {
                  List<String> stringList = this.deliveryAddress.getLines();
                  for (int i = 0; i < stringList.size(); i++) {
                     xmlWriter.writeStartElement("Line");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeString(stringList.get(i).toString());
                     xmlWriter.writeEndElement();
                  }
               }
               if (this.deliveryAddress.getCity() != null) {
                  xmlWriter.writeElementString("City", this.deliveryAddress.getCity());
               }
               if (this.deliveryAddress.getState() != null) {
                  xmlWriter.writeElementString("State", this.deliveryAddress.getState());
               }
               if (this.deliveryAddress.getZipCode() != null) {
                  xmlWriter.writeElementString("ZipCode", this.deliveryAddress.getZipCode());
               }
               if (this.deliveryAddress.getCountry() != null) {
                  xmlWriter.writeElementString("Country", this.deliveryAddress.getCountry());
               }
               xmlWriter.writeEndElement();
            }

            // <Contact>
            if (this.deliveryEmailAddresses != null && this.deliveryEmailAddresses.size() != 0 ||
                  this.deliveryName != null && !this.deliveryName.isEmpty() ||
                  this.deliveryPhoneNumbers != null && this.deliveryPhoneNumbers.size() != 0) {
               // Contact groups the email list, the name and the phone list. Each child is guarded
               // again, so a name alone yields a Contact holding only Name.
               xmlWriter.writeStartElement("Contact");
               // <EmailAddressList>
               if (this.deliveryEmailAddresses != null && this.deliveryEmailAddresses.size() != 0) {
                  xmlWriter.writeStartElement("EmailAddressList");
                  for (int i = 0; i < this.deliveryEmailAddresses.size(); i++) {
                     // The raw list is cast one entry at a time; an entry that is not an
                     // EmailAddress throws ClassCastException, which the IOException handler below
                     // does not catch.
                     EmailAddress address = (EmailAddress) this.deliveryEmailAddresses.get(i);
                     xmlWriter.writeStartElement("EmailAddress");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeAttributeString("type", address.getType().toString());
                     xmlWriter.writeString(address.getAddress());
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }

               // <Name>
               if (this.deliveryName != null && !this.deliveryName.isEmpty()) {
                  // Name children are written in the fixed order Title, FirstName, Initials,
                  // LastName, each only when non-null.
                  xmlWriter.writeStartElement("Name");
                  if (this.deliveryName.getTitle() != null) {
                     xmlWriter.writeElementString("Title", this.deliveryName.getTitle());
                  }
                  if (this.deliveryName.getFirstName() != null) {
                     xmlWriter.writeElementString("FirstName", this.deliveryName.getFirstName());
                  }
                  if (this.deliveryName.getInitials() != null) {
                     xmlWriter.writeElementString("Initials", this.deliveryName.getInitials());
                  }
                  if (this.deliveryName.getLastName() != null) {
                     xmlWriter.writeElementString("LastName", this.deliveryName.getLastName());
                  }
                  xmlWriter.writeEndElement();
               }

               // Phone numbers follow the email pattern: a 1-based id, a type attribute taken from
               // the entry's type, and the number as the element text.
               if (this.deliveryPhoneNumbers != null && this.deliveryPhoneNumbers.size() != 0) {
                  // <PhoneNumberList>
                  xmlWriter.writeStartElement("PhoneNumberList");
                  for (int i = 0; i < this.deliveryPhoneNumbers.size(); i++) {
                     PhoneNumber phoneNumber = (PhoneNumber) this.deliveryPhoneNumbers.get(i);
                     xmlWriter.writeStartElement("PhoneNumber");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeAttributeString("type", phoneNumber.getType().toString());
                     xmlWriter.writeString(phoneNumber.getNumber());
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }
               xmlWriter.writeEndElement();
            }
            xmlWriter.writeEndElement();
         }

         // <ExtendedPropertyList>
         if (this.extendedProperties != null && this.extendedProperties.size() != 0) {
            xmlWriter.writeStartElement("ExtendedPropertyList");
            // Extended properties take their id from their own name rather than from their
            // position, so the output order follows the list while the ids come from the entries.
            for (ExtendedProperty extendedProperty : (List<ExtendedProperty>) this.extendedProperties) {
               xmlWriter.writeStartElement("ExtendedProperty");
               xmlWriter.writeAttributeString("id", extendedProperty.getName());
               xmlWriter.writeString(extendedProperty.getValue());
               xmlWriter.writeEndElement();
            }
            xmlWriter.writeEndElement();
         }

         // <Invoice>
         if (this.invoiceAddress != null && !this.invoiceAddress.isEmpty() || this.invoiceEmailAddresses != null && this.invoiceEmailAddresses.size() != 0 ||
               this.invoiceName != null && !this.invoiceName.isEmpty() || this.invoicePhoneNumbers != null && this.invoicePhoneNumbers.size() != 0) {
            // Invoice repeats the Delivery logic field for field, using the invoice address,
            // emails, name and phone numbers.
            xmlWriter.writeStartElement("Invoice");
            // <Address>
            if (this.invoiceAddress != null && !this.invoiceAddress.isEmpty()) {
               xmlWriter.writeStartElement("Address");
               xmlWriter.writeAttributeString("format", "standard");
               if (this.invoiceAddress.getRecipient() != null) {
                  List<String> stringList = this.invoiceAddress.getRecipient();
                  for (int i = 0; i < stringList.size(); i++) {
                     xmlWriter.writeStartElement("Recipient");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeString(stringList.get(i).toString());
                     xmlWriter.writeEndElement();
                  }
               }
               if (this.invoiceAddress.getLines() != null) {
                  List<String> stringList = this.invoiceAddress.getLines();
                  for (int i = 0; i < stringList.size(); i++) {
                     xmlWriter.writeStartElement("Line");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeString(stringList.get(i).toString());
                     xmlWriter.writeEndElement();
                  }
               }
               if (this.invoiceAddress.getCity() != null) {
                  xmlWriter.writeElementString("City", this.invoiceAddress.getCity());
               }
               if (this.invoiceAddress.getState() != null) {
                  xmlWriter.writeElementString("State", this.invoiceAddress.getState());
               }
               if (this.invoiceAddress.getZipCode() != null) {
                  xmlWriter.writeElementString("ZipCode", this.invoiceAddress.getZipCode());
               }
               if (this.invoiceAddress.getCountry() != null) {
                  xmlWriter.writeElementString("Country", this.invoiceAddress.getCountry());
               }
               xmlWriter.writeEndElement();
            }
            // <Contact>
            if (this.invoiceEmailAddresses != null && this.invoiceEmailAddresses.size() != 0 ||
                  this.invoiceName != null && !this.invoiceName.isEmpty() ||
                  this.invoicePhoneNumbers != null && this.invoicePhoneNumbers.size() != 0) {
               xmlWriter.writeStartElement("Contact");
               // <EmailAddressList>
               if (this.invoiceEmailAddresses != null && this.invoiceEmailAddresses.size() != 0) {
                  xmlWriter.writeStartElement("EmailAddressList");
                  for (int i = 0; i < this.invoiceEmailAddresses.size(); i++) {
                     EmailAddress emailAddress = (EmailAddress) this.invoiceEmailAddresses.get(i);
                     xmlWriter.writeStartElement("EmailAddress");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeAttributeString("type", emailAddress.getType().toString());
                     xmlWriter.writeString(emailAddress.getAddress());
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }
               // <Name>
               if (this.invoiceName != null && !this.invoiceName.isEmpty()) {
                  xmlWriter.writeStartElement("Name");
                  if (this.invoiceName.getTitle() != null) {
                     xmlWriter.writeElementString("Title", this.invoiceName.getTitle());
                  }
                  if (this.invoiceName.getFirstName() != null) {
                     xmlWriter.writeElementString("FirstName", this.invoiceName.getFirstName());
                  }
                  if (this.invoiceName.getInitials() != null) {
                     xmlWriter.writeElementString("Initials", this.invoiceName.getInitials());
                  }
                  if (this.invoiceName.getLastName() != null) {
                     xmlWriter.writeElementString("LastName", this.invoiceName.getLastName());
                  }
                  xmlWriter.writeEndElement();
               }
               // <PhoneNumberList>
               if (this.invoicePhoneNumbers != null && this.invoicePhoneNumbers.size() != 0) {
                  xmlWriter.writeStartElement("PhoneNumberList");
                  for (int i = 0; i < this.invoicePhoneNumbers.size(); i++) {
                     PhoneNumber phoneNumber = (PhoneNumber) this.invoicePhoneNumbers.get(i);
                     xmlWriter.writeStartElement("PhoneNumber");
                     xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                     xmlWriter.writeAttributeString("type", phoneNumber.getType().toString());
                     xmlWriter.writeString(phoneNumber.getNumber());
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }
               xmlWriter.writeEndElement();
            }
            xmlWriter.writeEndElement();
         }

         // <ProductList>
         if (this.products != null && this.products.size() != 0) {
            // Each product gets a 1-based position id and only its non-null fields, written in the
            // fixed order Amount, Category, Code, Description, CurrencyCode, Name, Quantity, Risk,
            // Type.
            xmlWriter.writeStartElement("ProductList");
            for (int i = 0; i < this.products.size(); i++) {
               xmlWriter.writeStartElement("Product");
               xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
               Product product = (Product) this.products.get(i);
               if (product.getAmount() != null) {
                  xmlWriter.writeStartElement("Amount");
                  // A product amount carries unit=major only for Major; Minor is the implied
                  // default and leaves the attribute off.
                  if (product.getAmountUnit() == AmountUnit.Major) {
                     xmlWriter.writeAttributeString("unit", "major");
                  }
                  xmlWriter.writeString(product.getAmount());
                  xmlWriter.writeEndElement();
               }
               if (product.getCategory() != null) {
                  xmlWriter.writeElementString("Category", product.getCategory());
               }
               if (product.getCode() != null) {
                  xmlWriter.writeElementString("Code", product.getCode());
               }
               if (product.getDescription() != null) {
                  xmlWriter.writeElementString("Description", product.getDescription());
               }
               if (product.getCurrencyCode() != null) {
                  xmlWriter.writeElementString("CurrencyCode", product.getCurrencyCode());
               }
               if (product.getName() != null) {
                  xmlWriter.writeElementString("Name", product.getName());
               }
               if (product.getQuantity() != null) {
                  xmlWriter.writeElementString("Quantity", product.getQuantity());
               }
               if (product.getRisk() != null) {
                  xmlWriter.writeElementString("Risk", product.getRisk().toString());
               }
               if (product.getType() != null) {
                  xmlWriter.writeElementString("Type", product.getType());
               }
               xmlWriter.writeEndElement();
            }
            xmlWriter.writeEndElement();
         }

         // <BatchReference>
         if (this.batchReference != null) {
            xmlWriter.writeElementString("BatchReference", this.batchReference);
         }

         // <CardEaseReference>
         if (this.cardEaseReference != null) {
            xmlWriter.writeElementString("CardEaseReference", this.cardEaseReference);
         }

         // <Amount>
         if (this.amount != null) {
            // The main Amount element is written only when amount is set. Its attributes are unit
            // (Major only), type (unless Unknown), and the other, otherTransactionFee and tip
            // extras, each when non-null. Because the extras hang off this element, none of them
            // is written when amount itself is null.
            xmlWriter.writeStartElement("Amount");
            if (this.amountUnit == AmountUnit.Major) {
               xmlWriter.writeAttributeString("unit", "major");
            }
            if (this.amountType != AmountType.Unknown) {
               xmlWriter.writeAttributeString("type", this.amountType.toString());
            }
            if (this.amountOther != null) {
               xmlWriter.writeAttributeString("other", this.amountOther.toString());
            }
            if (this.amountOtherTransactionFee != null) {
               xmlWriter.writeAttributeString("otherTransactionFee", this.amountOtherTransactionFee.toString());
            }
            if (this.amountTip != null) {
               xmlWriter.writeAttributeString("tip", this.amountTip.toString());
            }
            xmlWriter.writeString(this.amount.toString());
            xmlWriter.writeEndElement();
         }

         // <CurrencyCode>
         if (this.currencyCode != null) {
            xmlWriter.writeElementString("CurrencyCode", this.currencyCode);
         }

         // <DCC>
         if (this.dcc != null && this.dcc.getAmount() != null) {
            // CurrencyCode, ExchangeRate and MarginRate are written with no null checks once DCC
            // opens, while the Amount extras and CommissionAmount are each optional.
            xmlWriter.writeStartElement("DCC");
            xmlWriter.writeElementString("CurrencyCode", this.dcc.getCurrencyCode());
            xmlWriter.writeStartElement("Amount");
            if (this.dcc.getAmountUnit() == AmountUnit.Major) {
               xmlWriter.writeAttributeString("unit", "major");
            }
            if (this.dcc.getAmountOther() != null) {
               xmlWriter.writeAttributeString("other", this.dcc.getAmountOther());
            }
            if (this.dcc.getAmountOtherTransactionFee() != null) {
               xmlWriter.writeAttributeString("otherTransactionFee", this.dcc.getAmountOtherTransactionFee());
            }
            if (this.dcc.getAmountTip() != null) {
               xmlWriter.writeAttributeString("tip", this.dcc.getAmountTip());
            }
            xmlWriter.writeString(this.dcc.getAmount());
            xmlWriter.writeEndElement();
            xmlWriter.writeElementString("ExchangeRate", this.dcc.getExchangeRate());
            xmlWriter.writeElementString("MarginRate", this.dcc.getMarginRate());
            // <CommissionAmount>
            if (this.dcc.getCommissionAmount() != null) {
               xmlWriter.writeStartElement("CommissionAmount");
               // The commission amount has its own unit getter, so its major marker is independent
               // of the unit of the DCC amount.
               if (this.dcc.getCommisssionAmountUnit() == AmountUnit.Major) {
                  xmlWriter.writeAttributeString("unit", "major");
               }
               xmlWriter.writeString(this.dcc.getCommissionAmount());
               xmlWriter.writeEndElement();
            }
            xmlWriter.writeEndElement();
         }

         // <VoiceReferralResult>
         if (this.requestType == RequestType.VoiceReferralNotification) {
            // VoiceReferralResult depends on the request type, not on whether the field is set, so
            // every VoiceReferralNotification carries it, Empty included; validate rejects Empty
            // for that type.
            xmlWriter.writeElementString("VoiceReferralResult", this.voiceReferralResult.toString());
         }

         // <AuthCode>
         if (this.requestType == RequestType.VoiceReferralNotification || this.requestType == RequestType.Offline) {
            // AuthCode is written only for VoiceReferralNotification and Offline requests; on any
            // other type a set authCode is ignored.
            if (this.authCode != null) {
               xmlWriter.writeElementString("AuthCode", this.authCode);
            }
         }

         // <VoidReason>
         if (this.voidReason != VoidReason.Empty) {
            // VoidReason is written for any request type whenever it is not Empty, although
            // validate requires it only for Void.
            xmlWriter.writeElementString("VoidReason", this.voidReason.toString());
         }

         // Closes TransactionDetails; everything from MessageType to VoidReason must stay above
         // this line to remain its child.
         xmlWriter.writeEndElement();

         // <TerminalDetails>
         xmlWriter.writeStartElement("TerminalDetails");
         // Each TerminalDetails child is optional here, even though validate requires terminalId,
         // transactionKey, softwareName and softwareVersion.
         if (this.terminalId != null) {
            xmlWriter.writeElementString("TerminalID", this.terminalId);
         }
         if (this.transactionKey != null) {
            xmlWriter.writeElementString("TransactionKey", this.transactionKey);
         }
         if (this.machineReference != null) {
            xmlWriter.writeElementString("MachineReference", this.machineReference);
         }
         if (this.softwareName != null) {
            // Software is keyed on the name: a version without a name is not written, and a name
            // without a version gets no version attribute.
            xmlWriter.writeStartElement("Software");
            if (this.softwareVersion != null) {
               xmlWriter.writeAttributeString("version", this.softwareVersion);
            }
            xmlWriter.writeString(this.softwareName);
            xmlWriter.writeEndElement();
         }

         // <POI>
         if (this.pointOfInteraction != null) {
            // POI is made only of attributes. Each of the five point-of-interaction properties
            // becomes an attribute when non-null.
            xmlWriter.writeStartElement("POI");
            if (this.pointOfInteraction.getMake() != null) {
               xmlWriter.writeAttributeString("make", this.pointOfInteraction.getMake());
            }
            if (this.pointOfInteraction.getModel() != null) {
               xmlWriter.writeAttributeString("model", this.pointOfInteraction.getModel());
            }
            if (this.pointOfInteraction.getSerialNumber() != null) {
               xmlWriter.writeAttributeString("serialNumber", this.pointOfInteraction.getSerialNumber());
            }
            if (this.pointOfInteraction.getFirmwareName() != null) {
               xmlWriter.writeAttributeString("firmwareName", this.pointOfInteraction.getFirmwareName());
            }
            if (this.pointOfInteraction.getFirmwareVersion() != null) {
               xmlWriter.writeAttributeString("firmwareVersion", this.pointOfInteraction.getFirmwareVersion());
            }
            xmlWriter.writeEndElement();
         }

         // Component is always written and identifies this library through Client's SDK name and
         // version, independent of any request field.
         xmlWriter.writeStartElement("Component");
         xmlWriter.writeAttributeString("version", Client.getCardEaseXMLSDKVersion());
         xmlWriter.writeString(Client.getCardEaseXMLSDKName());

         xmlWriter.writeEndElement();

         // Closes TerminalDetails; Component must stay its last child.
         xmlWriter.writeEndElement(); // </TerminalDetails>

         // <CardDetails>

         if (this.requestType == RequestType.Auth ||
               this.requestType == RequestType.Conf ||
               this.requestType == RequestType.Offline ||
               this.requestType == RequestType.PreAuth ||
               this.requestType == RequestType.Recurring ||
               this.requestType == RequestType.Refund ||
               this.requestType == RequestType.Void) {
            // Only the seven request types listed above carry CardDetails; for other types, such
            // as Query, ICCManagement and VoiceReferralNotification, no card fields are written.
            // Within those seven, the element appears only when ICC tags, track 2, a PAN or a card
            // reference exists.
            if ((this.iccTags != null && this.iccTags.size() != 0) || this.track2 != null || this.pan != null || this.cardReference != null) {
               xmlWriter.writeStartElement("CardDetails");
               // Exactly one card source is written, chosen by priority: ICC tags first, then
               // track 2 for CAT, then manual entry. validate enforces a single source for Auth
               // (except Cash and Cheque), Offline and PreAuth; for Conf, Refund, Void and
               // Recurring this order decides which set data wins.
               if (this.iccTags != null && this.iccTags.size() != 0) {
                  // <ICC>
                  xmlWriter.writeStartElement("ICC");
                  if (this.contactless) {
                     xmlWriter.writeAttributeString("contactless", "true");
                  }
                  // The type attribute is written unconditionally from iccType, which defaults to
                  // EMV.
                  xmlWriter.writeAttributeString("type", this.iccType);
                  for (ICCTag iccTag : (List<ICCTag>) this.iccTags) {
                     // Null entries are skipped so a list with gaps still serialises; validate
                     // rejects such entries instead when ICC tags are the chosen source.
                     if (iccTag == null) {
                        continue;
                     }
                     xmlWriter.writeStartElement("ICCTag");
                     xmlWriter.writeAttributeString("tagid", iccTag.getID());
                     // Only String-typed tags get a type attribute; tags of every other value type
                     // are written without one.
                     if (iccTag.getType() == ICCTagValueType.String) {
                        xmlWriter.writeAttributeString("type", "string");
                     }
                     xmlWriter.writeString(iccTag.getValue());
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }
               else if (this.track2 != null) {
                  // <CAT>
                  xmlWriter.writeStartElement("CAT");
                  // CAT carries the contactless and fallback flags as attributes only when true.
                  // Track 2 is known to be set in this branch, and tracks 1 and 3 are added when
                  // present.
                  if (this.contactless) {
                     xmlWriter.writeAttributeString("contactless", "true");
                  }
                  if (this.iccFallback) {
                     xmlWriter.writeAttributeString("fallback", "true");
                  }
                  if (this.track1 != null) {
                     xmlWriter.writeElementString("Track1", this.track1);
                  }
                  if (this.track2 != null) {
                     xmlWriter.writeElementString("Track2", this.track2);
                  }
                  if (this.track3 != null) {
                     xmlWriter.writeElementString("Track3", this.track3);
                  }
                  xmlWriter.writeEndElement();
               }
               // <Manual>
               else if (this.pan != null || this.cardReference != null) {
                  // Manual opens when either a PAN or a card reference exists, so reference-based
                  // and keyed entry share this element. Its children follow in the order
                  // CardReference, CardHash, PAN, ExpiryDate, StartDate, IssueNumber.
                  xmlWriter.writeStartElement("Manual");
                  if (this.manualType != null) {
                     xmlWriter.writeAttributeString("type", this.manualType);
                  }
                  if (this.cardReference != null) {
                     xmlWriter.writeElementString("CardReference", this.cardReference);
                  }
                  if (this.cardHash != null) {
                     xmlWriter.writeElementString("CardHash", this.cardHash);
                  }
                  if (this.pan != null) {
                     xmlWriter.writeElementString("PAN", this.pan);
                  }
                  if (this.expiryDate != null) {
                     // The date format attributes are optional here; expiryDateFormat and
                     // startDateFormat default to yyMM, so they are written unless set to null.
                     xmlWriter.writeStartElement("ExpiryDate");
                     if (this.expiryDateFormat != null) {
                        xmlWriter.writeAttributeString("format", this.expiryDateFormat);
                     }
                     xmlWriter.writeString(this.expiryDate);
                     xmlWriter.writeEndElement();
                  }
                  if (this.startDate != null) {
                     xmlWriter.writeStartElement("StartDate");
                     if (this.startDateFormat != null) {
                        xmlWriter.writeAttributeString("format", this.startDateFormat);
                     }
                     xmlWriter.writeString(this.startDate);
                     xmlWriter.writeEndElement();
                  }
                  if (this.issueNumber != null) {
                     xmlWriter.writeElementString("IssueNumber", this.issueNumber);
                  }
                  xmlWriter.writeEndElement();
               }

               // <AdditionalVerification>
               // <Address>
               // <CSC>
               // <Zip>
               if (this.address != null || this.csc != null || this.zipCode != null) {
                  // AdditionalVerification sits beside the card source element and is written when
                  // any of address, CSC or zip code is set, whichever source was chosen.
                  xmlWriter.writeStartElement("AdditionalVerification");
                  if (this.address != null) {
                     xmlWriter.writeElementString("Address", this.address);
                  }
                  if (this.csc != null) {
                     xmlWriter.writeElementString("CSC", this.csc);
                  }
                  if (this.zipCode != null) {
                     xmlWriter.writeElementString("Zip", this.zipCode);
                  }
                  xmlWriter.writeEndElement();
               }

               // <Address>
               if (this.cardHolderAddress != null && !this.cardHolderAddress.isEmpty()) {
                  // Card holder address, contact and 3-D Secure data live inside CardDetails, so
                  // they are written only for the seven card types and only when some card source
                  // exists.
                  xmlWriter.writeStartElement("Address");
                  xmlWriter.writeAttributeString("format", "standard");
                  if (this.cardHolderAddress.getRecipient() != null) {
                     List<String> stringList = this.cardHolderAddress.getRecipient();
                     for (int i = 0; i < stringList.size(); i++) {
                        xmlWriter.writeStartElement("Recipient");
                        xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                        xmlWriter.writeString(stringList.get(i).toString());
                        xmlWriter.writeEndElement();
                     }
                  }
                  if (this.cardHolderAddress.getLines() != null) {
                     List<String> stringList = this.cardHolderAddress.getLines();
                     for (int i = 0; i < stringList.size(); i++) {
                        xmlWriter.writeStartElement("Line");
                        xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                        xmlWriter.writeString(stringList.get(i).toString());
                        xmlWriter.writeEndElement();
                     }
                  }
                  if (this.cardHolderAddress.getCity() != null) {
                     xmlWriter.writeElementString("City", this.cardHolderAddress.getCity());
                  }
                  if (this.cardHolderAddress.getState() != null) {
                     xmlWriter.writeElementString("State", this.cardHolderAddress.getState());
                  }
                  if (this.cardHolderAddress.getZipCode() != null) {
                     xmlWriter.writeElementString("ZipCode", this.cardHolderAddress.getZipCode());
                  }
                  if (this.cardHolderAddress.getCountry() != null) {
                     xmlWriter.writeElementString("Country", this.cardHolderAddress.getCountry());
                  }
                  xmlWriter.writeEndElement();
               }

               // <Contact>
               if (this.cardHolderEmailAddresses != null && this.cardHolderEmailAddresses.size() != 0 ||
                     this.cardHolderName != null && !this.cardHolderName.isEmpty() ||
                     this.cardHolderPhoneNumbers != null && this.cardHolderPhoneNumbers.size() != 0) {
                  // The card holder contact uses the same Contact layout as Delivery and Invoice:
                  // an email list, a name and a phone list, each guarded separately.
                  xmlWriter.writeStartElement("Contact");
                  // <EmailAddressList>
                  if (this.cardHolderEmailAddresses != null && this.cardHolderEmailAddresses.size() != 0) {
                     xmlWriter.writeStartElement("EmailAddressList");
                     for (int i = 0; i < this.cardHolderEmailAddresses.size(); i++) {
                        EmailAddress address = (EmailAddress) this.cardHolderEmailAddresses.get(i);
                        xmlWriter.writeStartElement("EmailAddress");
                        xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                        xmlWriter.writeAttributeString("type", address.getType().toString());
                        xmlWriter.writeString(address.getAddress());
                        xmlWriter.writeEndElement();
                     }
                     xmlWriter.writeEndElement();
                  }
                  // <Name>
                  if (this.cardHolderName != null && !this.cardHolderName.isEmpty()) {
                     xmlWriter.writeStartElement("Name");
                     if (this.cardHolderName.getTitle() != null) {
                        xmlWriter.writeElementString("Title", this.cardHolderName.getTitle());
                     }
                     if (this.cardHolderName.getFirstName() != null) {
                        xmlWriter.writeElementString("FirstName", this.cardHolderName.getFirstName());
                     }
                     if (this.cardHolderName.getInitials() != null) {
                        xmlWriter.writeElementString("Initials", this.cardHolderName.getInitials());
                     }
                     if (this.cardHolderName.getLastName() != null) {
                        xmlWriter.writeElementString("LastName", this.cardHolderName.getLastName());
                     }
                     xmlWriter.writeEndElement();
                  }
                  // <PhoneNumberList>
                  if (this.cardHolderPhoneNumbers != null && this.cardHolderPhoneNumbers.size() != 0) {
                     xmlWriter.writeStartElement("PhoneNumberList");
                     for (int i = 0; i < this.cardHolderPhoneNumbers.size(); i++) {
                        PhoneNumber phoneNumber = (PhoneNumber) this.cardHolderPhoneNumbers.get(i);
                        xmlWriter.writeStartElement("PhoneNumber");
                        xmlWriter.writeAttributeString("id", Integer.toString(i + 1));
                        xmlWriter.writeAttributeString("type", phoneNumber.getType().toString());
                        xmlWriter.writeString(phoneNumber.getNumber());
                        xmlWriter.writeEndElement();
                     }
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }
               // <ThreeDSecure>
               if (this.threeDSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty ||
                     this.threeDSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty) {
                  // ThreeDSecure opens when either enrolment or transaction status is set, and
                  // ECI, IAV and XID are optional children. validate requires enrolment and status
                  // together, so after a passing validate both elements are present.
                  xmlWriter.writeStartElement("ThreeDSecure");
                  // <CardHolderEnrolled>
                  if (this.threeDSecureCardHolderEnrolled != ThreeDSecureCardHolderEnrolled.Empty) {
                     xmlWriter.writeElementString("CardHolderEnrolled", this.threeDSecureCardHolderEnrolled.toString());
                  }
                  if (this.threeDSecureEci != null) {
                     xmlWriter.writeElementString("ECI", this.threeDSecureEci);
                  }
                  if (this.threeDSecureIav != null) {
                     xmlWriter.writeStartElement("IAV");
                     if (this.threeDSecureIavAlgorithm != null) {
                        xmlWriter.writeAttributeString("algorithm", this.threeDSecureIavAlgorithm);
                     }
                     // The IAV format attribute is always written because it defaults to Base64,
                     // while the algorithm attribute depends on its own field.
                     xmlWriter.writeAttributeString("format", this.threeDSecureIavFormat.toString());
                     xmlWriter.writeString(this.threeDSecureIav);
                     xmlWriter.writeEndElement();
                  }
                  if (this.threeDSecureTransactionStatus != ThreeDSecureTransactionStatus.Empty) {
                     xmlWriter.writeElementString("TransactionStatus", this.threeDSecureTransactionStatus.toString());
                  }
                  if (this.threeDSecureXid != null) {
                     xmlWriter.writeStartElement("XID");
                     // The XID format defaults to Ascii and, like the IAV format, is written on
                     // every XID.
                     xmlWriter.writeAttributeString("format", this.threeDSecureXidFormat.toString());
                     xmlWriter.writeString(this.threeDSecureXid);
                     xmlWriter.writeEndElement();
                  }
                  xmlWriter.writeEndElement();
               }
               // Closes CardDetails; the ThreeDSecure block must stay inside it.
               xmlWriter.writeEndElement();
            }
         }
         // Closes Request; each of the three sections above closed itself, so this is the last
         // open element.
         xmlWriter.writeEndElement();
         xmlWriter.writeEndDocument();
         // The writer is closed only on success; when an IOException escapes earlier, the catch
         // rewraps it and the writer is not closed here.
         xmlWriter.close();
      }
      catch (IOException ioException) {
         // Wrapping keeps IOException out of the public signature, and the original is attached as
         // the cause.
         throw new CardEaseXMLRequestException("Unable to generate XML for request", ioException);
      }
   }

   /**
    * Gets the address.
    * 
    * @return cardholder address
    */
   public String getAddress() {
      // Returns the free-text verification address sent in AdditionalVerification, not the
      // structured card holder Address.
      return this.address;
   }

   /**
    * Gets the amount.
    * 
    * @return amount
    */
   public String getAmount() {
      return this.amount;
   }

   /**
    * Gets the amount other.
    * 
    * @return the amount other
    */
   public String getAmountOther() {
      return this.amountOther;
   }

   /**
    * Gets the amount other transaction fee.
    * 
    * @return the amount other transaction fee
    */
   public String getAmountOtherTransactionFee() {
      return this.amountOtherTransactionFee;
   }

   /**
    * Gets the amount tip.
    * 
    * @return the amount tip
    */
   public String getAmountTip() {
      return this.amountTip;
   }

   /**
    * Gets the type of the amount.
    * 
    * @return the type of the amount
    */
   public AmountType getAmountType() {
      return this.amountType;
   }

   /**
    * Gets the amount unit.
    * 
    * @return the amount unit
    */
   public AmountUnit getAmountUnit() {
      return this.amountUnit;
   }

   /**
    * Gets the auth code.
    * 
    * @return the auth code
    */
   public String getAuthCode() {
      return this.authCode;
   }

   /**
    * Gets the automatic confirm.
    * 
    * @return whether auto confirm is set to on/off
    */
   public boolean getAutoConfirm() {
      // Reports only the autoConfirm flag; the separate allowMultipleConfirm flag has a setter but
      // no getter.
      return this.autoConfirm;
   }

   /**
    * Gets the batch reference.
    * 
    * @return the batch reference
    */
   public String getBatchReference() {
      return this.batchReference;
   }

   /**
    * Gets the CSC.
    * 
    * @return the CSC
    */
   public String getCSC() {
      return this.csc;
   }

   /**
    * Gets the card ease reference.
    * 
    * @return the card ease reference
    */
   public String getCardEaseReference() {
      return this.cardEaseReference;
   }

   /**
    * Gets the card ease XML version.
    * 
    * @return the card ease XML version
    */
   public String getCardEaseXMLVersion() {
      return this.cardEaseXmlVersion;
   }

   /**
    * Gets the card hash.
    * 
    * @return the card hash
    */
   public String getCardHash() {
      return this.cardHash;
   }

   /**
    * Gets the card holder address.
    * 
    * @return the card holder address
    */
   public Address getCardHolderAddress() {
      // Returns the stored Address object itself, so changes made through it appear in the next
      // write.
      return this.cardHolderAddress;
   }

   /**
    * Gets the card holder email addresses.
    * 
    * @return the card holder email addresses
    */
   public List<EmailAddress> getCardHolderEmailAddresses() {
      // Returns the stored list itself, so changes made through it alter this request and what the
      // writer emits.
      return this.cardHolderEmailAddresses;
   }

   /**
    * Gets the card holder name.
    * 
    * @return the card holder name
    */
   public Name getCardHolderName() {
      return this.cardHolderName;
   }

   /**
    * Gets the card holder phone numbers.
    * 
    * @return the card holder phone numbers
    */
   public List<PhoneNumber> getCardHolderPhoneNumbers() {
      return this.cardHolderPhoneNumbers;
   }

   /**
    * Gets the card reference.
    * 
    * @return the card reference
    */
   public String getCardReference() {
      return this.cardReference;
   }

   /**
    * Gets the contactless.
    * 
    * @return the contactless
    */
   public boolean getContactless() {
      return this.contactless;
   }

   /**
    * Gets the currency code.
    * 
    * @return the currency code
    */
   public String getCurrencyCode() {
      return this.currencyCode;
   }

   /**
    * Gets the dcc.
    * 
    * @return the dcc
    */
   public DCC getDCC() {
      // Returns the DCC object held by this request; changes to it show in the next write.
      return this.dcc;
   }

   /**
    * Gets the delivery address.
    * 
    * @return the delivery address
    */
   public Address getDeliveryAddress() {
      return this.deliveryAddress;
   }

   /**
    * Gets the delivery email addresses.
    * 
    * @return the delivery email addresses
    */
   public List<EmailAddress> getDeliveryEmailAddresses() {
      return this.deliveryEmailAddresses;
   }

   /**
    * Gets the delivery name.
    * 
    * @return the delivery name
    */
   public Name getDeliveryName() {
      return this.deliveryName;
   }

   /**
    * Gets the delivery phone numbers.
    * 
    * @return the delivery phone numbers
    */
   public List<PhoneNumber> getDeliveryPhoneNumbers() {
      return this.deliveryPhoneNumbers;
   }

   /**
    * Gets the expiry date.
    * 
    * @return the expiry date
    */
   public String getExpiryDate() {
      return this.expiryDate;
   }

   /**
    * Gets the expiry date format.
    * 
    * @return the expiry date format
    */
   public String getExpiryDateFormat() {
      return this.expiryDateFormat;
   }

   /**
    * Gets the extended properties.
    * 
    * @return the extended properties
    */
   public List<ExtendedProperty> getExtendedProperties() {
      // Returns the live list whose entry names become the id attributes of ExtendedProperty
      // elements.
      return this.extendedProperties;
   }

   /**
    * Gets the ICC fallback.
    * 
    * @return the ICC fallback
    */
   public boolean getICCFallback() {
      return this.iccFallback;
   }

   /**
    * Gets the ICC management function.
    * 
    * @return the ICC management function
    */
   @Deprecated
   public String getICCManagementFunction() {
      // Reads subType; the ICC management function and the sub type are one field.
      return this.subType;
   }

   /**
    * Gets the ICC tags.
    * 
    * @return the ICC tags
    */
   public List<ICCTag> getICCTags() {
      // Returns the live tag list; null entries in it are skipped by the writer but rejected by
      // validate when ICC is the card source.
      return this.iccTags;
   }

   /**
    * Gets the type of the ICC.
    * 
    * @return the type of the ICC
    */
   public String getICCType() {
      return this.iccType;
   }

   /**
    * Gets the invoice address.
    * 
    * @return the invoice address
    */
   public Address getInvoiceAddress() {
      return this.invoiceAddress;
   }

   /**
    * Gets the invoice email addresses.
    * 
    * @return the invoice email addresses
    */
   public List<EmailAddress> getInvoiceEmailAddresses() {
      return this.invoiceEmailAddresses;
   }

   /**
    * Gets the invoice name.
    * 
    * @return the invoice name
    */
   public Name getInvoiceName() {
      return this.invoiceName;
   }

   /**
    * Gets the invoice phone numbers.
    * 
    * @return the invoice phone numbers
    */
   public List<PhoneNumber> getInvoicePhoneNumbers() {
      return this.invoicePhoneNumbers;
   }

   /**
    * Gets the issue number.
    * 
    * @return the issue number
    */
   public String getIssueNumber() {
      return this.issueNumber;
   }

   /**
    * Gets the machine reference.
    * 
    * @return the machine reference
    */
   public String getMachineReference() {
      return this.machineReference;
   }

   /**
    * Gets the type of the manual.
    * 
    * @return the type of the manual
    */
   public String getManualType() {
      return this.manualType;
   }

   /**
    * Gets the offline date time.
    * 
    * @return the offline date time
    */
   public String getOfflineDateTime() {
      return this.offlineDateTime;
   }

   /**
    * Gets the offline date time format.
    * 
    * @return the offline date time format
    */
   public String getOfflineDateTimeFormat() {
      return this.offlineDateTimeFormat;
   }

   /**
    * Gets the originating IP address.
    * 
    * @return the originating IP address
    */
   public String getOriginatingIPAddress() {
      return this.originatingIpAddress;
   }

   /**
    * Gets the pan.
    * 
    * @return the pan
    */
   public String getPAN() {
      return this.pan;
   }

   /**
    * Gets the point of interaction.
    * 
    * @return the point of interation
    */
   public PointOfInteraction getPointOfInteraction() {
      return this.pointOfInteraction;
   }

   /**
    * Gets the products.
    * 
    * @return the products
    */
   public List<Product> getProducts() {
      // Returns the live product list; its order is the 1-based id order of the written
      // ProductList.
      return this.products;
   }

   /**
    * Gets the recurring action date.
    * 
    * @return the recurring action date
    */
   public String getRecurringActionDate() {
      return this.recurringActionDate;
   }

   /**
    * Gets the recurring action date format.
    * 
    * @return the recurring action date format
    */
   public String getRecurringActionDateFormat() {
      return this.recurringActionDateFormat;
   }

   /**
    * Gets the recurring final amount.
    * 
    * @return the recurring final amount
    */
   public String getRecurringFinalAmount() {
      return this.recurringFinalAmount;
   }

   /**
    * Gets the recurring final amount unit.
    * 
    * @return the recurring final amount unit
    */
   public AmountUnit getRecurringFinalAmountUnit() {
      return this.recurringFinalAmountUnit;
   }

   /**
    * Gets the recurring final date.
    * 
    * @return the recurring final date
    */
   public String getRecurringFinalDate() {
      return this.recurringFinalDate;
   }

   /**
    * Gets the recurring final date format.
    * 
    * @return the recurring final date format
    */
   public String getRecurringFinalDateFormat() {
      return this.recurringFinalDateFormat;
   }

   /**
    * Gets the recurring initial amount.
    * 
    * @return the recurring initial amount
    */
   public String getRecurringInitialAmount() {
      return this.recurringInitialAmount;
   }

   /**
    * Gets the recurring initial amount unit.
    * 
    * @return the recurring initial amount unit
    */
   public AmountUnit getRecurringInitialAmountUnit() {
      return this.recurringInitialAmountUnit;
   }

   /**
    * Gets the recurring initial date.
    * 
    * @return the recurring initial date
    */
   public String getRecurringInitialDate() {
      return this.recurringInitialDate;
   }

   /**
    * Gets the recurring initial date format.
    * 
    * @return the recurring initial date format
    */
   public String getRecurringInitialDateFormat() {
      return this.recurringInitialDateFormat;
   }

   /**
    * Gets the recurring regular amount.
    * 
    * @return the recurring regular amount
    */
   public String getRecurringRegularAmount() {
      return this.recurringRegularAmount;
   }

   /**
    * Gets the recurring regular amount unit.
    * 
    * @return the recurring regular amount unit
    */
   public AmountUnit getRecurringRegularAmountUnit() {
      return this.recurringRegularAmountUnit;
   }

   /**
    * Gets the recurring regular end date.
    * 
    * @return the recurring regular end date
    */
   public String getRecurringRegularEndDate() {
      return this.recurringRegularEndDate;
   }

   /**
    * Gets the recurring regular end date format.
    * 
    * @return the recurring regular end date format
    */
   public String getRecurringRegularEndDateFormat() {
      return this.recurringRegularEndDateFormat;
   }

   /**
    * Gets the recurring regular frequency.
    * 
    * @return the recurring regular frequency
    */
   public Frequency getRecurringRegularFrequency() {
      return this.recurringRegularFrequency;
   }

   /**
    * Gets the recurring regular frequency rounding.
    * 
    * @return the recurring regular frequency rounding
    */
   public FrequencyRounding getRecurringRegularFrequencyRounding() {
      return this.recurringRegularFrequencyRounding;
   }

   /**
    * Gets the recurring regular maximum payments.
    * 
    * @return the recurring regular maximum payments
    */
   public int getRecurringRegularMaximumPayments() {
      // Zero means no limit was set, and writeRecurring then omits MaximumPayments.
      return this.recurringRegularMaximumPayments;
   }

   /**
    * Gets the recurring regular start date.
    * 
    * @return the recurring regular start date
    */
   public String getRecurringRegularStartDate() {
      return this.recurringRegularStartDate;
   }

   /**
    * Gets the recurring regular start date format.
    * 
    * @return the recurring regular start date format
    */
   public String getRecurringRegularStartDateFormat() {
      return this.recurringRegularStartDateFormat;
   }

   /**
    * Gets the type of the request.
    * 
    * @return the type of the request
    */
   public RequestType getRequestType() {
      return this.requestType;
   }

   /**
    * Gets the software name.
    * 
    * @return the software name
    */
   public String getSoftwareName() {
      return this.softwareName;
   }

   /**
    * Gets the software version.
    * 
    * @return the software version
    */
   public String getSoftwareVersion() {
      return this.softwareVersion;
   }

   /**
    * Gets the start date.
    * 
    * @return the start date
    */
   public String getStartDate() {
      return this.startDate;
   }

   /**
    * Gets the start date format.
    * 
    * @return the start date format
    */
   public String getStartDateFormat() {
      return this.startDateFormat;
   }

   /**
    * Gets the sub type.
    * 
    * @return the sub type
    */
   public String getSubType() {
      return this.subType;
   }

   /**
    * Gets the terminal id.
    * 
    * @return the terminal id
    */
   public String getTerminalID() {
      return this.terminalId;
   }

   /**
    * Gets the threeD secure card holder enrolled.
    * 
    * @return the three D secure card holder enrolled
    */
   public ThreeDSecureCardHolderEnrolled getThreeDSecureCardHolderEnrolled() {
      return this.threeDSecureCardHolderEnrolled;
   }

   /**
    * Gets the threeDSecureECI
    * 
    * @return the threeDSecure ECI
    */
   public String getThreeDSecureECI() {
      return this.threeDSecureEci;
   }

   /**
    * Gets the threeDSecure IAV
    * 
    * @return the threeDSecure IAV
    */
   public String getThreeDSecureIAV() {
      return this.threeDSecureIav;
   }

   /**
    * Gets the DSecure IAV algorithm
    * 
    * @return the threeDSecure IAV algorithm
    */
   public String getThreeDSecureIAVAlgorithm() {
      return this.threeDSecureIavAlgorithm;
   }

   /**
    * Gets the three DS ecure I AV format.
    * 
    * @return the three DS ecure I AV format
    */
   public IAVFormat getThreeDSecureIAVFormat() {
      return this.threeDSecureIavFormat;
   }

   /**
    * Gets the three D secure transaction status.
    * 
    * @return the three DS ecure transaction status
    */
   public ThreeDSecureTransactionStatus getThreeDSecureTransactionStatus() {
      return this.threeDSecureTransactionStatus;
   }

   /**
    * Gets the three DS ecure XID.
    * 
    * @return the three DS ecure XID
    */
   public String getThreeDSecureXID() {
      return this.threeDSecureXid;
   }

   /**
    * Gets the three DS ecure XID format.
    * 
    * @return the three DS ecure XID format
    */
   public XIDFormat getThreeDSecureXIDFormat() {
      return this.threeDSecureXidFormat;
   }

   /**
    * Gets the track1.
    * 
    * @return the track1
    */
   public String getTrack1() {
      return this.track1;
   }

   /**
    * Gets the track2.
    * 
    * @return the track2
    */
   public String getTrack2() {
      return this.track2;
   }

   /**
    * Gets the track3.
    * 
    * @return the track3
    */
   public String getTrack3() {
      return this.track3;
   }

   /**
    * Gets the transaction key.
    * 
    * @return the transaction key
    */
   public String getTransactionKey() {
      return this.transactionKey;
   }

   /**
    * Gets the user reference.
    * 
    * @return the user reference
    */
   public String getUserReference() {
      return this.userReference;
   }

   /**
    * Gets the voice referral result.
    * 
    * @return the voice referral result
    */
   public VoiceReferralResult getVoiceReferralResult() {
      return this.voiceReferralResult;
   }

   /**
    * Gets the void reason.
    * 
    * @return the void reason
    */
   public VoidReason getVoidReason() {
      return this.voidReason;
   }

   /**
    * Gets the zip code.
    * 
    * @return the zip code
    */
   public String getZipCode() {
      return this.zipCode;
   }

   /**
    * For ICCManagement requests only, requires a subType of exactly PublicKeyUpdate; the
    * comparison is case-sensitive, and every other request type passes untouched. validate calls
    * this second, after validateQuery.
    */
   public final void validateIccManagement() throws CardEaseXMLRequestException {
      if (this.requestType == RequestType.ICCManagement) {
         if (this.subType == null) {
            throw new CardEaseXMLRequestException("SubType must be specified for " + this.requestType + " requests");
         }
         else if (!this.subType.equals("PublicKeyUpdate")) {
            throw new CardEaseXMLRequestException("Invalid SubType for " + this.requestType + " request");
         }
      }
   }

   /**
    * For Query requests, requires one of four case-sensitive subtypes, and FraudState and
    * SettlementState also need a CardEaseReference. The checks run in order, so a null subType is
    * reported before an unknown one.
    */
   public final void validateQuery() throws CardEaseXMLRequestException {
      if (this.requestType == RequestType.Query) {
         if (this.subType == null) {
            throw new CardEaseXMLRequestException("SubType must be specified for " + this.requestType + " requests");
         }
         else if (!(this.subType.equals("CardScheme") ||
               this.subType.equals("FraudState") ||
               this.subType.equals("SettlementState") ||
               this.subType.equals("SupportedCardScheme"))) {
            throw new CardEaseXMLRequestException("Invalid SubType for " + this.requestType + " request");
         }
         else if ((this.subType.equals("FraudState") || this.subType.equals("SettlementState"))
               && this.cardEaseReference == null) {
            throw new CardEaseXMLRequestException("CardEaseReference must be specified for " + this.subType + " requests");
         }
      }
   }

   /**
    * Applies the recurring rules in both directions. A Recurring request must name one of four
    * subtypes and then passes either through the Setup validators or through
    * validateRecurringNonSetup. Any other request type must leave every recurring field unset.
    */
   public final void validateRecurring() throws CardEaseXMLRequestException {
      if (this.requestType == RequestType.Recurring) {
         if (this.subType == null) {
            throw new CardEaseXMLRequestException("SubType must be specified for " + this.requestType + " requests");
         }
         if (!(this.subType.equals("AdHoc") ||
               this.subType.equals("Cancel") ||
               this.subType.equals("Setup") ||
               this.subType.equals("Process"))) {
            throw new CardEaseXMLRequestException("Invalid SubType for Recurring request");
         }
         // Setup runs the Final, Initial, Regular and general Setup checks in that order, and the
         // first failing rule throws. A request that breaks several rules therefore reports the
         // one that comes earliest in this sequence.
         if (this.subType.equals("Setup")) {
            validateRecurringFinal();
            validateRecurringInitial();
            validateRecurringRegular();
            validateRecurringSetup();
         }
         else {
            validateRecurringNonSetup();
         }
      }
      else if (this.recurringActionDate != null ||
            this.recurringActionDateFormat != null ||
            this.recurringFinalAmount != null ||
            this.recurringFinalDate != null ||
            this.recurringFinalDateFormat != null ||
            this.recurringInitialAmount != null ||
            this.recurringInitialDate != null ||
            this.recurringInitialDateFormat != null ||
            this.recurringRegularAmount != null ||
            this.recurringRegularEndDate != null ||
            this.recurringRegularEndDateFormat != null ||
            this.recurringRegularFrequency != Frequency.Empty ||
            this.recurringRegularMaximumPayments != 0 ||
            this.recurringRegularStartDate != null ||
            this.recurringRegularStartDateFormat != null) {
         // Any recurring field set on a non-Recurring request is rejected here; the list matches
         // the early-return test in writeRecurring, so the two agree on what counts as set.
         throw new CardEaseXMLRequestException("Recurring properties cannot be specified for " + this.requestType + " requests");
      }
   }

   /**
    * Checks AdHoc, Cancel and Process recurring requests. These must name a CardEaseReference and
    * may not carry Initial, Regular or Final data; Cancel also refuses an amount, and the action
    * date is the only recurring data allowed.
    */
   public final void validateRecurringNonSetup() throws CardEaseXMLRequestException {
      if (this.subType.equals("Cancel") && this.amount != null) {
         throw new CardEaseXMLRequestException("Amount cannot be specified for " + this.subType + " requests");
      }
      if (this.cardEaseReference == null) {
         throw new CardEaseXMLRequestException("CardEaseReference must be specified for " +
               this.subType + " requests");
      }
      if (this.recurringFinalAmount != null || this.recurringFinalDate != null || this.recurringFinalDateFormat != null) {
         throw new CardEaseXMLRequestException("RecurringFinal properties cannot be specified for " +
               this.subType + " requests");
      }
      if (this.recurringInitialAmount != null || this.recurringInitialDate != null || this.recurringInitialDateFormat != null) {
         throw new CardEaseXMLRequestException("RecurringInitial properties cannot be specified for " +
               this.subType + " requests");
      }
      if (this.recurringRegularAmount != null ||
            this.recurringRegularEndDate != null ||
            this.recurringRegularEndDateFormat != null ||
            this.recurringRegularFrequency != Frequency.Empty ||
            this.recurringRegularMaximumPayments != 0 ||
            this.recurringRegularStartDate != null ||
            this.recurringRegularStartDateFormat != null) {
         throw new CardEaseXMLRequestException("RecurringRegular properties cannot be specified for " +
               this.subType + " requests");
      }
      // The action date and its format must come together. The format must be 1 to 10 allowed
      // characters, and the date must have exactly as many characters as the format: a
      // six-character format needs a six-character date, while the date's characters themselves
      // are not checked.
      if (this.recurringActionDate != null || this.recurringActionDateFormat != null) {
         if (this.recurringActionDate == null || this.recurringActionDateFormat == null) {
            throw new CardEaseXMLRequestException("RecurringActionDate and RecurringActionDateFormat must be specified");
         }
         if (this.recurringActionDateFormat.length() == 0 || this.recurringActionDateFormat.length() > 10) {
            throw new CardEaseXMLRequestException("RecurringActionDateFormat has an invalid format");
         }
         // The format is copied to a char array so each character can be tested with
         // isDateFormatChar; one disallowed character rejects the whole format.
         char[] characters = new char[this.recurringActionDateFormat.length()];
         this.recurringActionDateFormat.getChars(0, this.recurringActionDateFormat.length(), characters, 0);
         for (int i = 0; i < characters.length; i++) {
            if (!isDateFormatChar(characters[i])) {
               throw new CardEaseXMLRequestException("RecurringActionDateFormat has an invalid format");
            }
         }
         if (this.recurringActionDate.length() != this.recurringActionDateFormat.length()) {
            throw new CardEaseXMLRequestException("RecurringActionDate does not conform to RecurringActionDateFormat");
         }
      }
   }

   /**
    * Checks the Final part of a Setup request. Final data needs some Regular data, a final amount
    * needs an end point (a final date, a regular end date or maximum payments), the amount must be
    * a decimal, and the date and its format must come together and match in length.
    */
   public final void validateRecurringFinal() throws CardEaseXMLRequestException {
      if (this.subType.equals("Setup")) {
         if ((this.recurringFinalAmount != null ||
               this.recurringFinalDate != null ||
               this.recurringFinalDateFormat != null) &&
               this.recurringRegularAmount == null &&
               this.recurringRegularEndDate == null &&
               this.recurringRegularEndDateFormat == null &&
               this.recurringRegularFrequency == Frequency.Empty &&
               this.recurringRegularMaximumPayments == 0 &&
               this.recurringRegularStartDate == null &&
               this.recurringRegularStartDateFormat == null) {
            throw new CardEaseXMLRequestException("RecurringRegular properties must be specified with RecurringFinal properties");
         }
         // A final amount with maximum payments set to 12 passes, but a final amount with no final
         // date, no regular end date and maximum payments 0 throws.
         if (this.recurringFinalAmount != null &&
               this.recurringFinalDate == null &&
               this.recurringRegularEndDate == null &&
               this.recurringRegularMaximumPayments == 0) {
            throw new CardEaseXMLRequestException("RecurringFinalAmount must be specified with RecurringFinalDate, RecurringRegularEndDate or RecurringRegularMaximumPayments");
         }
         if (this.recurringFinalAmount != null && !isDecimalAmount(this.recurringFinalAmount)) {
            throw new CardEaseXMLRequestException("RecurringFinalAmount has an invalid format");
         }
         if (this.recurringFinalDate != null || this.recurringFinalDateFormat != null) {
            if (this.recurringFinalDate == null || this.recurringFinalDateFormat == null) {
               throw new CardEaseXMLRequestException("RecurringFinalDate and RecurringFinalDateFormat must be specified");
            }
            if (this.recurringFinalDateFormat.length() == 0 || this.recurringFinalDateFormat.length() > 10) {
               throw new CardEaseXMLRequestException("RecurringFinalDateFormat has an invalid format");
            }
            char[] characters = new char[this.recurringFinalDateFormat.length()];
            this.recurringFinalDateFormat.getChars(0, this.recurringFinalDateFormat.length(), characters, 0);
            for (int i = 0; i < characters.length; i++) {
               if (!isDateFormatChar(characters[i])) {
                  throw new CardEaseXMLRequestException("RecurringFinalDateFormat has an invalid format");
               }
            }
            if (this.recurringFinalDate.length() != this.recurringFinalDateFormat.length()) {
               throw new CardEaseXMLRequestException("RecurringFinalDate does not conform to RecurringFinalDateFormat");
            }
         }
      }
      else {
         // Reached only when this is called for a subtype other than Setup; validateRecurring
         // calls it only for Setup.
         throw new CardEaseXMLRequestException("RecurringFinal properties cannot be specified for " +
               this.subType + " requests");
      }
   }

   /**
    * Checks the Initial part of a Setup request. Initial data needs some Regular data, an initial
    * date needs an initial amount, the amount must be a decimal, and the date must pair with a
    * format of the same length.
    */
   public final void validateRecurringInitial() throws CardEaseXMLRequestException {
      if (this.subType.equals("Setup")) {
         if ((this.recurringInitialAmount != null ||
               this.recurringInitialDate != null ||
               this.recurringInitialDateFormat != null) &&
               this.recurringRegularAmount == null &&
               this.recurringRegularEndDate == null &&
               this.recurringRegularEndDateFormat == null &&
               this.recurringRegularFrequency == Frequency.Empty &&
               this.recurringRegularMaximumPayments == 0 &&
               this.recurringRegularStartDate == null &&
               this.recurringRegularStartDateFormat == null) {
            throw new CardEaseXMLRequestException("RecurringRegular properties must be specified with RecurringInitial properties");
         }
         // A date format set without a date still counts as date data here, so it too demands an
         // initial amount.
         if ((this.recurringInitialDate != null || this.recurringInitialDateFormat != null) && this.recurringInitialAmount == null) {
            throw new CardEaseXMLRequestException("RecurringInitialAmount must be specified with RecurringInitialDate");
         }
         if (this.recurringInitialAmount != null && !isDecimalAmount(this.recurringInitialAmount)) {
            throw new CardEaseXMLRequestException("RecurringInitialAmount has an invalid format");
         }
         if (this.recurringInitialDate != null || this.recurringInitialDateFormat != null) {
            if (this.recurringInitialDate == null || this.recurringInitialDateFormat == null) {
               throw new CardEaseXMLRequestException("RecurringInitialDate and RecurringInitialDateFormat must be specified");
            }
            if (this.recurringInitialDateFormat.length() == 0 || this.recurringInitialDateFormat.length() > 10) {
               throw new CardEaseXMLRequestException("RecurringInitialDateFormat has an invalid format");
            }
            char[] characters = new char[this.recurringInitialDateFormat.length()];
            this.recurringInitialDateFormat.getChars(0, this.recurringInitialDateFormat.length(), characters, 0);
            for (int i = 0; i < characters.length; i++) {
               if (!isDateFormatChar(characters[i])) {
                  throw new CardEaseXMLRequestException("RecurringInitialDateFormat has an invalid format");
               }
            }
            if (this.recurringInitialDate.length() != this.recurringInitialDateFormat.length()) {
               throw new CardEaseXMLRequestException("RecurringInitialDate does not conform to RecurringInitialDateFormat");
            }
         }
      }
      else {
         throw new CardEaseXMLRequestException("RecurringInitial properties cannot be specified for " +
               this.subType + " requests");
      }
   }

   /**
    * Checks the Regular part of a Setup request. An AdHoc frequency excludes any Final data, the
    * amount must be a decimal, the end and start dates must each pair with a format of matching
    * length, and maximum payments may not be negative. It does not itself require a frequency or
    * an amount; validateRecurringSetup checks those afterwards.
    */
   public final void validateRecurringRegular() throws CardEaseXMLRequestException {
      if (this.subType.equals("Setup")) {
         if (this.recurringRegularFrequency == Frequency.AdHoc &&
               (this.recurringFinalAmount != null || this.recurringFinalDate != null || this.recurringFinalDateFormat != null)) {
            throw new CardEaseXMLRequestException("RecurringFinal cannot be specified with RecurringRegularFrequency AdHoc");
         }
         if (this.recurringRegularAmount != null && !isDecimalAmount(this.recurringRegularAmount)) {
            throw new CardEaseXMLRequestException("RecurringRegularAmount has an invalid format");
         }
         if (this.recurringRegularEndDate != null || this.recurringRegularEndDateFormat != null) {
            if (this.recurringRegularEndDate == null || this.recurringRegularEndDateFormat == null) {
               throw new CardEaseXMLRequestException("RecurringRegularEndDate and RecurringRegularEndDateFormat must be specified");
            }
            if (this.recurringRegularEndDateFormat.length() == 0 || this.recurringRegularEndDateFormat.length() > 10) {
               throw new CardEaseXMLRequestException("RecurringRegularEndDateFormat has an invalid format");
            }
            char[] characters = new char[this.recurringRegularEndDateFormat.length()];
            this.recurringRegularEndDateFormat.getChars(0, this.recurringRegularEndDateFormat.length(), characters, 0);
            for (int i = 0; i < characters.length; i++) {
               if (!isDateFormatChar(characters[i])) {
                  throw new CardEaseXMLRequestException("RecurringRegularEndDateFormat has an invalid format");
               }
            }
            if (this.recurringRegularEndDate.length() != this.recurringRegularEndDateFormat.length()) {
               throw new CardEaseXMLRequestException("RecurringRegularEndDate does not conform to RecurringRegularEndDateFormat");
            }
         }
         // Zero is allowed because it is the unset marker; -1 throws.
         if (this.recurringRegularMaximumPayments < 0) {
            throw new CardEaseXMLRequestException("RecurringRegularMaximumPayments must be >= 0");
         }
         if (this.recurringRegularStartDate != null || this.recurringRegularStartDateFormat != null) {
            if (this.recurringRegularStartDate == null || this.recurringRegularStartDateFormat == null) {
               throw new CardEaseXMLRequestException("RecurringRegularStartDate and RecurringRegularStartDateFormat must be specified");
            }
            if (this.recurringRegularStartDateFormat.length() == 0 || this.recurringRegularStartDateFormat.length() > 10) {
               throw new CardEaseXMLRequestException("RecurringRegularStartDateFormat has an invalid format");
            }
            char[] characters = new char[this.recurringRegularStartDateFormat.length()];
            this.recurringRegularStartDateFormat.getChars(0, this.recurringRegularStartDateFormat.length(), characters, 0);
            for (int i = 0; i < characters.length; i++) {
               if (!isDateFormatChar(characters[i])) {
                  throw new CardEaseXMLRequestException("RecurringRegularStartDateFormat has an invalid format");
               }
            }
            if (this.recurringRegularStartDate.length() != this.recurringRegularStartDateFormat.length()) {
               throw new CardEaseXMLRequestException("RecurringRegularStartDate does not conform to RecurringRegularStartDateFormat");
            }
         }
      }
      else {
         throw new CardEaseXMLRequestException("RecurringInitial properties cannot be specified for " +
               this.subType + " requests");
      }
   }

   /**
    * General Setup checks: a Setup request carries no Amount and no CardEaseReference, must have a
    * UserReference and may not set an action date. It also needs a regular frequency, plus a
    * regular amount unless that frequency is AdHoc.
    */
   public final void validateRecurringSetup() throws CardEaseXMLRequestException {
      if (this.amount != null) {
         throw new CardEaseXMLRequestException("Amount cannot be specified for " + this.subType + " requests");
      }
      if (this.cardEaseReference != null) {
         throw new CardEaseXMLRequestException("CardEaseReference cannot be specified for " + this.subType + " requests");
      }
      if (this.userReference == null) {
         throw new CardEaseXMLRequestException("UserReference must be specified for " + this.subType + " requests");
      }
      if (this.recurringActionDate != null || this.recurringActionDateFormat != null) {
         throw new CardEaseXMLRequestException("RecurringActionDate and RecurringActionDateFormat cannot be specified for " +
               this.subType + " requests");
      }
      // An AdHoc schedule may omit the regular amount. This check runs before the frequency check,
      // so when both are missing the exception text names the frequency value rather than the
      // subtype.
      if (this.recurringRegularAmount == null && this.recurringRegularFrequency != Frequency.AdHoc) {
         throw new CardEaseXMLRequestException("RecurringRegularAmount must be specified for " +
               this.recurringRegularFrequency + " requests");
      }
      if (this.recurringRegularFrequency == Frequency.Empty) {
         throw new CardEaseXMLRequestException("RecurringRegularFrequency must be specified for " +
               this.subType + " requests");
      }
   }

   /**
    * Sets the address.
    * 
    * @param value
    *           the new address
    */
   public void setAddress(String value) {
      this.address = value;
   }

   /**
    * Sets the amount.
    * 
    * @param value
    *           the new amount
    */
   public void setAmount(String value) {
      // Stores the amount as given; its decimal shape is checked only when validate runs.
      this.amount = value;
   }

   /**
    * Sets the amount other.
    * 
    * @param value
    *           the new amount other
    */
   public void setAmountOther(String value) {
      this.amountOther = value;
   }

   /**
    * Sets the amount tip.
    * 
    * @param value
    *           the new amount tip
    */
   public void setAmountTip(String value) {
      this.amountTip = value;
   }

   /**
    * Sets the type of the amount.
    * 
    * @param value
    *           the new type of the amount
    */
   public void setAmountType(AmountType value) {
      this.amountType = value;
   }

   /**
    * Sets the amount unit.
    * 
    * @param value
    *           the new amount unit
    */
   public void setAmountUnit(AmountUnit value) {
      // Major adds unit=major to the main Amount element, while Minor leaves the attribute off.
      this.amountUnit = value;
   }

   /**
    * Sets the auth code.
    * 
    * @param value
    *           the new auth code
    */
   public void setAuthCode(String value) {
      this.authCode = value;
   }

   /**
    * Sets whether the request is sent with the autoconfirm attribute.
    * 
    * @param value
    *           to set auto confirm
    */
   public void setAutoConfirm(boolean value) {
      // When true, MessageType gets autoconfirm=true; false writes nothing.
      this.autoConfirm = value;
   }

   /**
    * Sets the batch reference.
    * 
    * @param value
    *           the new batch reference
    */
   public void setBatchReference(String value) {
      this.batchReference = value;
   }

   /**
    * Sets the CSC.
    * 
    * @param value
    *           the new CSC
    */
   public void setCSC(String value) {
      this.csc = value;
   }

   /**
    * Sets the card ease reference.
    * 
    * @param value
    *           the new card ease reference
    */
   public void setCardEaseReference(String value) {
      this.cardEaseReference = value;
   }

   /**
    * Sets the card hash.
    * 
    * @param value
    *           the new card hash
    */
   public void setCardHash(String value) {
      this.cardHash = value;
   }

   /**
    * Sets the card holder address.
    * 
    * @param value
    *           the new card holder address
    */
   public void setCardHolderAddress(Address value) {
      this.cardHolderAddress = value;
   }

   /**
    * Sets the card holder email addresses.
    * 
    * @param value
    *           the new card holder email addresses
    */
   public void setCardHolderEmailAddresses(List<EmailAddress> value) {
      // Stores the given list reference itself and accepts null; addCardHolderEmailAddress
      // recreates a list in that case, and the writer treats null like an empty list.
      this.cardHolderEmailAddresses = value;
   }

   /**
    * Sets the card holder name.
    * 
    * @param value
    *           the new card holder name
    */
   public void setCardHolderName(Name value) {
      this.cardHolderName = value;
   }

   /**
    * Sets the card holder phone numbers.
    * 
    * @param value
    *           the new card holder phone numbers
    */
   public void setCardHolderPhoneNumbers(List<PhoneNumber> value) {
      this.cardHolderPhoneNumbers = value;
   }

   /**
    * Sets the card reference.
    * 
    * @param value
    *           the new card reference
    */
   public void setCardReference(String value) {
      this.cardReference = value;
   }

   /**
    * Sets whether a Conf request allows multiple confirmations.
    * 
    * @param value
    *           to set confirm multiple
    */
   public void setConfirmAllowMultiple(boolean value) {
      // Has an effect only on Conf requests, where false adds allowMultipleConfirm=false to
      // MessageType; true, the default, writes nothing.
      this.allowMultipleConfirm = value;
   }

   /**
    * Sets the contactless.
    * 
    * @param value
    *           the new contactless
    */
   public void setContactless(boolean value) {
      this.contactless = value;
   }

   /**
    * Sets the currency code.
    * 
    * @param value
    *           the new currency code
    */
   public void setCurrencyCode(String value) {
      this.currencyCode = value;
   }

   /**
    * Sets the dcc.
    * 
    * @param value
    *           the new dcc
    */
   public void setDCC(DCC value) {
      // A null DCC is allowed and simply suppresses the DCC element.
      this.dcc = value;
   }

   /**
       * Sets the delivery address.
       * @param value the new delivery address
             */
   public void setDeliveryAddress(Address value) {
      this.deliveryAddress = value;
   }

   /**
    * Sets the delivery email addresses.
    * 
    * @param value
    *           the new delivery email addresses
    */
   public void setDeliveryEmailAddresses(List<EmailAddress> value) {
      this.deliveryEmailAddresses = value;
   }

   /**
    * Sets the delivery name.
    * 
    * @param value
    *           the new delivery name
    */
   public void setDeliveryName(Name value) {
      this.deliveryName = value;
   }

   /**
    * Sets the delivery phone numbers.
    * 
    * @param value
    *           the new delivery phone numbers
    */
   public void setDeliveryPhoneNumbers(List<PhoneNumber> value) {
      this.deliveryPhoneNumbers = value;
   }

   /**
    * Sets the expiry date.
    * 
    * @param value
    *           the new expiry date
    */
   public void setExpiryDate(String value) {
      this.expiryDate = value;
   }

   /**
    * Sets the expiry date format.
    * 
    * @param value
    *           the new expiry date format
    */
   public void setExpiryDateFormat(String value) {
      this.expiryDateFormat = value;
   }

   /**
    * Sets the extended properties.
    * 
    * @param value
    *           the new extended properties
    */
   public void setExtendedProperties(List<ExtendedProperty> value) {
      this.extendedProperties = value;
   }

   /**
    * Sets the ICC fallback.
    * 
    * @param value
    *           the new ICC fallback
    */
   public void setICCFallback(boolean value) {
      this.iccFallback = value;
   }

   /**
    * Sets the ICC management function.
    * 
    * @param value
    *           the new ICC management function
    */
   @Deprecated
   public void setICCManagementFunction(String value) {
      // Writes subType, the same field setSubType sets.
      this.subType = value;
   }

   /**
    * Sets the ICC tags.
    * 
    * @param value
    *           the new ICC tags
    */
   public void setICCTags(List<ICCTag> value) {
      this.iccTags = value;
   }

   /**
    * Sets the type of the ICC.
    * 
    * @param value
    *           the new type of the ICC
    */
   public void setICCType(String value) {
      // Becomes the ICC element's type attribute; validate rejects null or empty only when ICC
      // tags are the card source for Auth, Offline or PreAuth.
      this.iccType = value;
   }

   /**
    * Sets the invoice address.
    * 
    * @param value
    *           the new invoice address
    */
   public void setInvoiceAddress(Address value) {
      this.invoiceAddress = value;
   }

   /**
    * Sets the invoice email addresses.
    * 
    * @param value
    *           the new invoice email addresses
    */
   public void setInvoiceEmailAddresses(List<EmailAddress> value) {
      this.invoiceEmailAddresses = value;
   }

   /**
    * Sets the invoice name.
    * 
    * @param value
    *           the new invoice name
    */
   public void setInvoiceName(Name value) {
      this.invoiceName = value;
   }

   /**
    * Sets the invoice phone numbers.
    * 
    * @param value
    *           the new invoice phone numbers
    */
   public void setInvoicePhoneNumbers(List<PhoneNumber> value) {
      this.invoicePhoneNumbers = value;
   }

   /**
    * Sets the issue number.
    * 
    * @param value
    *           the new issue number
    */
   public void setIssueNumber(String value) {
      this.issueNumber = value;
   }

   /**
    * Sets the machine reference.
    * 
    * @param value
    *           the new machine reference
    */
   public void setMachineReference(String value) {
      this.machineReference = value;
   }

   /**
    * Sets the type of the manual.
    * 
    * @param value
    *           the new type of the manual
    */
   public void setManualType(String value) {
      // Becomes the Manual element's type attribute; null removes the attribute.
      this.manualType = value;
   }

   /**
    * Sets the offline date time.
    * 
    * @param value
    *           the new offline date time
    */
   public void setOfflineDateTime(String value) {
      this.offlineDateTime = value;
   }

   /**
    * Sets the offline date time format.
    * 
    * @param value
    *           the new offline date time format
    */
   public void setOfflineDateTimeFormat(String value) {
      // validate limits this format to 19 allowed characters, while the other date formats are
      // limited to 10.
      this.offlineDateTimeFormat = value;
   }

   /**
    * Sets the originating IP address.
    * 
    * @param value
    *           the new originating IP address
    */
   public void setOriginatingIPAddress(String value) {
      this.originatingIpAddress = value;
   }

   /**
    * Sets the PAN.
    * 
    * @param value
    *           the new PAN
    */
   public void setPAN(String value) {
      this.pan = value;
   }

   /**
    * Sets the point of interaction.
    * 
    * @param value
    *           the new point of interaction
    */
   public void setPointOfInteraction(PointOfInteraction value) {
      this.pointOfInteraction = value;
   }

   /**
    * Sets the products.
    * 
    * @param value
    *           the new products
    */
   public void setProducts(List<Product> value) {
      this.products = value;
   }

   /**
    * Sets the recurring action date.
    * 
    * @param value
    *           the new recurring action date
    */
   public void setRecurringActionDate(String value) {
      this.recurringActionDate = value;
   }

   /**
    * Sets the recurring action date format.
    * 
    * @param value
    *           the new recurring action date format
    */
   public void setRecurringActionDateFormat(String value) {
      this.recurringActionDateFormat = value;
   }

   /**
    * Sets the recurring final amount.
    * 
    * @param value
    *           the new recurring final amount
    */
   public void setRecurringFinalAmount(String value) {
      this.recurringFinalAmount = value;
   }

   /**
    * Sets the recurring final amount unit.
    * 
    * @param value
    *           the new recurring final amount unit
    */
   public void setRecurringFinalAmountUnit(AmountUnit value) {
      this.recurringFinalAmountUnit = value;
   }

   /**
    * Sets the recurring final date.
    * 
    * @param value
    *           the new recurring final date
    */
   public void setRecurringFinalDate(String value) {
      this.recurringFinalDate = value;
   }

   /**
    * Sets the recurring final date format.
    * 
    * @param value
    *           the new recurring final date format
    */
   public void setRecurringFinalDateFormat(String value) {
      this.recurringFinalDateFormat = value;
   }

   /**
    * Sets the recurring initial amount.
    * 
    * @param value
    *           the new recurring initial amount
    */
   public void setRecurringInitialAmount(String value) {
      this.recurringInitialAmount = value;
   }

   /**
    * Sets the recurring initial amount unit.
    * 
    * @param value
    *           the new recurring initial amount unit
    */
   public void setRecurringInitialAmountUnit(AmountUnit value) {
      this.recurringInitialAmountUnit = value;
   }

   /**
    * Sets the recurring initial date.
    * 
    * @param value
    *           the new recurring initial date
    */
   public void setRecurringInitialDate(String value) {
      this.recurringInitialDate = value;
   }

   /**
    * Sets the recurring initial date format.
    * 
    * @param value
    *           the new recurring initial date format
    */
   public void setRecurringInitialDateFormat(String value) {
      this.recurringInitialDateFormat = value;
   }

   /**
    * Sets the recurring regular amount.
    * 
    * @param value
    *           the new recurring regular amount
    */
   public void setRecurringRegularAmount(String value) {
      this.recurringRegularAmount = value;
   }

   /**
    * Sets the recurring regular amount unit.
    * 
    * @param value
    *           the new recurring regular amount unit
    */
   public void setRecurringRegularAmountUnit(AmountUnit value) {
      this.recurringRegularAmountUnit = value;
   }

   /**
    * Sets the recurring regular end date.
    * 
    * @param value
    *           the new recurring regular end date
    */
   public void setRecurringRegularEndDate(String value) {
      this.recurringRegularEndDate = value;
   }

   /**
    * Sets the recurring regular end date format.
    * 
    * @param value
    *           the new recurring regular end date format
    */
   public void setRecurringRegularEndDateFormat(String value) {
      this.recurringRegularEndDateFormat = value;
   }

   /**
    * Sets the recurring regular frequency.
    * 
    * @param value
    *           the new recurring regular frequency
    */
   public void setRecurringRegularFrequency(Frequency value) {
      this.recurringRegularFrequency = value;
   }

   /**
    * Sets the recurring regular frequency rounding.
    * 
    * @param value
    *           the new recurring regular frequency rounding
    */
   public void setRecurringRegularFrequencyRounding(FrequencyRounding value) {
      this.recurringRegularFrequencyRounding = value;
   }

   /**
    * Sets the recurring regular maximum payments.
    * 
    * @param value
    *           the new recurring regular maximum payments
    */
   public void setRecurringRegularMaximumPayments(int value) {
      // Zero means unset. Any non-zero value makes writeRecurring emit MaximumPayments, and
      // validate rejects negative values only for Setup requests.
      this.recurringRegularMaximumPayments = value;
   }

   /**
    * Sets the recurring regular start date.
    * 
    * @param value
    *           the new recurring regular start date
    */
   public void setRecurringRegularStartDate(String value) {
      this.recurringRegularStartDate = value;
   }

   /**
    * Sets the recurring regular start date format.
    * 
    * @param value
    *           the new recurring regular start date format
    */
   public void setRecurringRegularStartDateFormat(String value) {
      this.recurringRegularStartDateFormat = value;
   }

   /**
    * Sets the type of the request.
    * 
    * @param value
    *           the new type of the request
    */
   public void setRequestType(RequestType value) {
      // Changing the type changes which validate rules apply and which elements the writer emits,
      // such as CardDetails only for the seven card-bearing types.
      this.requestType = value;
   }

   /**
    * Sets the software name.
    * 
    * @param value
    *           the new software name
    */
   public void setSoftwareName(String value) {
      this.softwareName = value;
   }

   /**
    * Sets the software version.
    * 
    * @param value
    *           the new software version
    */
   public void setSoftwareVersion(String value) {
      this.softwareVersion = value;
   }

   /**
    * Sets the start date.
    * 
    * @param value
    *           the new start date
    */
   public void setStartDate(String value) {
      this.startDate = value;
   }

   /**
    * Sets the start date format.
    * 
    * @param value
    *           the new start date format
    */
   public void setStartDateFormat(String value) {
      this.startDateFormat = value;
   }

   /**
    * Sets the sub type.
    * 
    * @param value
    *           the new sub type
    */
   public void setSubType(String value) {
      // The sub type is written as the MessageType subtype attribute and drives the Query,
      // ICCManagement, Recurring and Cash or Cheque rules in validate.
      this.subType = value;
   }

   /**
    * Sets the terminal id.
    * 
    * @param value
    *           the new terminal id
    */
   public void setTerminalID(String value) {
      this.terminalId = value;
   }

   /**
    * Sets the threeDSecureCardHolderEnrolled.
    * 
    * @param value
    *           the new three D secure card holder enrolled
    */
   public void setThreeDSecureCardHolderEnrolled(ThreeDSecureCardHolderEnrolled value) {
      this.threeDSecureCardHolderEnrolled = value;
   }

   /**
    * Sets the threeDSecureECI .
    * 
    * @param value
    *           the new three D secure ECI
    */
   public void setThreeDSecureECI(String value) {
      this.threeDSecureEci = value;
   }

   /**
    * Sets the threeDSecureIAV.
    * 
    * @param value
    *           the new three D secure IAV
    */
   public void setThreeDSecureIAV(String value) {
      this.threeDSecureIav = value;
   }

   /**
    * Sets the threeDSecureIAVAlgorithm.
    * 
    * @param value
    *           the new three D secure IAV algorithm
    */
   public void setThreeDSecureIAVAlgorithm(String value) {
      this.threeDSecureIavAlgorithm = value;
   }

   /**
    * Sets the threeDSecureIAVFormat.
    * 
    * @param value
    *           the new three D secure IAV format
    */
   public void setThreeDSecureIAVFormat(IAVFormat value) {
      // The format is written on every IAV element, so it matters only when an IAV is set.
      this.threeDSecureIavFormat = value;
   }

   /**
    * Sets the threeDSecureTransactionStatus.
    * 
    * @param value
    *           the new three D secure transaction status
    */
   public void setThreeDSecureTransactionStatus(ThreeDSecureTransactionStatus value) {
      this.threeDSecureTransactionStatus = value;
   }

   /**
    * Sets the threeDSecureXID.
    * 
    * @param value
    *           the new three D secure XID
    */
   public void setThreeDSecureXID(String value) {
      this.threeDSecureXid = value;
   }

   /**
    * Sets the threeDSecureXIDFormat.
    * 
    * @param value
    *           the new three D secure XID format
    */
   public void setThreeDSecureXIDFormat(XIDFormat value) {
      this.threeDSecureXidFormat = value;
   }

   /**
    * Sets the track1.
    * 
    * @param value
    *           the new track1
    */
   public void setTrack1(String value) {
      this.track1 = value;
   }

   /**
    * Sets the track2.
    * 
    * @param value
    *           the new track2
    */
   public void setTrack2(String value) {
      this.track2 = value;
   }

   /**
    * Sets the track3.
    * 
    * @param value
    *           the new track3
    */
   public void setTrack3(String value) {
      this.track3 = value;
   }

   /**
    * Sets the transaction key.
    * 
    * @param value
    *           the new transction key
    */
   public void setTransactionKey(String value) {
      this.transactionKey = value;
   }

   /**
    * Sets the user reference.
    * 
    * @param value
    *           the new user reference
    */
   public void setUserReference(String value) {
      this.userReference = value;
   }

   /**
    * Sets the voice referral result.
    * 
    * @param value
    *           the new voice referral result
    */
   public void setVoiceReferralResult(VoiceReferralResult value) {
      this.voiceReferralResult = value;
   }

   /**
    * Sets the void reason.
    * 
    * @param value
    *           the new void reason
    */
   public void setVoidReason(VoidReason value) {
      this.voidReason = value;
   }

   /**
    * Sets the zip code.
    * 
    * @param value
    *           the new zip code
    */
   public void setZipCode(String value) {
      this.zipCode = value;
   }

   /**
    * Sets the amount other transaction fee.
    * 
    * @param value
    *           the new amount other transaction fee
    */
   public void setamountOtherTransactionFee(String value) {
      // Sets the fee written as the otherTransactionFee attribute of the main Amount element,
      // which appears only when amount is set.
      this.amountOtherTransactionFee = value;
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      // Builds one label and value line per field, using the platform line separator; null fields
      // print as null, and lists and objects use their own toString. amountOther, amountTip,
      // amountType, amountOtherTransactionFee, allowMultipleConfirm, cardEaseXmlVersion, dcc and
      // pointOfInteraction are not listed. Card data such as the PAN, tracks, CSC and transaction
      // key appear exactly as stored.
      String eol = System.getProperty("line.separator");
      return "REQUEST:" + eol +
            "Address" + ": " + this.address + eol +
            "Amount" + ": " + this.amount + eol +
            "AmountUnit" + ": " + this.amountUnit + eol +
            "AuthCode" + ": " + this.authCode + eol +
            "AutoConfirm" + ": " + this.autoConfirm + eol +
            "BatchReference" + ": " + this.batchReference + eol +
            "CardEaseReference" + ": " + this.cardEaseReference + eol +
            "CardHash" + ": " + this.cardHash + eol +
            "CardHolderAddress" + ": " + this.cardHolderAddress + eol +
            "CardHolderEmailAddress" + ": " + this.cardHolderEmailAddresses + eol +
            "CardHolderName" + ": " + this.cardHolderName + eol +
            "CardHolderPhoneNumbers" + ": " + this.cardHolderPhoneNumbers + eol +
            "CardReference" + ": " + this.cardReference + eol +
            "Contacless" + ": " + this.contactless + eol +
            "CSC" + ": " + this.csc + eol +
            "CurrencyCode" + ": " + this.currencyCode + eol +
            "DeliveryAddress" + ": " + this.deliveryAddress + eol +
            "DeliveryEmailAddress" + ": " + this.deliveryEmailAddresses + eol +
            "DeliveryName" + ": " + this.deliveryName + eol +
            "DeliveryPhoneNumbers" + ": " + this.deliveryPhoneNumbers + eol +
            "ExpiryDate" + ": " + this.expiryDate + eol +
            "ExpiryDateFormat" + ": " + this.expiryDateFormat + eol +
            "ExtendedProperties" + ": " + this.extendedProperties + eol +
            "ICCFallback" + ": " + this.iccFallback + eol +
            "ICCTags" + ": " + this.iccTags + eol +
            "ICCType" + ": " + this.iccType + eol +
            "InvoiceAddress" + ": " + this.invoiceAddress + eol +
            "InvoiceEmailAddress" + ": " + this.invoiceEmailAddresses + eol +
            "InvoiceName" + ": " + this.invoiceName + eol +
            "InvoicePhoneNumbers" + ": " + this.invoicePhoneNumbers + eol +
            "IssueNumber" + ": " + this.issueNumber + eol +
            "MachineReference" + ": " + this.machineReference + eol +
            "ManualType" + ": " + this.manualType + eol +
            "OfflineDateTime" + ": " + this.offlineDateTime + eol +
            "OfflineDateTimeFormat" + ": " + this.offlineDateTimeFormat + eol +
            "OriginatingIPAddress" + ": " + this.originatingIpAddress + eol +
            "PAN" + ": " + this.pan + eol +
            "Products" + ": " + this.products + eol +
            "RecurringActionDate" + ": " + this.recurringActionDate + eol +
            "RecurringActionDateFormat" + ": " + this.recurringActionDateFormat + eol +
            "RecurringFinalAmount" + ": " + this.recurringFinalAmount + eol +
            "RecurringFinalAmountUnit" + ": " + this.recurringFinalAmountUnit + eol +
            "RecurringFinalDate" + ": " + this.recurringFinalDate + eol +
            "RecurringFinalDateFormat" + ": " + this.recurringFinalDateFormat + eol +
            "RecurringInitialAmount" + ": " + this.recurringInitialAmount + eol +
            "RecurringInitialAmountUnit" + ": " + this.recurringInitialAmountUnit + eol +
            "RecurringInitialDate" + ": " + this.recurringInitialDate + eol +
            "RecurringInitialDateFormat" + ": " + this.recurringInitialDateFormat + eol +
            "RecurringRegularAmount" + ": " + this.recurringRegularAmount + eol +
            "RecurringRegularAmountUnit" + ": " + this.recurringRegularAmountUnit + eol +
            "RecurringRegularEndDate" + ": " + this.recurringRegularEndDate + eol +
            "RecurringRegularEndDateFormat" + ": " + this.recurringRegularEndDateFormat + eol +
            "RecurringRegularFrequency" + ": " + this.recurringRegularFrequency + eol +
            "RecurringRegularFrequencyRounding" + ": " + this.recurringRegularFrequencyRounding + eol +
            "RecurringRegularMaximumPayments" + ": " + this.recurringRegularMaximumPayments + eol +
            "RecurringRegularStartDate" + ": " + this.recurringRegularStartDate + eol +
            "RecurringRegularStartDateFormat" + ": " + this.recurringRegularStartDateFormat + eol +
            "RequestType" + ": " + this.requestType + eol +
            "SoftwareName" + ": " + this.softwareName + eol +
            "SoftwareVersion" + ": " + this.softwareVersion + eol +
            "StartDate" + ": " + this.startDate + eol +
            "StartDateFormat" + ": " + this.startDateFormat + eol +
            "SubType" + ": " + this.subType + eol +
            "TerminalID" + ": " + this.terminalId + eol +
            "ThreeDSecureCardHolderEnrolled" + ": " + this.threeDSecureCardHolderEnrolled + eol +
            "ThreeDSecureECI" + ": " + this.threeDSecureEci + eol +
            "ThreeDSecureIAV" + ": " + this.threeDSecureIav + eol +
            "ThreeDSecureIAVAlgorithm" + ": " + this.threeDSecureIavAlgorithm + eol +
            "ThreeDSecureIAVFormat" + ": " + this.threeDSecureIavFormat + eol +
            "ThreeDSecureTransactionStatus" + ": " + this.threeDSecureTransactionStatus + eol +
            "ThreeDSecureXID" + ": " + this.threeDSecureXid + eol +
            "ThreeDSecureXIDFormat" + ": " + this.threeDSecureXidFormat + eol +
            "Track1" + ": " + this.track1 + eol +
            "Track2" + ": " + this.track2 + eol +
            "Track3" + ": " + this.track3 + eol +
            "TransactionKey" + ": " + this.transactionKey + eol +
            "UserReference" + ": " + this.userReference + eol +
            "VoiceReferralResult" + ": " + this.voiceReferralResult + eol +
            "VoidReason" + ": " + this.voidReason + eol +
            "ZipCode" + ": " + this.zipCode + eol;
   }

   /**
    * Validates this request.
    * 
    * @exception CardEaseXMLRequestException
    *               Indicates that a problem occurred with the formatting of the
    *               Request
    */
   public void validate() throws CardEaseXMLRequestException {
      // Runs the type-specific subtype and recurring checks first, then the general field checks,
      // then the card detail rules. The first broken rule throws CardEaseXMLRequestException and
      // later checks are skipped, so one call reports one problem.
      validateQuery();

      validateIccManagement();

      // Recurring
      validateRecurring();

      // 3-D Secure
      if ((this.threeDSecureCardHolderEnrolled == null || this.threeDSecureCardHolderEnrolled == ThreeDSecureCardHolderEnrolled.Empty) &&
            (this.threeDSecureTransactionStatus == null || this.threeDSecureTransactionStatus == ThreeDSecureTransactionStatus.Empty)) {
         // With neither enrolment nor status set, no other 3-D Secure field may be present; a null
         // enum counts as unset here, the same as Empty.
         if (this.threeDSecureEci != null || this.threeDSecureIav != null ||
               this.threeDSecureIavAlgorithm != null || this.threeDSecureXid != null) {
            throw new CardEaseXMLRequestException("3DSecure data missing 3DSecureCardHolderEnrolled and 3DSecureTransactionStatus");
         }
      }
      else {
         // Once either value is set, both must be, and Yes enrolment combined with a Failed status
         // is refused outright.
         if (this.threeDSecureCardHolderEnrolled == null || this.threeDSecureCardHolderEnrolled == ThreeDSecureCardHolderEnrolled.Empty ||
               this.threeDSecureTransactionStatus == null || this.threeDSecureTransactionStatus == ThreeDSecureTransactionStatus.Empty) {
            throw new CardEaseXMLRequestException("3DSecureCardHolderEnrolled must be set with 3DSecureTransactionStatus");
         }
         else if (this.threeDSecureCardHolderEnrolled == ThreeDSecureCardHolderEnrolled.Yes && this.threeDSecureTransactionStatus == ThreeDSecureTransactionStatus.Failed) {
            throw new CardEaseXMLRequestException("Unable to authorise failed 3-D Secure authentication");
         }

         if (this.threeDSecureEci != null) {
            // The ECI must be one or two digits, so 5 and 05 pass while an empty string or 123
            // fails.
            if (this.threeDSecureEci.length() < 1 || this.threeDSecureEci.length() > 2) {
               throw new CardEaseXMLRequestException("ECI has an invalid length");
            }
            if (!isNumeric(this.threeDSecureEci)) {
               throw new CardEaseXMLRequestException("ECI has an invalid format");
            }
         }
         // The IAV and its algorithm must come together, and the algorithm must be all digits; the
         // IAV value itself is not checked.
         if (this.threeDSecureIav != null || this.threeDSecureIavAlgorithm != null) {
            if (this.threeDSecureIav == null || this.threeDSecureIavAlgorithm == null) {
               throw new CardEaseXMLRequestException("3DSecureIAV must be set with 3DSecureIAVAlgorithm");
            }
            if (!isNumeric(this.threeDSecureIavAlgorithm)) {
               throw new CardEaseXMLRequestException("IAVAlgorithm has an invalid format");
            }
         }
      }

      // Accepts only four dot-separated parts, each from 0 to 255 with optional leading zeros; a
      // part such as 256, a three-part value or any other address form fails.
      if (this.originatingIpAddress != null && !this.originatingIpAddress.matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")) {
         throw new CardEaseXMLRequestException("OriginatingIPAddress has an invalid format");
      }

      // The software name (1 to 50 characters) and version (1 to 20 characters) are required for
      // every request type.
      if (this.softwareName == null) {
         throw new CardEaseXMLRequestException("SoftwareName must be specified for " + this.requestType + " requests");
      }
      else if (this.softwareName.length() == 0 || this.softwareName.length() > 50) {
         throw new CardEaseXMLRequestException("SoftwareName has an invalid format");
      }

      if (this.softwareVersion == null) {
         throw new CardEaseXMLRequestException("SoftwareVersion must be specified for " + this.requestType + " requests");
      }
      else if (this.softwareVersion.length() == 0 || this.softwareVersion.length() > 20) {
         throw new CardEaseXMLRequestException("SoftwareVersion has an invalid format");
      }
      // TerminalId
      if (this.terminalId == null) {
         throw new CardEaseXMLRequestException("TerminalID must be specified for " + this.requestType + " requests");
      }
      else if (this.terminalId.length() != 8) {
         throw new CardEaseXMLRequestException("TerminalID has an invalid format");
      }
      else if (!isNumeric(this.terminalId)) {
         throw new CardEaseXMLRequestException("TerminalID has an invalid format");
      }
      // TransactionKey
      if (this.transactionKey == null) {
         throw new CardEaseXMLRequestException("TransactionKey must be specified for " + this.requestType + " requests");
      }
      else if (this.transactionKey.length() == 0) {
         throw new CardEaseXMLRequestException("TransactionKey has an invalid format");
      }

      // Fixed lengths: CardEaseReference and CardReference must be 36 characters and CardHash 28;
      // only the length is tested, not the characters.
      if (this.cardEaseReference != null && this.cardEaseReference.length() != 36) {
         throw new CardEaseXMLRequestException("CardEaseReference has an invalid format");
      }

      if (this.cardHash != null && this.cardHash.length() != 28) {
         throw new CardEaseXMLRequestException("CardHash has an invalid format");
      }

      if (this.cardReference != null && this.cardReference.length() != 36) {
         throw new CardEaseXMLRequestException("CardReference has an invalid format");
      }

      // CardHash and CardReference form a pair, so setting one alone fails here, before any card
      // detail rules run.
      if (this.cardHash != null || this.cardReference != null) {
         if (this.cardHash == null || this.cardReference == null) {
            throw new CardEaseXMLRequestException("CardHash and CardReference must be specified");
         }
      }
      // A currency code is three characters, all digits or all letters; a mix fails because
      // isNumeric and isAlphabetic each need the whole string to match.
      if (this.currencyCode != null) {
         if (this.currencyCode.length() != 3) {
            throw new CardEaseXMLRequestException("CurrencyCode has an invalid format");
         }
         else if (!(isNumeric(this.currencyCode) || isAlphabetic(this.currencyCode))) {
            throw new CardEaseXMLRequestException("CurrencyCode has an invalid format");
         }
      }
      // The expiry date is checked for any request type whenever it is set. The format must be 1
      // to 10 allowed characters and the date must have the same length, so the default
      // four-character yyMM needs a four-character date.
      if (this.expiryDate != null) {
         if (this.expiryDateFormat == null) {
            throw new CardEaseXMLRequestException("ExpiryDate and ExpiryDateFormat must be specified");
         }
         if (this.expiryDateFormat.length() == 0 || this.expiryDateFormat.length() > 10) {
            throw new CardEaseXMLRequestException("ExpiryDateFormat has an invalid format");
         }
         char[] characters = new char[this.expiryDateFormat.length()];
         this.expiryDateFormat.getChars(0, this.expiryDateFormat.length(), characters, 0);
         for (int i = 0; i < characters.length; i++) {
            if (!isDateFormatChar(characters[i])) {
               throw new CardEaseXMLRequestException("ExpiryDateFormat has an invalid format");
            }
         }
         if (this.expiryDate.length() != this.expiryDateFormat.length()) {
            throw new CardEaseXMLRequestException("ExpiryDate does not conform to ExpiryDateFormat");
         }
      }

      // Same checks as the expiry date with a limit of 19 characters; the default 13-character
      // format needs a 13-character value.
      if (this.offlineDateTime != null) {
         if (this.offlineDateTimeFormat == null) {
            throw new CardEaseXMLRequestException("OfflineDateTime and OfflineDateTimeFormat must be specified");
         }
         if (this.offlineDateTimeFormat.length() == 0 || this.offlineDateTimeFormat.length() > 19) {
            throw new CardEaseXMLRequestException("OfflineDateTimeFormat has an invalid format");
         }
         char[] characters = new char[this.offlineDateTimeFormat.length()];
         this.offlineDateTimeFormat.getChars(0, this.offlineDateTimeFormat.length(), characters, 0);
         for (int i = 0; i < characters.length; i++) {
            if (!isDateFormatChar(characters[i])) {
               throw new CardEaseXMLRequestException("OfflineDateTimeFormat has an invalid format");
            }
         }
         if (this.offlineDateTime.length() != this.offlineDateTimeFormat.length()) {
            throw new CardEaseXMLRequestException("OfflineDateTime does not conform to OfflineDateTimeFormat");
         }
      }

      // The start date follows the expiry date rules and has the same yyMM default.
      if (this.startDate != null) {
         if (this.startDateFormat == null) {
            throw new CardEaseXMLRequestException("StartDate and StartDateFormat must be specified");
         }
         if (this.startDateFormat.length() == 0 || this.startDateFormat.length() > 10) {
            throw new CardEaseXMLRequestException("StartDateFormat has an invalid format");
         }
         char[] characters = new char[this.startDateFormat.length()];
         this.startDateFormat.getChars(0, this.startDateFormat.length(), characters, 0);
         for (int i = 0; i < characters.length; i++) {
            if (!isDateFormatChar(characters[i])) {
               throw new CardEaseXMLRequestException("StartDateFormat has an invalid format");
            }
         }
         if (this.startDate.length() != this.startDateFormat.length()) {
            throw new CardEaseXMLRequestException("StartDate does not conform to StartDateFormat");
         }
      }

      // Each email list is checked in full with isEmailAddress, and the first failing entry throws
      // with the name of its list. A null entry, or an entry whose address is null, throws
      // NullPointerException instead.
      if (this.cardHolderEmailAddresses != null) {
         for (EmailAddress emailAddress : (List<EmailAddress>) this.cardHolderEmailAddresses) {
            if (!isEmailAddress(emailAddress.getAddress())) {
               throw new CardEaseXMLRequestException("CardHolderEmailAddress has invalid format");
            }
         }
      }
      if (this.deliveryEmailAddresses != null) {
         for (EmailAddress emailAddress : (List<EmailAddress>) this.deliveryEmailAddresses) {
            if (!isEmailAddress(emailAddress.getAddress())) {
               throw new CardEaseXMLRequestException("DeliveryEmailAddress has invalid format");
            }
         }
      }
      if (this.invoiceEmailAddresses != null) {
         for (EmailAddress emailAddress : (List<EmailAddress>) this.invoiceEmailAddresses) {
            if (!isEmailAddress(emailAddress.getAddress())) {
               throw new CardEaseXMLRequestException("InvoiceEmailAddress has invalid format");
            }
         }
      }

      // Product amounts and currency codes follow the same rules as the request's own amount and
      // currency; other product fields are not checked.
      if (this.products != null) {
         for (Product item : (List<Product>) this.products) {
            if (item.getAmount() != null) {
               if (!isDecimalAmount(item.getAmount())) {
                  throw new CardEaseXMLRequestException("ProductAmount has invalid format");
               }
            }
            if (item.getCurrencyCode() != null) {
               if (item.getCurrencyCode().length() != 3) {
                  throw new CardEaseXMLRequestException("ProductCurrencyCode has an invalid format");
               }
               else if (!(isNumeric(item.getCurrencyCode()) || isAlphabetic(item.getCurrencyCode()))) {
                  throw new CardEaseXMLRequestException("ProductCurrencyCode has an invalid format");
               }
            }
         }
      }

      // A voice referral must state its result, and an Approved result also needs the auth code,
      // which the writer then emits.
      if (this.requestType == RequestType.VoiceReferralNotification) {
         if (this.voiceReferralResult == VoiceReferralResult.Empty) {
            throw new CardEaseXMLRequestException("VoiceReferralResult must be specified for " + this.requestType + " requests");
         }
         else if (this.voiceReferralResult == VoiceReferralResult.Approved && this.authCode == null) {
            throw new CardEaseXMLRequestException("AuthCode must be specified for " + this.requestType + " requests");
         }
      }

      // A Void needs a reason other than Empty, and a null reason is rejected too.
      if (this.requestType == RequestType.Void) {
         if (this.voidReason == null || this.voidReason == VoidReason.Empty) {
            throw new CardEaseXMLRequestException("VoidReason must be specified for " + this.requestType + " requests");
         }
      }

      // ICCManagement and Recurring requests must carry a subType.
      if (this.requestType == RequestType.ICCManagement || (this.requestType == RequestType.Recurring)) {
         if (this.subType == null) {
            throw new CardEaseXMLRequestException("SubType must be specified for " + this.requestType + " requests");
         }
      }

      // Auth and Offline must carry an amount; for the other types amount is optional, but when
      // given it must pass the decimal check that follows.
      if (this.requestType == RequestType.Auth || this.requestType == RequestType.Offline) {
         if (this.amount == null) {
            throw new CardEaseXMLRequestException("Amount must be specified for " + this.requestType + " requests");
         }
      }

      if (this.amount != null) {
         if (!isDecimalAmount(this.amount)) {
            throw new CardEaseXMLRequestException("Amount has an invalid format");
         }
      }

      // Conf, VoiceReferralNotification and Void always need a CardEaseReference here; a Refund
      // can rely on card details or a Cash or Cheque subtype instead.
      if ((this.requestType == RequestType.Conf || this.requestType == RequestType.Refund ||
            this.requestType == RequestType.VoiceReferralNotification || this.requestType == RequestType.Void) &&
            this.cardEaseReference == null) {

         if (this.requestType == RequestType.Refund) {
            // A refund without a CardEaseReference needs card details or a Cash/Cheque sub type
            if (this.iccTags != null && this.iccTags.size() != 0 || this.track2 != null || this.pan != null || this.cardReference != null) {
            }
            else if ("Cash".equals(this.subType) || "Cheque".equals(this.subType)) {
            }
            else {
               throw new CardEaseXMLRequestException("CardEaseReference must be specified for " + this.requestType + " requests");
            }
         }
         else {
            throw new CardEaseXMLRequestException("CardEaseReference must be specified for " + this.requestType + " requests");
         }
      }

      // The card source rules apply to Auth (except the Cash and Cheque subtypes), Offline and
      // PreAuth: exactly one of ICC tags, track 2 or manual data must be present.
      if ((this.requestType == RequestType.Auth && !"Cash".equals(this.subType) && !"Cheque".equals(this.subType)) ||
            this.requestType == RequestType.Offline ||
            this.requestType == RequestType.PreAuth) {
         // Each source adds at most one: a non-empty ICC list, a track 2 value, or a PAN or a
         // complete card reference and hash pair. ICC tags plus a PAN give 2 and are rejected as
         // ambiguous, while an empty ICC list with only track 2 gives 1.
         int count = 0;
         count += (this.iccTags != null) && (this.iccTags.size() > 0) ? 1 : 0;
         count += (this.track2 != null) ? 1 : 0;
         count += (this.pan != null) || ((this.cardReference != null && this.cardHash != null)) ? 1 : 0;
         if (count == 0) {
            throw new CardEaseXMLRequestException("CardDetails must be specified for " + this.requestType + " requests (icc, track2 or pan)");
         }
         else if (count > 1) {
            throw new CardEaseXMLRequestException("Ambiguous CardDetails.  Multiple settings supplied");
         }
         if (count == 1) {
            // Manual data gets further checks. A card reference and hash pair needs no PAN, but
            // without the pair the PAN must be 12 to 19 characters, pass the Luhn check, and come
            // with an expiry date and an expiry format.
            if (this.pan != null || ((this.cardReference != null && this.cardHash != null))) {
               if (this.cardReference == null && this.cardHash != null || this.cardReference != null && this.cardHash == null) {
                  throw new CardEaseXMLRequestException("Both CardReference and CardHash must be specified if used");
               }
               else if (this.cardReference == null && this.cardHash == null) {
                  if (this.pan == null) {
                     throw new CardEaseXMLRequestException("PAN must be specified for manual card details");
                  }
                  else if (this.pan.length() < 12 || this.pan.length() > 19) {
                     throw new CardEaseXMLRequestException("PAN has an invalid format");
                  }
                  // Check luhn
                  else if (!isLuhnValid(this.pan)) {
                     throw new CardEaseXMLRequestException("PAN has an invalid format");
                  }
                  else if (this.expiryDate == null) {
                     throw new CardEaseXMLRequestException("ExpiryDate must be specified for manual card details");
                  }
                  else if (this.expiryDateFormat == null) {
                     throw new CardEaseXMLRequestException("ExpiryDateFormat must be specified for manual card details");
                  }
                  // The issue number is optional, but when given it must be one or two digits.
                  if (this.issueNumber != null) {
                     if (this.issueNumber.length() < 1 || this.issueNumber.length() > 2) {
                        throw new CardEaseXMLRequestException("IssueNumber has an invalid format");
                     }
                     else if (!isNumeric(this.issueNumber)) {
                        throw new CardEaseXMLRequestException("IssueNumber has an invalid format");
                     }
                  }
               }
            }
         }

         if (count == 1) {
            // When ICC is the source, the ICC type must be non-empty, and every tag must be
            // non-null with a non-empty id and a non-null value; an empty value string is allowed.
            if (this.iccTags != null && this.iccTags.size() > 0) {
               if (this.iccType == null) {
                  throw new CardEaseXMLRequestException("ICCType must be specified for ICCTag details");
               }
               else if (this.iccType.length() == 0) {
                  throw new CardEaseXMLRequestException("ICCType has an invalid format");
               }
               for (ICCTag iccTag : (List<ICCTag>) this.iccTags) {
                  if (iccTag == null) {
                     throw new CardEaseXMLRequestException("ICCTag must be specified for ICCTag details");
                  }
                  else {
                     if (iccTag.getID() == null) {
                        throw new CardEaseXMLRequestException("ICCTag ID must be specified for ICCTag details");
                     }
                     else if (iccTag.getID().length() == 0) {
                        throw new CardEaseXMLRequestException("ICCTag ID has an invalid format");
                     }
                     else if (iccTag.getValue() == null) {
                        throw new CardEaseXMLRequestException("ICCTag Value must be specified for ICCTag details");
                     }
                  }
               }
            }
         }
      }

      // The CSC is checked for every request type and must be three or four digits: 123 and 1234
      // pass, while 12 or 12a fail.
      if (this.csc != null) {
         if (this.csc.length() < 3 || this.csc.length() > 4) {
            throw new CardEaseXMLRequestException("CSC has an invalid format");
         }
         else if (!isNumeric(this.csc)) {
            throw new CardEaseXMLRequestException("CSC has an invalid format");
         }
      }
   }
}
