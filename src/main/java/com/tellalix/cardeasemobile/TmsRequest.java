/*
 * Builds the XML envelope shared by every terminal-management request. writeRequest first writes a
 * header describing the app, platform, device, terminal credentials and PIN pad. It then writes
 * the body a subclass supplies, and last a response section that also closes the outer elements.
 * The header opens CardEaseTms and Request and leaves them open, so a subclass body is written
 * between them and must close whatever it opens. Credentials are picked from the live or test
 * settings once, in the constructor, and reused for every write.
 */
package com.tellalix.cardeasemobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tellalix.PointOfInteraction;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConnectionErrorCode;
import com.tellalix.internal.XMLWriter;

import java.io.IOException;

abstract class TmsRequest implements RequestWriter {

    public String terminalId;
    public String transactionKey;
    public PointOfInteraction pinPad;
    public CardEaseMobileProperties properties;
    public String revision;
    public Context context;

    /**
     * properties must be non-null, because its PIN pad and mode are read here. Switching between
     * live and test mode later does not change terminalId or transactionKey on an existing
     * request.
     */
    public TmsRequest(CardEaseMobileProperties properties, String revision, Context context) {
        super();

        this.properties = properties;
        this.revision = revision;
        this.pinPad = properties.getPointOfInteraction();
        this.context = context;

        if (properties.isLiveMode()) {
            terminalId = properties.getLiveCardEaseTerminalId();
            transactionKey = properties.getLiveTransactionKey();
        } else {
            terminalId = properties.getTestCardEaseTerminalId();
            transactionKey = properties.getTestTransactionKey();
        }
    }

    /**
     * The three steps must run in this order, because writeResponse ends the Request and
     * CardEaseTms elements opened by writeRequestHeader. An IOException from any step becomes a
     * ConnectionException with UnableToWriteRequestXml.
     */
    public void writeRequest(XMLWriter writer) throws ConnectionException {
        try {
            writeRequestHeader(writer);
            writeBody(writer);
            writeResponse(writer);
        } catch (IOException e) {
            throw new ConnectionException(ConnectionErrorCode.UnableToWriteRequestXml);
        }
    }

    /**
     * Written as the type attribute of the Request element.
     */
    public abstract String getRequestType();
    public abstract void writeBody(XMLWriter writer) throws IOException;

    public void writeRequestHeader(XMLWriter writer) throws IOException {
        writer.writeStartDocument();
        writer.writeStartElement("CardEaseTms");
        writer.writeAttributeString("version", "2.0.0");
        writer.writeStartElement("Request");
        writer.writeAttributeString("type", getRequestType());

        writer.writeStartElement("Application");
        writer.writeAttributeString("version", properties.getSoftwareVersion());
        writer.writeAttributeString("revision", revision);
        writer.writeString(properties.getSoftwareName());
        writer.writeEndElement();

        writer.writeStartElement("Platform");
        writer.writeAttributeString("version", Build.VERSION.RELEASE);
        writer.writeString("Android");
        writer.writeEndElement();

        writer.writeElementString("Manufacturer", Build.MANUFACTURER);

        writer.writeStartElement("Device");

        // The id attribute is written only when three things hold: the device has telephony, the
        // call returns a non-null id, and it is not refused with a SecurityException. Otherwise
        // Device carries only the model text.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId != null) {
                    writer.writeAttributeString("id", deviceId);
                }
            } catch (SecurityException e) {
                // User hasn't granted permission, so don't add the device ID
            }
        }
        writer.writeString(Build.MODEL);
        writer.writeEndElement();

        writer.writeStartElement("Terminal");
        writer.writeAttributeString("format", "cardease");
        writer.writeElementString("TerminalId", terminalId);
        writer.writeElementString("TransactionKey", transactionKey);
        writer.writeEndElement();

        // A PIN pad attribute is written only when the PIN pad is set and that particular value is
        // non-null.
        writer.writeStartElement("PinPad");

        if (pinPad != null) {
            if (pinPad.getMake() != null) writer.writeAttributeString("make", pinPad.getMake());
            if (pinPad.getModel() != null) writer.writeAttributeString("model", pinPad.getModel());
            if (pinPad.getSerialNumber() != null)
                writer.writeAttributeString("serialNumber", pinPad.getSerialNumber());
            if (pinPad.getFirmwareName() != null)
                writer.writeAttributeString("firmwareName", pinPad.getFirmwareName());
            if (pinPad.getFirmwareVersion() != null)
                writer.writeAttributeString("firmwareVersion", pinPad.getFirmwareVersion());
        }

        // For a Mirivo PIN pad the text is a fixed prefix plus the configured name, with Ctls-
        // added when the tip prompt is shown. For name X that gives Mirivo-BluePad-50-Ctls-X or
        // Mirivo-BluePad-50-X. Any other PIN pad is identified by its address.
        if (DeviceNameMatcher.isMirivoPinPad(properties.getPinPadName()))
        {
            if (TippingSettings.INSTANCE.getTipPromptShown())
                writer.writeString("Mirivo-BluePad-50-Ctls-" + properties.getPinPadName());
            else
                writer.writeString("Mirivo-BluePad-50-" + properties.getPinPadName());
        }
        else
        {
            writer.writeString(properties.getPinPadAddress());
        }

        writer.writeEndElement();
    }

    public void writeResponse(XMLWriter writer) throws IOException {

        writer.writeStartElement("Response");
        writer.writeAttributeString("type", "application/x-deflate");
        writer.writeEndElement();

        // The Sim element is written only for a non-null, non-empty IMSI.
        String imsi = SimInfo.getImsi(context);
        if (imsi != null && !imsi.isEmpty()) {
            writer.writeStartElement("Sim");
            writer.writeStartElement("Imsi");
            writer.writeString(imsi);
            writer.writeEndElement();
            writer.writeEndElement();
        }

        // These close Request and then CardEaseTms, both opened in writeRequestHeader.
        writer.writeEndElement();
        writer.writeEndElement();

    }
}
