/*
 * Stores payment state locally and moves transaction history from the host into the local DAO as
 * RxJava observables. synchronizeTransactions asks the host for history and fails the stream on a
 * non-success code. It then maps each host transaction to the model for the current user and
 * merchant, saves each one, and emits a single null once all are saved. Reads by day range or by
 * id query the DAO lazily on subscription, for the logged-in user and merchant of that moment.
 */
package pl.dortanex.mpos.api;

import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import pl.dortanex.mpos.dao.MposDao;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationRx;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentTransactionDB;
import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.TransactionHistoryError;
import pl.dortanex.mpos.model.mappers.POSTransactionToModelMapper;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSTransaction;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryRequest;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TransactionDataManagementService implements PaymentTransactionDB {
	private MposDao mposDao;
	private UserLoginService userLoginService;
	private HostCommunicationRx hostCommunication;

	public TransactionDataManagementService(MposDao mposDao, UserLoginService userLoginService) {
		this.mposDao = mposDao;
		this.userLoginService = userLoginService;
		// Host communication is taken from the login service once, here, so this service keeps
		// that instance afterwards.
		this.hostCommunication = userLoginService.getHostCommunication();
	}

	@Override
	public void updatePaymentState(PaymentData transaction) {
		mposDao.saveFinancialTransaction(transaction);
	}

	public Observable<Void> synchronizeTransactions(int maxDays) {
		POSTransactionHistoryRequest transactionHistoryRequest = new POSTransactionHistoryRequest();
		transactionHistoryRequest.setMaxDays(maxDays);
		// Nothing runs until subscription; subscribeOn(Schedulers.io()) makes the subscription to
		// the host history request happen on the IO scheduler.
		return hostCommunication.getTransactionHistoryRx(transactionHistoryRequest).subscribeOn(Schedulers.io()).doOnNext(new Action1<POSTransactionHistoryResponse>() {
			@Override
			public void call(POSTransactionHistoryResponse response) {
				if (response.getResponseCode() != POSResponseCode.SUCCESS) {
					// Exceptions.propagate rethrows the error unchecked, so it reaches the
					// subscriber's onError and stops the later steps; no transaction from a failed
					// response is saved.
					throw Exceptions.propagate(new TransactionHistoryError(response.getResponseCode()));
				}
			}
		}).flatMap(new Func1<POSTransactionHistoryResponse, Observable<POSTransaction>>() {

			@Override
			public Observable<POSTransaction> call(POSTransactionHistoryResponse POSTransactionHistoryResponse) {
				return Observable.from(POSTransactionHistoryResponse.getTransactions());
			}
		}).map(new Func1<POSTransaction, MPOSTransaction>() {

			@Override
			public MPOSTransaction call(POSTransaction POSTransaction) {
				return POSTransactionToModelMapper.toMPOSTransaction(POSTransaction, userLoginService.getLoggedUser(), userLoginService.getUserMerchant());
			}
		}).doOnNext(new Action1<MPOSTransaction>() {

			@Override
			public void call(MPOSTransaction mposTransaction) {
				mposDao.saveFinancialTransaction(mposTransaction);
			}
		}).toList().flatMap(new Func1<List<MPOSTransaction>, Observable<Void>>() {
			@Override
			public Observable<Void> call(List<MPOSTransaction> mposTransactions) {
				return Observable.just(null);
			}
		});
	}

	public Observable<MPOSTransaction> getTransactions(int howManyDaysBack) {
		// Example: howManyDaysBack 1 gives today's midnight, so only today is covered. A value of
		// 7 gives midnight six days ago, covering today and the six days before it.
		DateTime fromDate = DateTime.now().withTimeAtStartOfDay().minusDays(howManyDaysBack -1);
		return getTransactionsFromDate(fromDate);
	}


	private Observable<MPOSTransaction> getTransactionsFromDate(final DateTime fromDate) {
		return Observable.fromCallable(new Callable<List<MPOSTransaction>>() {
			@Override
			public List<MPOSTransaction> call() throws Exception {
				// fromCallable defers the DAO query until subscription and reads the user and
				// merchant at that moment.
				return mposDao.getFinancialTransactionsByUserAndDate(fromDate.getMillis(), userLoginService.getLoggedUser(), userLoginService.getUserMerchant());
			}
		}).flatMap(new Func1<List<MPOSTransaction>, Observable<MPOSTransaction>>() {
			@Override
			public Observable<MPOSTransaction> call(List<MPOSTransaction> mposTransactions) {
				// This subscribeOn applies only to emitting the already-loaded list; the DAO query
				// above runs on the thread that subscribes.
				return Observable.from(mposTransactions).subscribeOn(Schedulers.io());
			}
		});
	}

	public Observable<MPOSTransaction> getTransactionById(final String transactionId) {
		return Observable.fromCallable(new Callable<MPOSTransaction>() {
			@Override
			public MPOSTransaction call() throws Exception {
				return mposDao.getFinancialTransactionsById(transactionId, userLoginService.getLoggedUser(), userLoginService.getUserMerchant());
			}
		}).subscribeOn(Schedulers.io());
	}

}
