/*
 * Converts retailer messages between objects and bytes in two formats: XML through a Simple XML
 * Persister and JSON through Gson. The init block builds both converters once and keeps them in
 * xmlMatcher and jsonConverter. Each converter gets a transformer for Bytes, LocalDateTime and
 * each RTR type. read and write go through the persister property, which makes a fresh Persister
 * over xmlMatcher on every access, and they turn any exception into a RetailerParsingException.
 * readJson and writeJson call jsonConverter directly and let its exceptions pass through
 * unchanged. Both write methods return the fully encoded message in a new in-memory
 * ByteArrayOutputStream.
 */
package com.pridalia.nexo.retailernetwork.persistent

import com.pridalia.nexo.network.converter.json.JsonBytesTransformer
import com.pridalia.nexo.network.converter.json.JsonCustomDateFormatTransformer
import com.pridalia.nexo.network.converter.xml.persister.XmlBytesTransformer
import com.pridalia.nexo.network.converter.xml.persister.XmlCustomDateFormatTransformer
import com.pridalia.nexo.platformtypes.Bytes
import com.pridalia.nexo.retailerapi.RTRAlignment
import com.pridalia.nexo.retailerapi.RTRAlignmentJsonTransformer
import com.pridalia.nexo.retailerapi.RTRAlignmentTransformer
import com.pridalia.nexo.retailerapi.RTRAuthenticationMethod
import com.pridalia.nexo.retailerapi.RTRAuthenticationMethodJsonTransformer
import com.pridalia.nexo.retailerapi.RTRAuthenticationMethodTransformer
import com.pridalia.nexo.retailerapi.RTRBarcodeType
import com.pridalia.nexo.retailerapi.RTRBarcodeTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRBarcodeTypeTransformer
import com.pridalia.nexo.retailerapi.RTRCharacterHeight
import com.pridalia.nexo.retailerapi.RTRCharacterHeightJsonTransformer
import com.pridalia.nexo.retailerapi.RTRCharacterHeightTransformer
import com.pridalia.nexo.retailerapi.RTRCharacterStyle
import com.pridalia.nexo.retailerapi.RTRCharacterStyleJsonTransformer
import com.pridalia.nexo.retailerapi.RTRCharacterStyleTransformer
import com.pridalia.nexo.retailerapi.RTRCharacterWidth
import com.pridalia.nexo.retailerapi.RTRCharacterWidthJsonTransformer
import com.pridalia.nexo.retailerapi.RTRCharacterWidthTransformer
import com.pridalia.nexo.retailerapi.RTRCheckTypeCode
import com.pridalia.nexo.retailerapi.RTRCheckTypeCodeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRCheckTypeCodeTransformer
import com.pridalia.nexo.retailerapi.RTRColor
import com.pridalia.nexo.retailerapi.RTRColorJsonTransformer
import com.pridalia.nexo.retailerapi.RTRColorTransformer
import com.pridalia.nexo.retailerapi.RTRCustomerOrderReq
import com.pridalia.nexo.retailerapi.RTRCustomerOrderReqJsonTransformer
import com.pridalia.nexo.retailerapi.RTRCustomerOrderReqTransformer
import com.pridalia.nexo.retailerapi.RTRDocumentQualifier
import com.pridalia.nexo.retailerapi.RTRDocumentQualifierJsonTransformer
import com.pridalia.nexo.retailerapi.RTRDocumentQualifierTransformer
import com.pridalia.nexo.retailerapi.RTREntryMode
import com.pridalia.nexo.retailerapi.RTREntryModeJsonTransformer
import com.pridalia.nexo.retailerapi.RTREntryModeTransformer
import com.pridalia.nexo.retailerapi.RTRErrorConditionType
import com.pridalia.nexo.retailerapi.RTRErrorConditionTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRErrorConditionTypeTransformer
import com.pridalia.nexo.retailerapi.RTRForceEntryMode
import com.pridalia.nexo.retailerapi.RTRForceEntryModeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRForceEntryModeTransformer
import com.pridalia.nexo.retailerapi.RTRGenericProfile
import com.pridalia.nexo.retailerapi.RTRGenericProfileJsonTransformer
import com.pridalia.nexo.retailerapi.RTRGenericProfileTransformer
import com.pridalia.nexo.retailerapi.RTRGlobalStatus
import com.pridalia.nexo.retailerapi.RTRGlobalStatusJsonTransformer
import com.pridalia.nexo.retailerapi.RTRGlobalStatusTransformer
import com.pridalia.nexo.retailerapi.RTRIdentificationSupport
import com.pridalia.nexo.retailerapi.RTRIdentificationSupportJsonTransformer
import com.pridalia.nexo.retailerapi.RTRIdentificationSupportTransformer
import com.pridalia.nexo.retailerapi.RTRIdentificationType
import com.pridalia.nexo.retailerapi.RTRIdentificationTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRIdentificationTypeTransformer
import com.pridalia.nexo.retailerapi.RTRInstalmentType
import com.pridalia.nexo.retailerapi.RTRInstalmentTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRInstalmentTypeTransformer
import com.pridalia.nexo.retailerapi.RTRLoyaltyHandling
import com.pridalia.nexo.retailerapi.RTRLoyaltyHandlingJsonTransformer
import com.pridalia.nexo.retailerapi.RTRLoyaltyHandlingTransformer
import com.pridalia.nexo.retailerapi.RTRLoyaltyUnit
import com.pridalia.nexo.retailerapi.RTRLoyaltyUnitJsonTransformer
import com.pridalia.nexo.retailerapi.RTRLoyaltyUnitTransformer
import com.pridalia.nexo.retailerapi.RTRMenuEntryTag
import com.pridalia.nexo.retailerapi.RTRMenuEntryTagJsonTransformer
import com.pridalia.nexo.retailerapi.RTRMenuEntryTagTransformer
import com.pridalia.nexo.retailerapi.RTRMessageCategory
import com.pridalia.nexo.retailerapi.RTRMessageCategoryJsonTransformer
import com.pridalia.nexo.retailerapi.RTRMessageCategoryTransformer
import com.pridalia.nexo.retailerapi.RTRMessageClass
import com.pridalia.nexo.retailerapi.RTRMessageClassJsonTransformer
import com.pridalia.nexo.retailerapi.RTRMessageClassTransformer
import com.pridalia.nexo.retailerapi.RTRMessageType
import com.pridalia.nexo.retailerapi.RTRMessageTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRMessageTypeTransformer
import com.pridalia.nexo.retailerapi.RTROutputFormat
import com.pridalia.nexo.retailerapi.RTROutputFormatJsonTransformer
import com.pridalia.nexo.retailerapi.RTROutputFormatTransformer
import com.pridalia.nexo.retailerapi.RTRPaymentInstrumentType
import com.pridalia.nexo.retailerapi.RTRPaymentInstrumentTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRPaymentInstrumentTypeTransformer
import com.pridalia.nexo.retailerapi.RTRPaymentType
import com.pridalia.nexo.retailerapi.RTRPaymentTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRPaymentTypeTransformer
import com.pridalia.nexo.retailerapi.RTRPoiCapability
import com.pridalia.nexo.retailerapi.RTRPoiCapabilityJsonTransformer
import com.pridalia.nexo.retailerapi.RTRPoiCapabilityTransformer
import com.pridalia.nexo.retailerapi.RTRReconciliationType
import com.pridalia.nexo.retailerapi.RTRReconciliationTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRReconciliationTypeTransformer
import com.pridalia.nexo.retailerapi.RTRResultType
import com.pridalia.nexo.retailerapi.RTRResultTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRResultTypeTransformer
import com.pridalia.nexo.retailerapi.RTRReversalReason
import com.pridalia.nexo.retailerapi.RTRReversalReasonJsonTransformer
import com.pridalia.nexo.retailerapi.RTRReversalReasonTransformer
import com.pridalia.nexo.retailerapi.RTRSaleCapability
import com.pridalia.nexo.retailerapi.RTRSaleCapabilityJsonTransformer
import com.pridalia.nexo.retailerapi.RTRSaleCapabilityTransformer
import com.pridalia.nexo.retailerapi.RTRServiceProfile
import com.pridalia.nexo.retailerapi.RTRServiceProfileJsonTransformer
import com.pridalia.nexo.retailerapi.RTRServiceProfileTransformer
import com.pridalia.nexo.retailerapi.RTRTerminalEnvironment
import com.pridalia.nexo.retailerapi.RTRTerminalEnvironmentJsonTransformer
import com.pridalia.nexo.retailerapi.RTRTerminalEnvironmentTransformer
import com.pridalia.nexo.retailerapi.RTRTokenRequestedType
import com.pridalia.nexo.retailerapi.RTRTokenRequestedTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRTokenRequestedTypeTransformer
import com.pridalia.nexo.retailerapi.RTRTransactionType
import com.pridalia.nexo.retailerapi.RTRTransactionTypeJsonTransformer
import com.pridalia.nexo.retailerapi.RTRTransactionTypeTransformer
import com.pridalia.nexo.retailerapi.RTRUnitOfMeasure
import com.pridalia.nexo.retailerapi.RTRUnitOfMeasureJsonTransformer
import com.pridalia.nexo.retailerapi.RTRUnitOfMeasureTransformer
import com.pridalia.nexo.retailernetwork.model.exception.RetailerParsingException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.transform.RegistryMatcher
import org.threeten.bp.LocalDateTime
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Reader

