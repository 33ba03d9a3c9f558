/*
 * Logs a user in by storing credentials or a token on the login service's host communication
 * object and then running parametrization fetch, response-code check and authentication. No device
 * refresh happens and no LOGIN_RESULT is set here.
 */
package pl.dortanex.mpos.api.login;

import lombok.NonNull;

import pl.dortanex.mpos.api.UserLoginService;
import pl.dortanex.mpos.model.UserLoginInfo;

import rx.Observable;

public class SimpleLogin implements LoginStrategy {

    @NonNull
    private UserLoginService userLoginService;

    public SimpleLogin(@NonNull UserLoginService userLoginService) {
        this.userLoginService = userLoginService;
    }

    @Override
    public Observable<UserLoginInfo> loginUser(String username, String password) {
        // Stored before the chain is created; getParametrization receives nothing, so the host
        // communication object is what carries them.
        userLoginService.getHostCommunication().setUsername(username);
        userLoginService.getHostCommunication().setPassword(password);
        return userLoginService.getParametrization()
                .compose(userLoginService.checkResponseCode())
                .compose(userLoginService.authenticateUser());
    }

    @Override
    public Observable<UserLoginInfo> loginUser(String token) {
        // The token is passed the same way, through the shared host communication object.
        userLoginService.getHostCommunication().setToken(token);
        return userLoginService.getParametrization()
                .compose(userLoginService.checkResponseCode())
                .compose(userLoginService.authenticateUser());
    }

}
