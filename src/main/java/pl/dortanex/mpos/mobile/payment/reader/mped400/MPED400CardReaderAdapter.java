/*
 * Adapts the pinpad card reader to the generic CardReaderAdapter. setListener also hands the
 * listener to the wrapped reader, so its pinpad callbacks reach the same listener. Errors passed
 * to handleError are only logged.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.reader.CardReaderAdapter;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderListener;

public class MPED400CardReaderAdapter extends CardReaderAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(MPED400CardReaderAdapter.class);

    public MPED400CardReaderAdapter(MPED400CardReader cardReader) {
        super(cardReader);
    }

    @Override
    public void handleError(CardReaderError error) {
        LOG.debug("showTransactionError!");
    }

    @Override
    public void setListener(CardReaderListener listener) {
        super.setListener(listener);
        ((MPED400CardReader)getReader()).setListener(listener);
    }
}
