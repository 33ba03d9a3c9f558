/*
 * Builds the transaction page address for a registration token. toString picks the sandbox or
 * default base, then appends the request postfix and the token.
 */
package pl.welrilin.p24lib.transfer.request;

import pl.welrilin.p24lib.util.UrlConstants;

/**
 * Holds required information to build an URL.
 */
public class TrnRequestUrl {

    private String token;
    private boolean sandbox;

    public TrnRequestUrl(String token, boolean sandbox) {
        this.token = token;
        this.sandbox = sandbox;
    }

    public static TrnRequestUrl fromParams(TrnRequestParams params){
       return new TrnRequestUrl(params.getToken(), params.isSandbox());
    }

    @Override
    public String toString() {
        // The sandbox flag alone picks the base; the postfix and token follow it as-is, in that
        // order.
        String urlBase = sandbox ? UrlConstants.SANDBOX_P24_URL.toString() :
                UrlConstants.DEFAULT_P24_URL.toString();
        return String.format("%s%s%s", urlBase, UrlConstants.TRN_REQUEST_URL_POSTFIX, token);
    }
}