/**
 * After construction the instance holds only the two converters built in init, and no method
 * reassigns them, so the same instance can be reused for any number of read and write calls.
 */
class RetailerPersistentProvider {

    /**
     * This is the type-to-Transform registry handed to every Persister this class creates.
     * Registering a class here makes the XML side turn its values into text, and back from text,
     * through the bound transformer rather than by walking the class's fields.
     */
    @JvmField
    val xmlMatcher: RegistryMatcher

    /**
     * This Gson instance is built once with every adapter registered below and is reused by
     * readJson and writeJson. Gson instances can be reused across calls, so no per-call setup is
     * needed.
     */
    @JvmField
    val jsonConverter: Gson

    //region Initialization

    init {

        // This local exists only to be registered on the next lines. The XML side uses the
        // separate XmlBytesTransformer, so changing how Bytes is encoded means changing both
        // transformer classes.
        val bytesConverter = JsonBytesTransformer()

        // registerTypeAdapter binds each adapter to exactly the listed class and not to its
        // subclasses, so a subtype of any of these types would fall back to Gson's default
        // reflective handling. The RTR types listed here are the same set bound in xmlMatcher
        // below. A new type needs an entry in both lists for both formats to use a custom
        // transformer.
        jsonConverter = GsonBuilder()
                .registerTypeAdapter(Bytes::class.java, bytesConverter)
                .registerTypeAdapter(LocalDateTime::class.java, JsonCustomDateFormatTransformer())
                //All JSON transformers
                .registerTypeAdapter(RTRAlignment::class.java, RTRAlignmentJsonTransformer())
                .registerTypeAdapter(RTRAuthenticationMethod::class.java, RTRAuthenticationMethodJsonTransformer())
                .registerTypeAdapter(RTRBarcodeType::class.java, RTRBarcodeTypeJsonTransformer())
                .registerTypeAdapter(RTRCharacterHeight::class.java, RTRCharacterHeightJsonTransformer())
                .registerTypeAdapter(RTRCharacterStyle::class.java, RTRCharacterStyleJsonTransformer())
                .registerTypeAdapter(RTRCharacterWidth::class.java, RTRCharacterWidthJsonTransformer())
                .registerTypeAdapter(RTRCheckTypeCode::class.java, RTRCheckTypeCodeJsonTransformer())
                .registerTypeAdapter(RTRColor::class.java, RTRColorJsonTransformer())
                .registerTypeAdapter(RTRCustomerOrderReq::class.java, RTRCustomerOrderReqJsonTransformer())
                .registerTypeAdapter(RTRDocumentQualifier::class.java, RTRDocumentQualifierJsonTransformer())
                .registerTypeAdapter(RTREntryMode::class.java, RTREntryModeJsonTransformer())
                .registerTypeAdapter(RTRErrorConditionType::class.java, RTRErrorConditionTypeJsonTransformer())
                .registerTypeAdapter(RTRForceEntryMode::class.java, RTRForceEntryModeJsonTransformer())
                .registerTypeAdapter(RTRGenericProfile::class.java, RTRGenericProfileJsonTransformer())
                .registerTypeAdapter(RTRGlobalStatus::class.java, RTRGlobalStatusJsonTransformer())
                .registerTypeAdapter(RTRIdentificationSupport::class.java, RTRIdentificationSupportJsonTransformer())
                .registerTypeAdapter(RTRIdentificationType::class.java, RTRIdentificationTypeJsonTransformer())
                .registerTypeAdapter(RTRInstalmentType::class.java, RTRInstalmentTypeJsonTransformer())
                .registerTypeAdapter(RTRLoyaltyHandling::class.java, RTRLoyaltyHandlingJsonTransformer())
                .registerTypeAdapter(RTRLoyaltyUnit::class.java, RTRLoyaltyUnitJsonTransformer())
                .registerTypeAdapter(RTRMenuEntryTag::class.java, RTRMenuEntryTagJsonTransformer())
                .registerTypeAdapter(RTRMessageCategory::class.java, RTRMessageCategoryJsonTransformer())
                .registerTypeAdapter(RTRMessageClass::class.java, RTRMessageClassJsonTransformer())
                .registerTypeAdapter(RTRMessageType::class.java, RTRMessageTypeJsonTransformer())
                .registerTypeAdapter(RTROutputFormat::class.java, RTROutputFormatJsonTransformer())
                .registerTypeAdapter(RTRPaymentInstrumentType::class.java, RTRPaymentInstrumentTypeJsonTransformer())
                .registerTypeAdapter(RTRPaymentType::class.java, RTRPaymentTypeJsonTransformer())
                .registerTypeAdapter(RTRPoiCapability::class.java, RTRPoiCapabilityJsonTransformer())
                .registerTypeAdapter(RTRResultType::class.java, RTRResultTypeJsonTransformer())
                .registerTypeAdapter(RTRSaleCapability::class.java, RTRSaleCapabilityJsonTransformer())
                .registerTypeAdapter(RTRServiceProfile::class.java, RTRServiceProfileJsonTransformer())
                .registerTypeAdapter(RTRTerminalEnvironment::class.java, RTRTerminalEnvironmentJsonTransformer())
                .registerTypeAdapter(RTRTokenRequestedType::class.java, RTRTokenRequestedTypeJsonTransformer())
                .registerTypeAdapter(RTRUnitOfMeasure::class.java, RTRUnitOfMeasureJsonTransformer())
                .registerTypeAdapter(RTRReversalReason::class.java, RTRReversalReasonJsonTransformer())
                .registerTypeAdapter(RTRReconciliationType::class.java, RTRReconciliationTypeJsonTransformer())
                .registerTypeAdapter(RTRTransactionType::class.java, RTRTransactionTypeJsonTransformer())
                .create()

        // apply runs every bind on the new matcher before it is assigned to the field, so the
        // matcher is complete before any Persister can use it. bind maps a class to a Transform,
        // which the Persister calls to turn values of that class into text and back.
        xmlMatcher = RegistryMatcher().apply {
            bind(Bytes::class.java, XmlBytesTransformer())
            // LocalDateTime here is the threetenbp type, not java.time. Dates are formatted by
            // XmlCustomDateFormatTransformer on this side and by JsonCustomDateFormatTransformer
            // on the JSON side, which are two separate classes.
            bind(LocalDateTime::class.java, XmlCustomDateFormatTransformer())
            //All XML transformers
            bind(RTRAlignment::class.java, RTRAlignmentTransformer())
            bind(RTRAuthenticationMethod::class.java, RTRAuthenticationMethodTransformer())
            bind(RTRBarcodeType::class.java, RTRBarcodeTypeTransformer())
            bind(RTRCharacterHeight::class.java, RTRCharacterHeightTransformer())
            bind(RTRCharacterStyle::class.java, RTRCharacterStyleTransformer())
            bind(RTRCharacterWidth::class.java, RTRCharacterWidthTransformer())
            bind(RTRCheckTypeCode::class.java, RTRCheckTypeCodeTransformer())
            bind(RTRColor::class.java, RTRColorTransformer())
            bind(RTRCustomerOrderReq::class.java, RTRCustomerOrderReqTransformer())
            bind(RTRDocumentQualifier::class.java, RTRDocumentQualifierTransformer())
            bind(RTREntryMode::class.java, RTREntryModeTransformer())
            bind(RTRErrorConditionType::class.java, RTRErrorConditionTypeTransformer())
            bind(RTRForceEntryMode::class.java, RTRForceEntryModeTransformer())
            bind(RTRGenericProfile::class.java, RTRGenericProfileTransformer())
            bind(RTRGlobalStatus::class.java, RTRGlobalStatusTransformer())
            bind(RTRIdentificationSupport::class.java, RTRIdentificationSupportTransformer())
            bind(RTRIdentificationType::class.java, RTRIdentificationTypeTransformer())
            bind(RTRInstalmentType::class.java, RTRInstalmentTypeTransformer())
            bind(RTRLoyaltyHandling::class.java, RTRLoyaltyHandlingTransformer())
            bind(RTRLoyaltyUnit::class.java, RTRLoyaltyUnitTransformer())
            bind(RTRMenuEntryTag::class.java, RTRMenuEntryTagTransformer())
            bind(RTRMessageCategory::class.java, RTRMessageCategoryTransformer())
            bind(RTRMessageClass::class.java, RTRMessageClassTransformer())
            bind(RTRMessageType::class.java, RTRMessageTypeTransformer())
            bind(RTROutputFormat::class.java, RTROutputFormatTransformer())
            bind(RTRPaymentInstrumentType::class.java, RTRPaymentInstrumentTypeTransformer())
            bind(RTRPaymentType::class.java, RTRPaymentTypeTransformer())
            bind(RTRPoiCapability::class.java, RTRPoiCapabilityTransformer())
            bind(RTRResultType::class.java, RTRResultTypeTransformer())
            bind(RTRSaleCapability::class.java, RTRSaleCapabilityTransformer())
            bind(RTRServiceProfile::class.java, RTRServiceProfileTransformer())
            bind(RTRTerminalEnvironment::class.java, RTRTerminalEnvironmentTransformer())
            bind(RTRTokenRequestedType::class.java, RTRTokenRequestedTypeTransformer())
            bind(RTRUnitOfMeasure::class.java, RTRUnitOfMeasureTransformer())
            bind(RTRReversalReason::class.java, RTRReversalReasonTransformer())
            bind(RTRReconciliationType::class.java, RTRReconciliationTypeTransformer())
            bind(RTRTransactionType::class.java, RTRTransactionTypeTransformer())
        }
    }

