/*
 * Builds one pinpad connection into the generic card-reader manager. The constructor opens a
 * Pinpad over the given streams and builds a single ContactlessCardReaderUtil and a single adapter
 * on it. Every reader from createCardReaderAsync talks through that same adapter. The streams stay
 * fixed for the object's life, so setPinpad is refused.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import com.mirivo.pinpad.Pinpad;

import java.io.InputStream;
import java.io.OutputStream;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderAsync;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderInfoUtil;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderUtil;
import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.message.MirivoMessageProviderFactory;

/**
 * A PaymentCardReaderManager for the Mirivo contactless pinpad. All objects share the one Pinpad
 * created over the given streams.
 */
public class PaymentContactlessCardReaderManager extends PaymentCardReaderManager {

    private static final int LOW_CAPACITY = 35;
    private static final int VERY_LOW_CAPACITY = 20;
    private MirivoContactlessPinpadAdapter pinpadAdapter;
    private ContactlessCardReaderUtil contactlessCardReaderUtil;

    public PaymentContactlessCardReaderManager(InputStream pinpadInputStream, OutputStream pinpadOutputStream,
                                               CardReaderMessageProvider cardReaderMessageProvider) {
        Pinpad mirivoPinpad = new Pinpad(pinpadInputStream, pinpadOutputStream);
        // setDebug is static, so this turns debug off for every Pinpad in the process, not just
        // this one.
        Pinpad.setDebug(false);

        contactlessCardReaderUtil = new ContactlessCardReaderUtil(mirivoPinpad);
        pinpadAdapter = MirivoContactlessPinpadAdapter.of(mirivoPinpad, contactlessCardReaderUtil,
                MirivoMessageProviderFactory.mirivoMessageProvider(cardReaderMessageProvider));

        // Set through a static method, so this provider is not scoped to this manager instance.
        ContactlessCardReaderUtil.setMessageProvider(cardReaderMessageProvider);

        // Overrides the inherited capacity thresholds with 35 and 20.
        lowCapacity = LOW_CAPACITY;
        veryLowCapacity = VERY_LOW_CAPACITY;
    }

    @Override
    public CardReaderAsync createCardReaderAsync() {
        // Each call makes a fresh reader and registers it as both the event listener and the
        // currency-conversion listener of the one shared adapter, then wraps it for the async
        // interface.
        ContactlessCardReader contactlessCardReader = new ContactlessCardReader(pinpadAdapter);
        pinpadAdapter.setPinpadListener(contactlessCardReader);
        pinpadAdapter.setPinpadDCCListener(contactlessCardReader);
        return new ContactlessCardReaderAdapter(contactlessCardReader);
    }

    @Override
    public void setPinpad(InputStream pinpadInputStream, OutputStream pinpadOutputStream) {
        throw new UnsupportedOperationException("Method not supported for Mirivo pinpad");
    }

    @Override
    public CardReaderInfoUtil getCardReaderInfoUtil() {
        // Both util getters return the same instance, the one the adapter was also built with.
        return contactlessCardReaderUtil;
    }

    @Override
    public CardReaderUtil getCardReaderUtil() {
        return contactlessCardReaderUtil;
    }

}
