/*
 * Exposes the package-private MirivoMessageParser to other packages as a MirivoMessagesProvider;
 * each call wraps the given provider in a new parser.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.message;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;

public final class MirivoMessageProviderFactory {

    /**
     * Throws so that even reflective instantiation fails.
     */
    private MirivoMessageProviderFactory() {
        throw new UnsupportedOperationException("MirivoMessageProviderFactory must not be initialized");
    }

    public static MirivoMessagesProvider mirivoMessageProvider(CardReaderMessageProvider messageProvider) {
        return new MirivoMessageParser(messageProvider);
    }
}
