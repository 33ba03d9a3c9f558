/*
 * Uploads a set of CA keys, reporting a failure as CardReaderError.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.payment.model.CAKey;

public interface CAKeyUploader {

    void uploadCA(CAKey[] caKeys) throws CardReaderError;

}
