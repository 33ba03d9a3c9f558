/*
 * Static entry points that start a login through LoginRenbeza.Caller, each returning the Request
 * it produces. The overloads come in two families: one takes a LoginRenbezaOnCredentials callback
 * and the other takes RenbezaCredentials directly. Within each family, the overloads add the force
 * flag, then a boxed process flag, then a boxed requestCode. isLoginDisabled ignores its argument
 * and returns false.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.LoginRenbeza;
import io.renbeza.client.config.LoginRenbezaOnCredentials;
import io.renbeza.client.domain.RenbezaCredentials;

public abstract class LoginRenbezaCallers {
	/**
	 * Never consults login, so any caller that branches on this always takes the enabled path.
	 */
	public static boolean isLoginDisabled(final LoginRenbeza login) {
		return false;
	}

	public static Request startLoginFlag(final ConfigManager manager, final LoginRenbezaOnCredentials onCredentials, final boolean force, final CallerCallback callerCallback) {
		// Callback form with the force flag and no process or requestCode.
		return LoginRenbeza.Caller.call(manager, onCredentials, force, callerCallback);
	}

	/**
	 * Shortest credentials form, with no force, process or requestCode arguments.
	 */
	public static Request startLoginWithCredentials(final ConfigManager cm, final RenbezaCredentials credentials, final CallerCallback callback) {
		return LoginRenbeza.Caller.call(cm, credentials, callback);
	}

	public static Request startLoginWithCredentialsBoxed(final ConfigManager manager, final RenbezaCredentials onCredentials, final boolean force, final Boolean process, final CallerCallback callerCallback) {
		// process is a boxed Boolean and may be null.
		return LoginRenbeza.Caller.call(manager, onCredentials, force, process, callerCallback);
	}

	/**
	 * Credentials form that takes only the force flag. Process and requestCode are left to the
	 * Caller overload that omits them.
	 */
	public static Request startLoginWithCredentialsFlag(final ConfigManager manager, final RenbezaCredentials onCredentials, final boolean force, final CallerCallback callerCallback) {
		return LoginRenbeza.Caller.call(manager, onCredentials, force, callerCallback);
	}

	public static Request startLoginBoxed(final ConfigManager manager, final LoginRenbezaOnCredentials onCredentials, final boolean force, final Boolean process, final CallerCallback callerCallback) {
		// Callback form with the flag and boxed process.
		return LoginRenbeza.Caller.call(manager, onCredentials, force, process, callerCallback);
	}

	public static Request startLoginTimed(final ConfigManager manager, final LoginRenbezaOnCredentials onCredentials, final boolean force, final Boolean process, final Long requestCode, final CallerCallback callerCallback) {
		// Full callback form; requestCode is a boxed Long and may be null.
		return LoginRenbeza.Caller.call(manager, onCredentials, force, process, requestCode, callerCallback);
	}

	/**
	 * Shortest callback form. It mirrors startLoginWithCredentials but takes a credentials
	 * callback instead of credentials.
	 */
	public static Request startLogin(final ConfigManager cm, final LoginRenbezaOnCredentials onCredentials, final CallerCallback callback) {
		return LoginRenbeza.Caller.call(cm, onCredentials, callback);
	}

	public static Request startLoginWithCredentialsTimed(final ConfigManager manager, final RenbezaCredentials onCredentials, final boolean force, final Boolean process, final Long requestCode, final CallerCallback callerCallback) {
		// Full direct-credentials form with flag, process and requestCode.
		return LoginRenbeza.Caller.call(manager, onCredentials, force, process, requestCode, callerCallback);
	}

	static {
		LoginRenbeza.Caller caller = LoginRenbeza.Caller;
	}
}
