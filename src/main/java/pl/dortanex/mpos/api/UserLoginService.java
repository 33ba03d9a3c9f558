/*
 * Keeps the session state, the logged-in user and merchant, and builds RxJava pipelines around
 * host parametrization. One pipeline fetches the parametrization, one checks its response code,
 * and one turns its user part into stored merchant and user records. The two transformers are
 * applied with compose to a parametrization observable. authenticateUser is the only place that
 * sets the session fields, which other services read through the getters. logoutUser clears those
 * fields and the host credentials.
 */
package pl.dortanex.mpos.api;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import pl.dortanex.mpos.dao.MposDao;
import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.model.UserLoginError;
import pl.dortanex.mpos.model.UserLoginInfo;
import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSUserParametrizationResponse;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class UserLoginService {
	private MobileUser loggedUser;
	private MobileMerchant userMerchant;
	private MposDao mposDao;
	private FullHostCommunication hostCommunication;

	public FullHostCommunication getHostCommunication() {
		return hostCommunication;
	}

	public MobileMerchant getUserMerchant() {
		return userMerchant;
	}

	public MobileUser getLoggedUser() {
		return loggedUser;
	}

	public UserLoginService(MposDao mposDao, FullHostCommunication hostCommunication) {
		this.mposDao = mposDao;
		this.hostCommunication = hostCommunication;
	}

	public void logoutUser() {
		userMerchant = null;
		loggedUser = null;
		// Clearing username, password and token on the shared host communication leaves later host
		// calls without credentials until they are set again.
		hostCommunication.setUsername(null);
		hostCommunication.setPassword(null);
		hostCommunication.setToken(null);
	}

	public boolean isUserLoggedIn() {
		// Counts as logged in only when both are set; authenticateUser sets both together in one
		// doOnNext.
		return (getUserMerchant() != null && getLoggedUser() != null);
	}

	private Observable<POSParametrizationResponse> getParametrization(String terminalSerialNumber) {
		POSParametrizationRequest parametrizationRequest = new POSParametrizationRequest();
		parametrizationRequest.setTerminalSerialNumber(terminalSerialNumber);
		// share() lets concurrent subscribers use one upstream subscription, so the two
		// subscriptions made inside authenticateUser can share one host request.
		return hostCommunication.getParametrizationRx(parametrizationRequest).share();
	}

	public Observable<POSParametrizationResponse> getParametrizationWithTerminal(String terminalSerialNumber) {
		// emptyToNull turns an empty string into null, so both null and empty serial numbers fail
		// with a NullPointerException carrying this message.
		Preconditions.checkNotNull(Strings.emptyToNull(terminalSerialNumber), "Terminal SN must be specified");
		return getParametrization(terminalSerialNumber);
	}

	public Observable<POSParametrizationResponse> getParametrization() {
		// Passing null leaves the request's terminal serial number unset.
		return getParametrization(null);
	}

	public Observable.Transformer<POSParametrizationResponse, UserLoginInfo> authenticateUser() {
		return new Observable.Transformer<POSParametrizationResponse, UserLoginInfo>() {
			@Override
			public Observable<UserLoginInfo> call(Observable<POSParametrizationResponse> posParametrizationResponseObservable) {
				// This mapped stream is subscribed twice below: directly by zip, and again through
				// saveMerchant.
				final Observable<POSUserParametrizationResponse> userParametrization = posParametrizationResponseObservable.map(new Func1<POSParametrizationResponse, POSUserParametrizationResponse>() {
					@Override
					public POSUserParametrizationResponse call(POSParametrizationResponse POSParametrizationResponse) {
						return POSParametrizationResponse.getUserParams();
					}
				});
				Observable<MobileMerchant> merchantObservable = saveMerchant(userParametrization);
				// zip pairs each user parametrization with the merchant saved from it, in order.
				// The user is stored only after its merchant exists, using the merchant id read
				// back from the DAO.
				return Observable.zip(userParametrization, merchantObservable, new Func2<POSUserParametrizationResponse, MobileMerchant, UserLoginInfo>() {
					@Override
					public UserLoginInfo call(POSUserParametrizationResponse posUserParametrizationResponse, MobileMerchant savedMerchant) {
						MobileUser loggedUser = saveUser(savedMerchant.getMerchantId(), posUserParametrizationResponse);
						return new UserLoginInfo(savedMerchant, loggedUser);
					}
				}).doOnNext(new Action1<UserLoginInfo>() {
					@Override
					public void call(UserLoginInfo userLoginInfo) {
						// Session state changes only here, after both records are saved; an error
						// earlier in the chain leaves the previous user and merchant in place.
						userMerchant = userLoginInfo.getUserMerchant();
						loggedUser = userLoginInfo.getLoggedUser();
					}
				});
			}
		};
	}

	public Observable.Transformer<POSParametrizationResponse, POSParametrizationResponse> checkResponseCode() {
		return new Observable.Transformer<POSParametrizationResponse, POSParametrizationResponse>() {
			@Override
			public Observable<POSParametrizationResponse> call(Observable<POSParametrizationResponse> posUserParametrizationObservable) {
				return posUserParametrizationObservable.doOnNext(new Action1<POSParametrizationResponse>() {
					@Override
					public void call(POSParametrizationResponse posParametrizationResponse) {
						// Any code other than SUCCESS becomes a UserLoginError on the error
						// channel, so a later authenticateUser never receives that response.
						if (posParametrizationResponse.getResponseCode() != POSResponseCode.SUCCESS) {
							throw Exceptions.propagate(new UserLoginError("Log in user error", posParametrizationResponse.getResponseCode()));
						}
					}

				});
			}
		};
	}

	private Observable<MobileMerchant> saveMerchant(Observable<POSUserParametrizationResponse> posUserParametrizationObservable) {
		// Subscribes to the user parametrization on the IO scheduler before the merchant is built
		// and written.
		return posUserParametrizationObservable.subscribeOn(Schedulers.io()).map(new Func1<POSUserParametrizationResponse, MobileMerchant>() {
			@Override
			public MobileMerchant call(POSUserParametrizationResponse POSUserParametrizationResponse) {
				// A response without user params maps to null in authenticateUser and is rejected
				// here as an IllegalArgumentException.
				if (POSUserParametrizationResponse == null) {
					throw Exceptions.propagate(new IllegalArgumentException("User parametrization is null"));
				}
				return saveMerchant(POSUserParametrizationResponse);
			}
		});
	}

	private MobileMerchant saveMerchant(POSUserParametrizationResponse userParametrization) {
		MobileMerchant merchant = MobileMerchant.builder()
				.merchantId(userParametrization.getId())
				.merchantName(userParametrization.getMerchantName())
				.merchantCity(userParametrization.getMerchantCity())
				.merchantCountryCodeAlpha(userParametrization.getMerchantCountryCodeAlpha())
				.merchantCountryCodeNum(userParametrization.getMerchantCountryCodeNum())
				.merchantDBA(userParametrization.getMerchantDBA())
				.build();
		// The merchant is read back by id after the upsert, so callers get the stored record
		// rather than the one just built.
		mposDao.insertOrUpdateMerchant(merchant);
		return mposDao.getMerchantById(merchant.getMerchantId());
	}

	private MobileUser saveUser(String merchantId, POSUserParametrizationResponse userParametrization) {
		MobileUser user = MobileUser.builder()
				.userLogin(userParametrization.getUserLogin())
				.merchantId(merchantId)
				.paramsVersion(userParametrization.getVersion())
				.availableTransactionTypes(userParametrization.getAvailableTransactionTypes())
				.scannerAvailable(userParametrization.isCanUseBarCodes())
				.build();
		mposDao.insertOrUpdateUser(user);
		// The user is read back by login alone after the upsert; the merchant id is not part of
		// this lookup.
		return mposDao.getUserByName(user.getUserLogin());
	}
}
