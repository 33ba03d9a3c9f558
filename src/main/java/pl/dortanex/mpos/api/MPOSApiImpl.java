/*
 * Implements MPOSApi as a facade that builds its collaborating services in the constructor and
 * delegates each call to them after a login check. Synchronous methods call assertUserLoggedIn,
 * which throws UserNotLoggedInError when nobody is logged in. Reactive methods start from
 * assertUserLoggedInRx, so the check runs at subscription and a failure arrives as an error signal
 * before the delegated observable is created. Sale transactions add the user's login, check the
 * default device's permissions and hand PaymentData-typed parameters to PaymentApi.
 * MPOSApiImplBuilder gathers the constructor arguments through fluent setters.
 */
package pl.dortanex.mpos.api;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

import pl.dortanex.mpos.api.error.TerminalNotAvailable;
import pl.dortanex.mpos.api.error.UnknownPermissionsError;
import pl.dortanex.mpos.api.login.LoginStrategy;
import pl.dortanex.mpos.api.login.LoginWithParametrizationRefresh;
import pl.dortanex.mpos.api.receipt.EmailReceiptStrategy;
import pl.dortanex.mpos.dao.MposDao;
import pl.dortanex.mpos.mobile.payment.api.ConnectedDevice;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;
import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;
import pl.dortanex.mpos.mobile.payment.api.PaymentApi;
import pl.dortanex.mpos.mobile.payment.api.ReceiptStrategy;
import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.TransactionParameters;
import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.TerminalPermissions;
import pl.dortanex.mpos.model.UserLoginInfo;
import pl.dortanex.mpos.model.UserNotLoggedInError;
import pl.dortanex.mpos.payment.model.CAKeys;
import pl.dortanex.mpos.payment.model.PaymentData;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Slf4j
public class MPOSApiImpl implements MPOSApi {

  private final MposDao mposDao;
  private final UserLoginService userLoginService;
  private final TransactionDataManagementService transactionDataManagementService;
  private final PaymentApi paymentApi;
  private final TerminalPermissionService terminalPermissionService;
  private final DeviceManagementService deviceManagementService;
  private final DevicePairingService devicePairingService;
  private final ReceiptStrategy<MPOSTransaction> emailReceiptStrategy;
  private final LoginStrategy loginStrategy;

  @Override
  public ReceiptStrategy<MPOSTransaction> getEmailReceiptStrategy() {
    return emailReceiptStrategy;
  }

  /**
   * Any field left unset on the returned builder is passed to the constructor as null.
   */
  public static MPOSApiImplBuilder builder() {
    return new MPOSApiImplBuilder();
  }

  public MPOSApiImpl(MposDao mposDao,
      CardReaderMessageProvider cardReaderMessageProvider,
      FullHostCommunication hostCommunication,
      CAKeys caKeys, Set<DeviceType> supportedDeviceTypes) {
    this.mposDao = mposDao;

    // Created first because getHostCommunication() reads from this service, and createPaymentApi
    // and EmailReceiptStrategy below both call it.
    this.userLoginService = new UserLoginService(mposDao, hostCommunication);
    this.transactionDataManagementService = new TransactionDataManagementService(mposDao,
        userLoginService);
    // Must come after the transaction service, which createPaymentApi registers as the payment
    // transaction store; swapping these lines would register null.
    this.paymentApi = createPaymentApi(cardReaderMessageProvider);
    this.terminalPermissionService = new TerminalPermissionService(mposDao, userLoginService);
    // Receives the same PaymentApi, DAO, login service and permission service instances that the
    // other services use.
    this.deviceManagementService = new DeviceManagementService(paymentApi, mposDao, caKeys,
        supportedDeviceTypes, userLoginService, terminalPermissionService);
    this.devicePairingService = new DevicePairingService(deviceManagementService);
    this.emailReceiptStrategy = new EmailReceiptStrategy(getHostCommunication(), this);
    // Both login overloads go through this strategy, which is also given the device and permission
    // services.
    this.loginStrategy = new LoginWithParametrizationRefresh(userLoginService,
        deviceManagementService, terminalPermissionService);
  }

