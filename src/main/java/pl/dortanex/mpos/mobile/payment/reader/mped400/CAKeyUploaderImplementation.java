/*
 * Loads an array of CAKey objects into the pinpad, placing each key in its own numbered slot, then
 * writes all of them to the pinpad's flash in one final call. Any exception along the way, from
 * the pinpad or from reading a key, is rethrown as CardReaderError.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import com.mirivo.pinpad.Pinpad;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.CAKeyUploader;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.payment.model.CAKey;

public class CAKeyUploaderImplementation implements CAKeyUploader {
    private static final Logger LOG = LoggerFactory.getLogger(CAKeyUploader.class);
    private Pinpad pinpad;

    public CAKeyUploaderImplementation(Pinpad pinpad) {
        this.pinpad = pinpad;
    }

    @Override
    public void uploadCA(CAKey[] keys) throws CardReaderError {
        try {
            // A null array fails here with a NullPointerException, which the catch below turns
            // into a CardReaderError.
            LOG.debug("keys len: {}", keys.length);
            // Key slots on the pinpad are numbered from 1
            int index = 1;
            for (CAKey key: keys) {
                // Slots follow array order, so three keys go to slots 1, 2 and 3.
                pinpad.caImportKey(index++, key.getRidiHelper().getRidAndIndexAsByteArray(), key.getExponentAsByte(),
                        key.getModuleAsByte());
            }
            // This runs only after every import has succeeded; if an import throws, the flash
            // write is skipped.
            pinpad.caWriteKeysToFlash();
        } catch (Exception e) {
            throw new CardReaderError(e);
        }
    }
}
