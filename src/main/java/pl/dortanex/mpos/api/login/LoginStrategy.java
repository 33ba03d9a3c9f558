/*
 * Two ways to log a user in, by credentials or by token, each emitting UserLoginInfo.
 */
package pl.dortanex.mpos.api.login;

import pl.dortanex.mpos.model.UserLoginInfo;

import rx.Observable;

public interface LoginStrategy {
    Observable<UserLoginInfo> loginUser(String username, String password);

    Observable<UserLoginInfo> loginUser(String token);
}
