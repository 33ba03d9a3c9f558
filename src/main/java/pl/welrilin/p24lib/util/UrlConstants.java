package pl.welrilin.p24lib.util;

/**
 * Addresses and keys of the P24 service. The two server addresses are settings: {@link #set}
 * points the library at another server (a stand-in on this machine in tests and local runs).
 */
public enum UrlConstants {
    DEFAULT_P24_URL("https://secure.p24.example/"),
    SANDBOX_P24_URL("https://sandbox.p24.example/"),
    TRN_REGISTER_URL_POSTFIX("trnRegister"),
    REGISTER_TOKEN_KEY("token"),
    API_VERSION("3.2");

    private String value;

    UrlConstants(String value) {
        this.value = value;
    }

    public void set(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