    //endregion

    val persister: Persister
        get() = Persister(xmlMatcher)


    //region Parsing logic

    @Throws(RetailerParsingException::class)
    fun <T> read(type: Class<out T>, source: Reader): T {
        // Any Exception raised while reading is caught and rethrown as RetailerParsingException,
        // including an input that does not match type. Errors such as OutOfMemoryError are not
        // Exceptions, so they still propagate as they are.
        try {
            // persister is a getter with no backing field, so this line builds a new Persister
            // over xmlMatcher, and no parse state carries over between calls. The getter is
            // declared after init, but that does not matter because it reads xmlMatcher only when
            // it is called.
            return persister.read(type, source)
        } catch (e: Exception) {
            // For a failed read into a class whose simple name is Foo, message returns "Exception
            // during (de)serialization of retailer message. Details: Cannot read Foo". rawMessage
            // holds "Cannot read Foo", and the caught exception is available as cause.
            throw RetailerParsingException(e, "Cannot read ${type.simpleName}")
        }
    }

    /**
     * Unlike read, this method does not wrap anything. Malformed JSON or a failing reader surface
     * as Gson's own runtime exceptions, so callers using both read paths must catch different
     * exception types. Values are decoded with the adapters registered on jsonConverter.
     */
    fun <T> readJson(type: Class<out T>, source: Reader): T {
        return jsonConverter.fromJson(source, type)
    }

