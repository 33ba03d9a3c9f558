/*
 * Logs a user in and then refreshes the default device's parametrization when that device exists
 * and is not up to date. Both entry points store credentials or a token on the login service's
 * shared host communication object, then run the same chain: fetch parametrization, check the
 * response code, authenticate. The UserLoginInfo from authentication is then updated in place with
 * a LOGIN_RESULT naming the path taken, and that same object is emitted.
 */
package pl.dortanex.mpos.api.login;

import lombok.NonNull;

import pl.dortanex.mpos.api.DeviceManagementService;
import pl.dortanex.mpos.api.TerminalParamsRefreshingInfo;
import pl.dortanex.mpos.api.TerminalPermissionService;
import pl.dortanex.mpos.api.UserLoginService;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.UserLoginInfo;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

public class LoginWithParametrizationRefresh implements LoginStrategy {

    @NonNull
    private final UserLoginService userLoginService;

    @NonNull
    private final DeviceManagementService deviceManagementService;

    @NonNull
    private final TerminalPermissionService terminalPermissionService;

    public LoginWithParametrizationRefresh(@NonNull UserLoginService userLoginService,
                                           @NonNull DeviceManagementService deviceManagementService,
                                           @NonNull TerminalPermissionService terminalPermissionService) {
        this.userLoginService = userLoginService;
        this.deviceManagementService = deviceManagementService;
        this.terminalPermissionService = terminalPermissionService;
    }

    @Override
    public Observable<UserLoginInfo> loginUser(String username, String password) {
        // The credentials are stored before the request chain is built, and getParametrization
        // takes no arguments, so the shared host communication object is the only place they are
        // passed.
        userLoginService.getHostCommunication().setUsername(username);
        userLoginService.getHostCommunication().setPassword(password);
        return processLoginWithTwoRequests();
    }

    @Override
    public Observable<UserLoginInfo> loginUser(String token) {
        userLoginService.getHostCommunication().setToken(token);
        return processLoginWithTwoRequests();
    }

    /**
     * An error from the parametrization, response-code or authentication stage ends the stream
     * with that error; only a failed refresh below is turned into a normal result.
     */
    private Observable<UserLoginInfo> processLoginWithTwoRequests() {
        return userLoginService.getParametrization()
                .compose(userLoginService.checkResponseCode())
                .compose(userLoginService.authenticateUser())
                .flatMap(new Func1<UserLoginInfo, Observable<UserLoginInfo>>() {
                             @Override
                             public Observable<UserLoginInfo> call(final UserLoginInfo userLoginInfo) {
                                 // A failure while reading the default device is thrown outside
                                 // the onErrorReturn, so it ends the returned Observable with an
                                 // error instead of marking the result.
                                 StoredDevice device = getDefaultDeviceOrThrow();
                                 // No default device, or one whose parametrization is already
                                 // current, skips the refresh and reports SIMPLE_LOGIN.
                                 if (device != null && !deviceManagementService.isDeviceParametrizationActual(device)) {
                                     return deviceManagementService.refreshTerminalParametrization(device).map(new Func1<TerminalParamsRefreshingInfo, UserLoginInfo>() {
                                         @Override
                                         public UserLoginInfo call(TerminalParamsRefreshingInfo terminalParamsRefreshingInfo) {
                                             // Each emitted refresh status updates the same
                                             // userLoginInfo instance from authentication, which
                                             // is then re-emitted.
                                             switch (terminalParamsRefreshingInfo.getRefreshingStatus()) {
                                                 case SUCCESS:
                                                     userLoginInfo.setLoginResult(UserLoginInfo.LOGIN_RESULT.PARAMETRIZATION_REFRESH_SUCCESS);
                                                     break;
                                                 case TERMINAL_REMOVED:
                                                     userLoginInfo.setLoginResult(UserLoginInfo.LOGIN_RESULT.DEFAULT_TERMINAL_REMOVED);
                                                     break;
                                                 // Any other status keeps whatever login result
                                                 // authentication already set.
                                                 default:
                                                     break;

                                             }
                                             return userLoginInfo;
                                         }
                                     })
                                             // a failed refresh still yields the logged-in user, marked with the problem
                                             .onErrorReturn(new Func1<Throwable, UserLoginInfo>() {
                                                 @Override
                                                 public UserLoginInfo call(Throwable throwable) {
                                                     userLoginInfo.setLoginResult(UserLoginInfo.LOGIN_RESULT.PARAMETRIZATION_REFRESH_PROBLEM);
                                                     return userLoginInfo;
                                                 }
                                             });
                                 } else {
                                     userLoginInfo.setLoginResult(UserLoginInfo.LOGIN_RESULT.SIMPLE_LOGIN);
                                     return Observable.just(userLoginInfo);
                                 }
                             }
                         }
                );
    }

    /**
     * Exceptions.propagate rethrows runtime exceptions and errors unchanged and wraps checked ones
     * in a RuntimeException, so the call can be made from inside a Func1.
     */
    private StoredDevice getDefaultDeviceOrThrow() {
        try {
            return deviceManagementService.getDefaultDevice();
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
    }
}
