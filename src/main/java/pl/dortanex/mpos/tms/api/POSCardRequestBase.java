/*
 * Carries the card data a terminal request adds on top of the terminal fields: EMV tags, entry
 * mode, and the P2P KSN and track 2 data. The KSN and track 2 data are stored only as strings and
 * exposed as byte arrays through ByteArrayUtil, converting on every call. The string fields are
 * what Jackson and Gson serialise, under the names emvTags, p2pKSN and track2Data. mask() runs the
 * inherited masking first, then overwrites track 2 with zero bytes of the same length.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import pl.dortanex.mpos.tms.api.gson.ByteArrayUtil;
import pl.dortanex.mpos.tms.api.validation.TerminalSerialNumberPresence;
import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;

@TerminalSerialNumberPresence(groups = TmsApiValidationGroup.class)
public class POSCardRequestBase extends POSTerminalRequestBase {
    private static final long serialVersionUID = 1149695664324801936L;
    /**
     * The field shares its name with its type; the annotations fix the JSON key to "emvTags" for
     * both Jackson and Gson.
     */
    @JsonProperty("emvTags")
    @SerializedName("emvTags")
    private EMVTags EMVTags;
    private EntryMode entryMode;
    @JsonProperty("p2pKSN")
    @SerializedName("p2pKSN")
    private String p2pKSNString;
    @JsonProperty("track2Data")
    @SerializedName("track2Data")
    private String track2DataString;

    public void setEMVTags(EMVTags EMVTags) {
        this.EMVTags = EMVTags;
    }

    public void setEntryMode(EntryMode entryMode) {
        this.entryMode = entryMode;
    }

    public void setP2pKSNString(String p2pKSNString) {
        this.p2pKSNString = p2pKSNString;
    }

    public void setTrack2DataString(String track2DataString) {
        this.track2DataString = track2DataString;
    }

    public String getP2pKSNString() {
        return p2pKSNString;
    }

    /**
     * JsonIgnore keeps this byte view out of JSON, so the string field stays the only serialised
     * copy.
     */
    @JsonIgnore
    public byte[] getP2pKSN() {
        return ByteArrayUtil.getBytesFromString(p2pKSNString);
    }

    @JsonIgnore
    public void setP2pKSN(byte[] p2pKSN) {
        this.p2pKSNString = ByteArrayUtil.getStringFromBytes(p2pKSN);
    }

    public String getTrack2DataString() {
        return track2DataString;
    }

    @JsonIgnore
    public byte[] getTrack2Data() {
        return ByteArrayUtil.getBytesFromString(track2DataString);
    }

    @JsonIgnore
    public void setTrack2Data(byte[] track2Data) {
        this.track2DataString = ByteArrayUtil.getStringFromBytes(track2Data);
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }

    public EMVTags getEMVTags() {
        return EMVTags;
    }

    @Override
    public void mask() {
        super.mask();
        // Goes through the byte form so the zero array matches the byte count, not the string
        // length; for example, 19 bytes of track 2 data become 19 zero bytes, which are then
        // converted back into the stored string.
        byte[] track2Data = this.getTrack2Data();
        if (track2Data != null) {
            this.setTrack2Data(new byte[track2Data.length]);
        }
    }
}