    /**
     * Builds the whole XML document in memory. The stream is returned only after persister.write
     * finishes without an exception, so a caller never receives a partly written document.
     */
    @Throws(RetailerParsingException::class)
    fun <T> write(input: T): ByteArrayOutputStream {
        try {
            // A fresh stream is created on each call, so results of separate writes never share a
            // buffer.
            val output = ByteArrayOutputStream()
            // This call also builds a new Persister over xmlMatcher. Values of the bound types are
            // written as text produced by their transformers.
            persister.write(input, output)

            return output
        } catch (e: Exception) {
            // Unlike read, this message does not include the input's type. The details of what
            // failed are on the chained cause, which initCause attaches in the exception's
            // two-argument constructor.
            throw RetailerParsingException(e, "Cannot write provided data")
        }
    }

    /**
     * The annotation exposes IOException to Java callers because OutputStream.write(ByteArray),
     * which is called below, declares it. Gson's own failures are runtime exceptions and are not
     * listed.
     */
    @Throws(IOException::class)
    fun <T> writeJson(input: T): ByteArrayOutputStream {
        // Gson serializes input by its runtime class, using any adapter registered for that class.
        // A null input gives the text null rather than an exception.
        val outputString = jsonConverter.toJson(input)
        // Called with no argument, toByteArray() encodes as UTF-8. For example, the JSON string
        // "é" is three characters including its quotes and becomes four bytes, because é takes two
        // bytes.
        val outputData = outputString.toByteArray()

        val output = ByteArrayOutputStream()
        // Copies the encoded bytes into the stream, so output.size() afterwards equals
        // outputData.size.
        output.write(outputData)

        // The stream is returned without being closed. Closing a ByteArrayOutputStream has no
        // effect, so callers can read it with toByteArray() at any time, as with write.
        return output
    }

}
