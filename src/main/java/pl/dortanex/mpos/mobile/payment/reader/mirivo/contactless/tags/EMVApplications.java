/*
 * Parses a block of concatenated TLV entries, one per card application, and finds the entry whose
 * DF name tag matches a requested AID. The result is the zero-based position in parsing order, so
 * a caller can use it to refer back to the same list of applications.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import lombok.ToString;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.reader.mped400.tag.BerTlv;
import pl.dortanex.mpos.mobile.payment.reader.mped400.tag.Tag;

@ToString
public class EMVApplications {

    private static final Logger log = LoggerFactory.getLogger(EMVApplications.class);
    private static final Tag TAG_APPLICATION_AID = new Tag(MirivoTag.CL_TAG_0084_DF_NAME.getTagCode());

    private final List<BerTlv> emvApplications;

    public EMVApplications(byte[] emvApplicationsData) {
        this.emvApplications = BerTlv.createList(emvApplicationsData);
    }

    public int getSelectedApplicationIndex(final String selectedEMVApplicationAID) throws IllegalArgumentException {
        log.info("getSelectedApplicationIndex(): {}", selectedEMVApplicationAID);

        // Searches each entry's value for the DF name tag and hex-encodes its bytes in lower case.
        // The equals check is case-sensitive, so an AID given in upper-case hex finds nothing. If
        // two entries share an AID, the first index wins.
        final int index = Iterables.indexOf(emvApplications, new Predicate<BerTlv>() {
            @Override
            public boolean apply(BerTlv emvAplication) {
                BerTlv dfNameTag = BerTlv.find(emvAplication.getValue(), TAG_APPLICATION_AID);
                String applicationAID = new String(Hex.encodeHex(dfNameTag.getValue()));

                return applicationAID.equals(selectedEMVApplicationAID);
            }
        });

        if (index == -1) {
            throw new IllegalArgumentException("Selected application not found");
        }

        return index;
    }

}
