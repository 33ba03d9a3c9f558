package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.message;

/**
 * Font selectors as single bytes in the Mirivo message encoding. Only SMALL is used here.
 */
enum Font {
    SMALL((byte) 0x00),
    BIG((byte) 0x01);

    private byte mirivoValue;

    public byte getMirivoValue() {
        return mirivoValue;
    }

    Font(byte mirivoValue) {
        this.mirivoValue = mirivoValue;
    }
}
