/*
 * Interprets the inherited response code. SUCCESS and PREVIOUSLY_CONFIRMED count as successful,
 * and PREVIOUSLY_DECLINED as declined. Any other code makes both methods return false.
 */
package pl.dortanex.mpos.tms.api;

public class POSTransactionResponse extends POSAuthorizationResponse {

    private static final long serialVersionUID = -7978136552789934250L;

    public boolean isSuccessful() {
        return getResponseCode() == POSResponseCode.SUCCESS
                || getResponseCode() == POSResponseCode.PREVIOUSLY_CONFIRMED;
    }

    public boolean isDeclined() {
        return getResponseCode() == POSResponseCode.PREVIOUSLY_DECLINED;
    }

}
