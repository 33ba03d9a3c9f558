/*
 * Translates a one-byte CVM code into a CardholderVerificationMethod for reads that are not
 * magstripe.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;

class EmvCVMStrategy implements Strategy<CardholderVerificationMethod> {

    private final Byte cvm;

    public EmvCVMStrategy(Byte cvm) {
        this.cvm = cvm;
    }

    @Override
    public CardholderVerificationMethod getResult() {
        // Unboxing the Byte means a null code throws NullPointerException. Codes 0x00, 0x02 and
        // 0x04 all map to NONE. Any byte not listed, such as 0x05, throws a RuntimeException that
        // names the code.
        switch (cvm) {
            case 0:
                return CardholderVerificationMethod.NONE;
            case 0x01:
                return CardholderVerificationMethod.PIN;
            case 0x02:
                return CardholderVerificationMethod.NONE;
            case 0x03:
                return CardholderVerificationMethod.SIGNATURE_ONLY;
            case 0x04:
                return CardholderVerificationMethod.NONE;
            case 0x08:
                return CardholderVerificationMethod.OFFLINE_PLAINTEXT_TEXT;
            case 0x0b:
                return CardholderVerificationMethod.OFFLINE_PLAINTEXT_PIN_AND_SIGNATURE;
            default:
                throw new RuntimeException(String.format("CVM : %s not recognized", cvm));
        }
    }
}
