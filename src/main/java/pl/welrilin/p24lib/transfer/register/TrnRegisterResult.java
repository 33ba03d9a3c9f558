package pl.welrilin.p24lib.transfer.register;

import pl.welrilin.p24lib.util.APISecure;
import pl.welrilin.p24lib.util.UrlConstants;

/**
 * Holds information from a registration call response.
 */
@APISecure
public class TrnRegisterResult {

    private String token;

    public TrnRegisterResult() { }

    public TrnRegisterResult(String token) {
        this.token = token;
    }

    /**
     * Parses the token out of a response of "key=value" pairs separated by '&'.
     */
    public static TrnRegisterResult fromResponse(String response) {
        // A null response throws NullPointerException. The first pair whose key matches wins, and
        // later duplicates are ignored.
        for (String param : response.split("&")) {
            if (param.startsWith(UrlConstants.REGISTER_TOKEN_KEY.toString()+"=")) {
                // Only the text between the first and second '=' is kept. "token=ab=c" gives "ab".
                // "token=" splits to one element, so the token becomes "".
                String[] splitParam = param.split("=");
                return new TrnRegisterResult(splitParam.length > 1
                        ? splitParam[1] : "");
            }
        }
        // If no pair carries the key, the token stays null.
        return new TrnRegisterResult();
    }

    public String getToken() {
        return token;
    }
}
