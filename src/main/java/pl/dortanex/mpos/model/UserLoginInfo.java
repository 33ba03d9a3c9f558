/*
 * Pairs the merchant and user of a login with a result value that starts as SIMPLE_LOGIN and can
 * be replaced later through setLoginResult.
 */
package pl.dortanex.mpos.model;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@ToString
public class UserLoginInfo {

    @Getter
    private final @NonNull MobileMerchant userMerchant;
    @Getter
    private final @NonNull MobileUser loggedUser;
    private LOGIN_RESULT loginResult = LOGIN_RESULT.SIMPLE_LOGIN;

    public UserLoginInfo(@NonNull MobileMerchant userMerchant, @NonNull MobileUser loggedUser) {
        this.userMerchant = userMerchant;
        this.loggedUser = loggedUser;
    }

    public void setLoginResult(LOGIN_RESULT loginResult) {
        this.loginResult = loginResult;
    }

    public LOGIN_RESULT getLoginResult() {
        return loginResult;
    }

    public enum LOGIN_RESULT {
        DEFAULT_TERMINAL_REMOVED,
        PARAMETRIZATION_REFRESH_SUCCESS,
        PARAMETRIZATION_REFRESH_PROBLEM,
        SIMPLE_LOGIN
    }

}