  /**
   * Host communication is taken through userLoginService rather than straight from the constructor
   * argument.
   */
  private PaymentApi createPaymentApi(CardReaderMessageProvider cardReaderMessageProvider) {
    PaymentApi paymentApi = new PaymentApi();
    paymentApi.setHostCommunication(getHostCommunication());
    paymentApi.setMessageProvider(cardReaderMessageProvider);
    paymentApi.setPaymentTransactionDB(transactionDataManagementService);
    return paymentApi;
  }

  @Override
  public Observable<UserLoginInfo> loginUser(String userName, String password) {
    return loginStrategy.loginUser(userName, password);
  }

  @Override
  public Observable<UserLoginInfo> loginUser(String authToken) {
    return loginStrategy.loginUser(authToken);
  }

  @Override
  public void logoutUser() {
    userLoginService.logoutUser();
  }

  @Override
  public boolean isUserLoggedIn() {
    return userLoginService.isUserLoggedIn();
  }

  @Override
  public void assertUserLoggedIn() {
    if (!isUserLoggedIn()) {
      throw new UserNotLoggedInError("User is log out, operation can not be performed");
    }
  }

  @Override
  public Observable<Void> assertUserLoggedInRx() {
    // fromCallable defers the check to subscription time, so a UserNotLoggedInError becomes an
    // onError signal. On success the single emitted value is null.
    return Observable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        assertUserLoggedIn();
        return null;
      }
    });
  }

  @Override
  public Observable<StoredDevice> pairDevice(
      final PairedDevice pairedDevice, final DeviceConnectionProvider connectionProvider) {
    // Pairing is subscribed on the io scheduler only after the login check has emitted.
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<StoredDevice>>() {
      @Override
      public Observable<StoredDevice> call(Void aVoid) {
        return devicePairingService.pairDevice(pairedDevice, connectionProvider)
            .subscribeOn(Schedulers.io());
      }
    });
  }

  @Override
  public void deleteDevice(StoredDevice storedDevice) {
    assertUserLoggedIn();

    deviceManagementService.deleteDevice(storedDevice);
  }

  @Override
  public boolean hasDefaultDevice() {
    // Goes through getDefaultDevice, so a logged-out user gets UserNotLoggedInError instead of
    // false.
    return getDefaultDevice() != null;
  }

  @Override
  public boolean isDefaultDevice(StoredDevice storedDevice) {
    assertUserLoggedIn();

    return deviceManagementService.isDefaultDevice(storedDevice);
  }

  @Override
  public Observable<DefaultTerminalChangeInfo> setDefaultDeviceRx(final StoredDevice storedDevice)
      throws TerminalNotAvailable, UnknownPermissionsError {
    // Although a throws clause is declared, exceptions thrown inside flatMap are delivered to
    // subscribers as onError.
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<DefaultTerminalChangeInfo>>() {
      @Override
      public Observable<DefaultTerminalChangeInfo> call(Void aVoid) {
        return deviceManagementService.setDefaultDeviceRx(storedDevice);
      }
    });
  }


  @Override
  public StoredDevice getDefaultDevice() {
    assertUserLoggedIn();

    return deviceManagementService.getDefaultDevice();
  }

  @Override
  public Observable<TerminalParamsRefreshingInfo> refreshDeviceParametrization(
      final StoredDevice storedDevice) {
    return assertUserLoggedInRx().flatMap(
        new Func1<Void, Observable<TerminalParamsRefreshingInfo>>() {
          @Override
          public Observable<TerminalParamsRefreshingInfo> call(Void aVoid) {
            return deviceManagementService.refreshTerminalParametrization(storedDevice);
          }
        });
  }

  @Override
  public List<StoredDevice> getStoredDevices() {
    assertUserLoggedIn();

    return deviceManagementService.getStoredDevices();
  }

  @Override
  public StoredDevice getStoredDevice(String deviceId) {
    assertUserLoggedIn();

    return deviceManagementService.getStoredDevice(deviceId);
  }

  @Override
  public StoredDevice getStoredDeviceByAddress(String deviceAddress) {
    assertUserLoggedIn();

    return deviceManagementService.getStoredDeviceByAddress(deviceAddress);
  }

  @Override
  public Observable<StoredDevice> getStoredDeviceByAddressRx(final String deviceAddress) {
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<StoredDevice>>() {
      @Override
      public Observable<StoredDevice> call(Void aVoid) {
        // fromCallable makes the lookup, including its own second login check, run at subscription
        // rather than when the observable is built.
        return Observable.fromCallable(new Callable<StoredDevice>() {
          @Override
          public StoredDevice call() throws Exception {
            return getStoredDeviceByAddress(deviceAddress);
          }
        });
      }
    });
  }

  @Override
  public Observable<ConnectedDevice> connectToDevice(final StoredDevice storedDevice,
      final DeviceConnectionProvider connectionProvider) {
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<ConnectedDevice>>() {
      @Override
      public Observable<ConnectedDevice> call(Void aVoid) {
        return deviceManagementService.connectToDevice(storedDevice, connectionProvider);
      }
    });
  }

  @Override
  public void startSaleTransaction(ConnectedDevice connectedDevice,
      TransactionParameters<MPOSTransaction> transactionParameters) {
    // Runs synchronously on the caller's thread, and the login is checked before the parameters
    // are touched.
    assertUserLoggedIn();
    // Fill in the User's login
    transactionParameters = transactionParameters
        .withUserLogin(getLoggedUser().getUserLogin());
    // Check the Permissions to perform the Transaction on the Default Device
    TerminalPermissions defaultDevicePermissions = terminalPermissionService
        .getTerminalPermissions(deviceManagementService.getDefaultDevice());
    // Its return value, if any, is not used here.
    terminalPermissionService
        .canStartTransaction(transactionParameters, defaultDevicePermissions);
    // Perform the Transaction using the Payment Api
    TransactionParameters<PaymentData> pdParameters
        = wrapTransactionParameters(transactionParameters, getLoggedUser(), getMerchant());

    paymentApi.startTransaction(connectedDevice, pdParameters);
  }

  @Override
  public void connectToDeviceAndStartSaleTransaction(StoredDevice deviceToConnect,
      DeviceConnectionProvider deviceConnectionProvider,
      TransactionParameters<MPOSTransaction> transactionParameters) {
    // Blocks the calling thread until the connection emits. first() rethrows a connection error
    // and throws NoSuchElementException if the observable completes empty. The login is checked
    // inside connectToDevice and again in startSaleTransaction.
    startSaleTransaction(connectToDevice(deviceToConnect, deviceConnectionProvider)
        .subscribeOn(Schedulers.io()).toBlocking().first(), transactionParameters);
  }

  @Override
  public boolean canStartNewTransaction() {
    // No login check here; the answer comes from PaymentApi alone.
    return paymentApi.canStartNewTransaction();
  }

  @Override
  public MobileMerchant getMerchant() {
    return userLoginService.getUserMerchant();
  }

  @Override
  public MobileUser getLoggedUser() {
    return userLoginService.getLoggedUser();
  }

  private FullHostCommunication getHostCommunication() {
    return userLoginService.getHostCommunication();
  }

  @Override
  public Observable<Void> sendReceipt(final String deviceTransactionId,
      final ReceiptStrategy<MPOSTransaction> receiptStrategy, final String recipient) {
    // After the login check the transaction is looked up in map, and the strategy's send
    // observable is flattened in; an exception from the lookup becomes onError.
    return assertUserLoggedInRx()
        .map(new Func1<Void, MPOSTransaction>() {
          @Override
          public MPOSTransaction call(Void aVoid) {
            return mposDao.getFinancialTransactionsById(deviceTransactionId, getLoggedUser(),
                getMerchant());
          }
        }).flatMap(new Func1<MPOSTransaction, Observable<Void>>() {
          @Override
          public Observable<Void> call(MPOSTransaction mposTransaction) {
            return receiptStrategy.sendReceipt(mposTransaction, recipient);
          }
        });
  }

  @Override
  public Observable<Boolean> canSendReceipt(final String deviceTransactionId,
      final ReceiptStrategy<MPOSTransaction> receiptStrategy) {
    // Unlike sendReceipt, this chain does not start from assertUserLoggedInRx; the lookup still
    // runs only when the observable is subscribed.
    return Observable.fromCallable(new Callable<MPOSTransaction>() {
      @Override
      public MPOSTransaction call() throws Exception {
        return mposDao.getFinancialTransactionsById(deviceTransactionId, getLoggedUser(),
            getMerchant());
      }
    }).map(new Func1<MPOSTransaction, Boolean>() {
      @Override
      public Boolean call(MPOSTransaction mposTransaction) {
        return receiptStrategy.canSendReceipt(mposTransaction);
      }
    });
  }

  @Override
  public Observable<Void> synchronizeTransactions(final int days) {
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<Void>>() {
      @Override
      public Observable<Void> call(Void aVoid) {
        return transactionDataManagementService.synchronizeTransactions(days);
      }
    });
  }

  @Override
  public Observable<MPOSTransaction> getTransactions(final int days) {
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<MPOSTransaction>>() {
      @Override
      public Observable<MPOSTransaction> call(Void aVoid) {
        return transactionDataManagementService.getTransactions(days);
      }
    });
  }

  /**
   * Copies each listed field one to one into parameters typed for PaymentData. Only the payment
   * monitor is replaced, by an adapter that also holds the user and the merchant. A field not
   * listed here is not carried over to PaymentApi.
   */
  private static TransactionParameters<PaymentData> wrapTransactionParameters(
      TransactionParameters<MPOSTransaction> transactionParameters, MobileUser mobileUser,
      MobileMerchant merchant) {
    PaymentMonitorAdapter paymentMonitorAdapter =
        new PaymentMonitorAdapter(transactionParameters.getPaymentMonitor(), mobileUser, merchant);
    return TransactionParameters.<PaymentData>builder()
        .transactionMode(transactionParameters.getTransactionMode())
        .transactionType(transactionParameters.getTransactionType())
        .amount(transactionParameters.getAmount())
        .currency(transactionParameters.getCurrency())
        .description(transactionParameters.getDescription())
        .paymentUI(transactionParameters.getPaymentUI())
        .paymentMonitor(paymentMonitorAdapter)
        .disconnectDeviceAfterTransaction(transactionParameters.isDisconnectDeviceAfterTransaction())
        .electronicSignatureCaptureEnabled(
            transactionParameters.isElectronicSignatureCaptureEnabled())
        .userLogin(transactionParameters.getUserLogin())
        .dccPossible(transactionParameters.isDccPossible())
        .build();
  }

  @Override
  public Observable<MPOSTransaction> getTransactionById(final String deviceTransactionId) {
    return assertUserLoggedInRx().flatMap(new Func1<Void, Observable<MPOSTransaction>>() {
      @Override
      public Observable<MPOSTransaction> call(Void aVoid) {
        return transactionDataManagementService.getTransactionById(deviceTransactionId);
      }
    });
  }

  @Override
  public Observable<TerminalPermissions> getTerminalPermissions(final StoredDevice storedDevice) {
    // The first map only swaps the Void from the login check for the requested device.
    return assertUserLoggedInRx().map(new Func1<Void, StoredDevice>() {
      @Override
      public StoredDevice call(Void aVoid) {
        return storedDevice;
      }
    }).map(new Func1<StoredDevice, TerminalPermissions>() {
      @Override
      public TerminalPermissions call(StoredDevice storedDevice) {
        return terminalPermissionService.getTerminalPermissions(storedDevice);
      }
    });
  }

  /**
   * With fluent accessors the setters are named after the fields and return the builder, e.g.
   * builder().mposDao(dao).caKeys(keys).build().
   */
  @ToString
  @Setter
  @Accessors(fluent = true)
  public static class MPOSApiImplBuilder {

    private MposDao mposDao;
    private CardReaderMessageProvider cardReaderMessageProvider;
    private FullHostCommunication hostCommunication;
    private CAKeys caKeys;
    private Set<DeviceType> supportedDeviceTypes;

    /**
     * Each call runs the constructor again, so calling build twice creates two separate sets of
     * services.
     */
    public MPOSApiImpl build() {
      return new MPOSApiImpl(mposDao, cardReaderMessageProvider,
          hostCommunication, caKeys, supportedDeviceTypes);
    }
  }
}
