package com.pridalia.nexo.retailerapi

/**
 * Metoda de autentificare:
 *
 *  - Bypass
 *  - ManualVerification
 *  - MerchantAuthentication
 *  - OfflinePIN
 *  - OnLinePIN
 *  - PaperSignature
 *  - SecuredChannel
 *  - SecureCertificate
 *  - SecureNoCertificate
 *  - SignatureCapture
 *  - UnknownMethod
 */
enum class RTRAuthenticationMethod(val value: String) {
    /**
     * Both transformers read and write the value strings, not the constant names, so renaming a
     * constant is safe but changing a value string is not.
     */
    BYPASS("Bypass"),
    /**
     * Verificare manuala
     */
    MANUALVERIFICATION("ManualVerification"),
    MERCHANTAUTHENTICATION("MerchantAuthentication"),
    OFFLINEPIN("OfflinePIN"),
    /**
     * "OnLinePIN" has a capital L. Matching is exact and case-sensitive, so "OnlinePIN" would not
     * be recognised.
     */
    ONLINEPIN("OnLinePIN"),
    PAPERSIGNATURE("PaperSignature"),
    SECUREDCHANNEL("SecuredChannel"),
    SECURECERTIFICATE("SecureCertificate"),
    SECURENOCERTIFICATE("SecureNoCertificate"),
    SIGNATURECAPTURE("SignatureCapture"),
    /**
     *  Metoda autentificarii necunoscuta
     */
    UNKNOWNMETHOD("UnknownMethod");
}
