/*
 * Keeps the merchant's stored payment terminals in sync with the local DAO, the terminal
 * parametrization service and the live connection API, always scoping queries by the logged-in
 * user and merchant taken from UserLoginService. Most operations come in a blocking form and an
 * RxJava form, where the Rx form wraps the blocking call in fromCallable so failures reach onError
 * instead of being thrown. Changing the default device first checks whether the device's
 * permissions are current, refreshes them from the server if not, and only then records the device
 * as default. Connecting resolves a stored device to a supported PairedDevice, opens an
 * asynchronous connection on the IO scheduler and then uploads CA keys when the device holds an
 * older version.
 */
package pl.dortanex.mpos.api;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.mpos.api.error.TerminalNotAvailable;
import pl.dortanex.mpos.api.error.UnknownPermissionsError;
import pl.dortanex.mpos.dao.MposDao;
import pl.dortanex.mpos.mobile.payment.api.ConnectedDevice;
import pl.dortanex.mpos.mobile.payment.api.ConnectingProcessListener;
import pl.dortanex.mpos.mobile.payment.api.ConnectionAttempt;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;
import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;
import pl.dortanex.mpos.mobile.payment.api.PaymentApi;
import pl.dortanex.mpos.mobile.payment.api.device.AddressableDevice;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.TerminalPermissions;
import pl.dortanex.mpos.model.UserLoginError;
import pl.dortanex.mpos.payment.model.CAKeys;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSResponseCode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Service that manages devices owned by POS
 */
public class DeviceManagementService {

    private static final Logger log = LoggerFactory.getLogger(DeviceManagementService.class);

    /**
     * Device types accepted for connection; both assertDeviceIsSupported and
     * prepareDeviceForConnection check against this set.
     */
    private PaymentApi paymentApi;
    private MposDao mposDao;
    private CAKeys caKeys;
    private Set<DeviceType> supportedDeviceTypes;
    private final UserLoginService userLoginService;
    private final TerminalPermissionService terminalPermissionService;


    /**
     * Stores the collaborators as given, with no null checks; a null caKeys is only rejected
     * later, when uploadCAKeys runs.
     */
    public DeviceManagementService(PaymentApi paymentApi, MposDao mposDao, CAKeys caKeys,
                                   Set<DeviceType> supportedDeviceTypes, UserLoginService userLoginService,
                                   TerminalPermissionService terminalPermissionService) {
        this.paymentApi = paymentApi;
        this.mposDao = mposDao;
        this.caKeys = caKeys;
        this.supportedDeviceTypes = supportedDeviceTypes;
        this.userLoginService = userLoginService;
        this.terminalPermissionService = terminalPermissionService;
    }

    /**
     * If the device is the user's default, the default entry is cleared first, keyed by user id
     * only, and then the device row itself is removed.
     */
    public void deleteDevice(StoredDevice device) {
        if (isDefaultDevice(device)) {
            mposDao.removeDefaultDevice(userLoginService.getLoggedUser().getId());
        }

        mposDao.removeDevice(device);
    }

    /**
     * Runs deleteDevice when subscribed and emits the same device instance, so
     * refreshTerminalParametrization can report it as the removed device.
     */
    public Observable<StoredDevice> deleteDeviceRx(final StoredDevice device) {
        return Observable.fromCallable(new Callable<StoredDevice>() {
            @Override
            public StoredDevice call() throws Exception {
                deleteDevice(device);
                return device;
            }
        });
    }

    /**
     * Default status is checked per user and merchant, so the same device can be default for one
     * user and not for another.
     */
    public boolean isDefaultDevice(StoredDevice device) {
        return mposDao.isDefaultDevice(device, userLoginService.getLoggedUser()
                .getId(), userLoginService.getUserMerchant().getMerchantId());
    }

    public void setDefaultDevice(StoredDevice device) {
        mposDao.setDefaultDevice(device, userLoginService.getLoggedUser().getId());
    }

    /**
     * Checks if parametrization for the new default device is actual and if not tries to refresh it.
     * Depending on parametrization refresh result new device is set as default or not set as default.
     */
    public Observable<DefaultTerminalChangeInfo> setDefaultDeviceRx(final StoredDevice device) throws
            TerminalNotAvailable, UnknownPermissionsError {
        // Three outcomes: permissions already current emit PARAMETRIZATION_ACTUAL; otherwise a
        // server refresh runs and its errors are turned into values so they can be inspected
        // instead of ending the stream. Only errors from the actuality check itself, or those
        // rethrown by specifyTerminalChangeInfo, reach onError.
        return isDeviceParametrizationActualRx(device)
                .flatMap(new Func1<Boolean, Observable<DefaultTerminalChangeInfo>>() {
                    @Override
                    public Observable<DefaultTerminalChangeInfo> call(Boolean isParametrizationActual) {
                        if (isParametrizationActual) {
                            return Observable.just(createInfoWhenParametrizationActual(device));
                        } else {
                            // Errors from the request, the save or the delete are folded into
                            // RefreshingParametrizationChainInfo by the transformer, so the map
                            // below sees either an error or a refresh result.
                            return refreshTerminalParametrization(device)
                                    .compose(wrapTerminalParametrizationRefreshErrors())
                                    .map(new Func1<RefreshingParametrizationChainInfo, DefaultTerminalChangeInfo>() {
                                        @Override
                                        public DefaultTerminalChangeInfo call(RefreshingParametrizationChainInfo info) {
                                            Optional<Throwable> error = info.getError();
                                            if (error.isPresent()) {
                                                // A refresh failure does not block the change when
                                                // permissions are stored locally; the device becomes
                                                // default with its old parameters.
                                                return specifyTerminalChangeInfo(error.get(), device);
                                            } else {
                                                return specifyTerminalChangeInfo(
                                                        info.getTerminalParamsRefreshingInfo().get(), device);
                                            }
                                        }
                                    });
                        }
                    }
                })
                .doOnNext(new Action1<DefaultTerminalChangeInfo>() {
                    @Override
                    public void call(DefaultTerminalChangeInfo info) {
                        // Runs only after an info object was emitted, so a thrown
                        // TerminalNotAvailable or UnknownPermissionsError leaves the previous
                        // default unchanged.
                        setDefaultDevice(device);
                    }
                });
    }

    /**
     * Throws UnknownPermissionsError, wrapping the refresh error, when no permissions are stored
     * for the device, since without them nothing is known about what it may do. Otherwise returns
     * PARAMETRIZATION_NOT_REFRESHED.
     */
    private DefaultTerminalChangeInfo specifyTerminalChangeInfo(Throwable error, StoredDevice device) {
        //throw exception if permissions does not exists
        if (terminalPermissionService.getTerminalPermissions(device) == null) {
            log.error("Permission error occurred: {}", error.getMessage());
            throw new UnknownPermissionsError("Permissions do not exists for logged user and selected device ",
                    error, device);
        }

        //create info
        return createInfoWhenParametrizationRefreshError(device);
    }

    /**
     * TERMINAL_REMOVED means the server refused the terminal and refreshTerminalParametrization
     * has already deleted it locally, so it cannot become default; any other status counts as a
     * successful refresh.
     */
    private DefaultTerminalChangeInfo specifyTerminalChangeInfo(TerminalParamsRefreshingInfo info, StoredDevice device) {
        switch (info.getRefreshingStatus()) {
            //throw exception when terminal was removed during parametrization refresh
            case TERMINAL_REMOVED:
                throw new TerminalNotAvailable("Device was removed during default device change attempt", device);
            default:
                return createInfoWhenParametrizationRefreshSuccess(device);
        }
    }

    /**
     * Maps each refresh result to a chain info with no error, and replaces a failure with a single
     * chain info carrying the error, which completes the stream normally instead of signalling
     * onError.
     */
    private Observable.Transformer<TerminalParamsRefreshingInfo, RefreshingParametrizationChainInfo> wrapTerminalParametrizationRefreshErrors() {
        return new Observable.Transformer<TerminalParamsRefreshingInfo, RefreshingParametrizationChainInfo>() {
            @Override
            public Observable<RefreshingParametrizationChainInfo> call(Observable<TerminalParamsRefreshingInfo> observable) {
                return observable.map(new Func1<TerminalParamsRefreshingInfo, RefreshingParametrizationChainInfo>() {
                    @Override
                    public RefreshingParametrizationChainInfo call(TerminalParamsRefreshingInfo info) {
                        return new RefreshingParametrizationChainInfo(null, info);
                    }
                }).onErrorReturn(new Func1<Throwable, RefreshingParametrizationChainInfo>() {
                            @Override
                            public RefreshingParametrizationChainInfo call(Throwable e) {
                                return new RefreshingParametrizationChainInfo(e, null);
                            }
                        }
                );
            }
        };
    }

    /**
     * Used when stored permissions are current and no server call was made.
     */
    private DefaultTerminalChangeInfo createInfoWhenParametrizationActual(StoredDevice device) {
        return DefaultTerminalChangeInfo.builder()
                .parametrizationRefreshStatus(DefaultTerminalChangeInfo.ParametrizationRefreshStatus.PARAMETRIZATION_ACTUAL)
                .newDefaultDevice(device)
                .build();
    }

    private DefaultTerminalChangeInfo createInfoWhenParametrizationRefreshSuccess(StoredDevice device) {
        return DefaultTerminalChangeInfo.builder()
                .parametrizationRefreshStatus(DefaultTerminalChangeInfo.ParametrizationRefreshStatus.PARAMETRIZATION_REFRESHED)
                .newDefaultDevice(device)
                .build();
    }

    private DefaultTerminalChangeInfo createInfoWhenParametrizationRefreshError(StoredDevice device) {
        return DefaultTerminalChangeInfo.builder()
                .parametrizationRefreshStatus(DefaultTerminalChangeInfo.ParametrizationRefreshStatus.PARAMETRIZATION_NOT_REFRESHED)
                .newDefaultDevice(device)
                .build();
    }

    /**
     * Looks up the default device by user id and merchant id; what is returned when none is set is
     * left to the DAO.
     */
    public StoredDevice getDefaultDevice() {
        return mposDao.getDefaultDevice(userLoginService.getLoggedUser().getId(),
                userLoginService.getUserMerchant().getMerchantId());
    }

    /**
     * A null result from the DAO becomes an empty immutable list, so callers can iterate without a
     * null check; a non-null list is returned as the DAO gave it.
     */
    public List<StoredDevice> getStoredDevices() {
        List<StoredDevice> devices = mposDao.getDevicesByMerchant(userLoginService.getUserMerchant().getMerchantId());
        if (devices == null) {
            return ImmutableList.of();
        } else {
            return devices;
        }
    }

    /**
     * Serial numbers are resolved within the current merchant only.
     */
    public StoredDevice getStoredDevice(String serialNumber) {
        return mposDao.getDeviceBySerial(serialNumber, userLoginService.getUserMerchant().getMerchantId());
    }

    /**
     * Lookup by Bluetooth address, again restricted to the current merchant.
     */
    public StoredDevice getStoredDeviceByAddress(String address) {
        return mposDao.getDeviceByAddress(address, userLoginService.getUserMerchant().getMerchantId());
    }

    /**
     * Saves just connected device together with its terminal permissions
     */
    public StoredDevice saveConnectedDevice(ConnectedDevice device, TerminalPermissions permissions) throws Exception {
        // Name, Bluetooth address and type come from the paired device, TID, MID and currencies
        // from its payment parameters, and the refresh time is set to now because these parameters
        // were just received. No CA key version is set here, so the key upload decision starts
        // from the builder's value.
        StoredDevice storedDevice = StoredDevice.builder()
                .name(device.getPairedDevice().getName())
                .bluetoothMacAddress(device.getPairedDevice().getAddress())
                .serialNumber(device.getSerialNumber())
                .merchantId(userLoginService.getUserMerchant().getMerchantId())
                .TID(device.getPaymentParameters().getTID())
                .MID(device.getPaymentParameters().getMID())
                .parameters(device.getPaymentParameters())
                .currencies(device.getPaymentParameters().getCurrencies())
                .deviceType(device.getPairedDevice().getDeviceType().getCode())
                .lastRefreshTime(new Date())
                .build();

        // The device is inserted before its permissions are saved, because the permissions are
        // stored against this device record.
        insertDevice(storedDevice);
        terminalPermissionService.saveTerminalPermissions(permissions, storedDevice);
        return storedDevice;
    }

    /**
     * Asks the server for this terminal's parametrization and acts on the response code: SUCCESS
     * saves new parameters and permissions, NOT_PERMITTED_TO_ACQ_OR_TERMINAL deletes the device
     * locally, and any other code fails with UserLoginError carrying that code.
     */
    public Observable<TerminalParamsRefreshingInfo> refreshTerminalParametrization(final StoredDevice device)
            throws UserLoginError {
        // Fails at once with NullPointerException, before any request is made.
        Preconditions.checkNotNull(device, "Device must be specified");
        return userLoginService.getParametrizationWithTerminal(device.getSerialNumber())
                .flatMap(new Func1<POSParametrizationResponse, Observable<TerminalParamsRefreshingInfo>>() {
                    @Override
                    public Observable<TerminalParamsRefreshingInfo> call(final POSParametrizationResponse response) {
                        if (response.getResponseCode() == POSResponseCode.SUCCESS) {
                            return saveTerminalParamsRx(device, response)
                                    .map(new Func1<StoredDevice, TerminalParamsRefreshingInfo>() {
                                        @Override
                                        public TerminalParamsRefreshingInfo call(StoredDevice updatedDevice) {
                                            return TerminalParamsRefreshingInfo.builder()
                                                    .refreshingStatus(TerminalParamsRefreshingInfo.RefreshingStatus.SUCCESS)
                                                    .updatedDevice(updatedDevice)
                                                    .build();
                                        }
                                    });
                        } else if (response.getResponseCode() == POSResponseCode.NOT_PERMITTED_TO_ACQ_OR_TERMINAL) {
                            // The server no longer allows this terminal for the merchant, so the
                            // local record is deleted and, if it was the user's default, the
                            // default is cleared too.
                            return deleteDeviceRx(device).map(new Func1<StoredDevice, TerminalParamsRefreshingInfo>() {
                                @Override
                                public TerminalParamsRefreshingInfo call(StoredDevice updatedDevice) {
                                    return TerminalParamsRefreshingInfo.builder()
                                            .refreshingStatus(TerminalParamsRefreshingInfo.RefreshingStatus.TERMINAL_REMOVED)
                                            .updatedDevice(updatedDevice)
                                            .build();
                                }
                            });
                        } else {
                            // Exceptions.propagate lets the error leave the Func1 so it reaches
                            // the subscriber's onError.
                            throw Exceptions.propagate(new UserLoginError("Log in user error", response.getResponseCode()));
                        }
                    }
                });
    }

    /**
     * Plain pass-throughs to the DAO, kept so other methods here go through one place for inserts
     * and updates.
     */
    public void insertDevice(final StoredDevice device) {
        mposDao.insertDevice(device);
    }

    public void updateDevice(final StoredDevice device) {
        mposDao.updateDevice(device);
    }

    /**
     * Uploads ca keys to the device if its stored version is missing or older, or forceUpload is true.
     *
     * @return storedDevice with updated ca keys version
     */
    public StoredDevice uploadCAKeys(boolean forceUpload, ConnectedDevice device, StoredDevice storedDevice) throws
            Exception {
        // Throws IllegalArgumentException when no CA keys were configured.
        Preconditions.checkArgument(caKeys != null, "CA keys not configured");
        // Uploads when forced, when the stored version is null, or when it compares below the
        // configured version. For example, stored version 2 against configured 3 gives compareTo <
        // 0 and triggers an upload, while 3 against 3 returns the stored device unchanged.
        if (forceUpload || storedDevice.getCaKeyVersion() == null ||
                storedDevice.getCaKeyVersion().compareTo(caKeys.getVersion()) < 0) {
            log.info("Uploading ca keys, new version={}", caKeys.getVersion());
            // Keys go to the terminal before the new version is persisted, so if the upload
            // throws, the stored version stays old and the next connection tries again.
            device.uploadCAKeys(caKeys.getKeys());
            StoredDevice updatedDevice = storedDevice.withCaKeyVersion(caKeys.getVersion());
            updateDevice(updatedDevice);
            return updatedDevice;
        } else {
            return storedDevice;
        }
    }

    public Observable<ConnectedDevice> connectToDevice(final StoredDevice storedDevice,
                                                       final DeviceConnectionProvider connectionProvider) {
        // Resolving the stored device inside fromCallable turns an unsupported type into onError
        // instead of a synchronous throw.
        return Observable.fromCallable(new Callable<PairedDevice>() {
            @Override
            public PairedDevice call() throws Exception {
                return prepareDeviceForConnection(storedDevice);
            }
        })
                .flatMap(new Func1<PairedDevice, Observable<ConnectedDevice>>() {
                    @Override
                    public Observable<ConnectedDevice> call(PairedDevice device) {
                        // No progress listener is passed on this path.
                        return connectToDevice(device, connectionProvider, null);
                    }
                })
                .doOnNext(new Action1<ConnectedDevice>() {
                    @Override
                    public void call(ConnectedDevice device) {
                        try {
                            // Not forced, so keys are uploaded only when the stored version is
                            // missing or older; the updated StoredDevice is persisted there and
                            // its return value is discarded. The connected device is emitted only
                            // after this succeeds.
                            uploadCAKeys(false, device, storedDevice);
                        } catch (Exception e) {
                            // A failed upload is rethrown as an unchecked exception so the stream
                            // ends with onError instead of emitting the device.
                            throw (Exceptions.propagate(e));
                        }
                    }
                });
    }


    /**
     * Checks support before connecting, then bridges the callback-based connectToDeviceAsync into
     * an Observable that emits one ConnectedDevice and completes, or fails with the connection
     * error.
     */
    public Observable<ConnectedDevice> connectToDevice(final PairedDevice pairedDevice, final DeviceConnectionProvider connectionProvider,
                                                       final ConnectingProcessListener connectingProcessListener) {
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Done lazily inside fromCallable so an unsupported type reaches onError and no
                // connection attempt is started.
                assertDeviceIsSupported(pairedDevice.getDeviceType());
                return null;
            }
        })
                .flatMap(new Func1<Void, Observable<ConnectedDevice>>() {
                    @Override
                    public Observable<ConnectedDevice> call(Void aVoid) {
                        return Observable.create(new Observable.OnSubscribe<ConnectedDevice>() {
                            @Override
                            public void call(final Subscriber<? super ConnectedDevice> subscriber) {
                                final ConnectionAttempt connectionAttempt =
                                        paymentApi.connectToDeviceAsync(pairedDevice, connectionProvider, new
                                                EventCallback<ConnectedDevice>() {
                                                    @Override
                                                    public void triggerEvent(ConnectedDevice device) {
                                                        log.info("Subscriber {} isSubscribed={}", subscriber,
                                                                subscriber.isUnsubscribed());
                                                        // The connection can finish after the subscriber has
                                                        // gone away; in that case the new connection is
                                                        // closed so it is not left open with no owner.
                                                        if (subscriber.isUnsubscribed()) {
                                                            log.info("Subscriber {} isUnsubscribed the connection will be closed", subscriber, subscriber
                                                                    .isUnsubscribed());
                                                            device.closeConnection();
                                                        } else {
                                                            subscriber.onNext(device);
                                                            subscriber.onCompleted();
                                                        }

                                                    }
                                                }, new EventCallback<Exception>() {
                                                    @Override
                                                    public void triggerEvent(Exception error) {
                                                        // Errors from the payment API are passed to the
                                                        // subscriber as they are.
                                                        subscriber.onError(error);
                                                    }
                                                }, connectingProcessListener);

                                // Unsubscribing cancels the pending connection attempt; a failure
                                // while cancelling is only logged, so unsubscribe itself never
                                // throws.
                                subscriber.add(new Subscription() {
                                    @Override
                                    public void unsubscribe() {
                                        try {
                                            connectionAttempt.cancel();
                                        } catch (Exception e) {
                                            log.error("Error cancelling connection attempt after unsubscribed");
                                        }
                                    }

                                    @Override
                                    public boolean isUnsubscribed() {
                                        return false;
                                    }
                                });
                            }
                        })
                                .subscribeOn(Schedulers.io());
                    }
                });
    }

    /**
     * Turns a stored device into a connectable PairedDevice by matching its stored type code
     * against the code of each supported type; with no match the type stays null and
     * assertDeviceIsSupported throws IllegalArgumentException.
     */
    private PairedDevice prepareDeviceForConnection(StoredDevice device) {
        DeviceType type = null;

        for (DeviceType supportedType : supportedDeviceTypes) {
            if (supportedType.getCode().equals(device.getDeviceType())) {
                type = supportedType;
            }
        }
        assertDeviceIsSupported(type);

        // The Bluetooth MAC address stored at save time is the address used to connect, and the
        // stored payment parameters travel with it.
        return AddressableDevice.builder()
                .deviceType(type)
                .paymentParameters(device.getParameters())
                .name(device.getName())
                .address(device.getBluetoothMacAddress())
                .build();
    }

    /**
     * Rejects both an unresolved (null) type and one outside the configured set with the same
     * IllegalArgumentException.
     */
    private void assertDeviceIsSupported(DeviceType deviceType) {
        if (deviceType == null || !supportedDeviceTypes.contains(deviceType)) {
            throw new IllegalArgumentException("DeviceType not recognized or is not supported");
        }
    }

    /**
     * Emits a copy of the device carrying parameters built from the server response and a refresh
     * time of now, after persisting it and then saving the permissions taken from the response's
     * terminal params.
     */
    public Observable<StoredDevice> saveTerminalParamsRx(final StoredDevice device, final
    POSParametrizationResponse response) {
        return
                Observable.fromCallable(new Callable<StoredDevice>() {
                    @Override
                    public StoredDevice call() throws Exception {
                        return device.withPaymentParameters(PaymentParameters.createFromResponse(response))
                                .withLastRefreshTime(new Date());
                    }
                })
                        .doOnNext(new Action1<StoredDevice>() {
                            @Override
                            public void call(StoredDevice device) {
                                try {
                                    // The device is updated before permissions are saved; if the
                                    // update throws, the stream errors and the permission step
                                    // below never runs.
                                    updateDevice(device);
                                } catch (Exception e) {
                                    throw Exceptions.propagate(e);
                                }
                            }
                        })
                        .doOnNext(new Action1<StoredDevice>() {
                            @Override
                            public void call(final StoredDevice updatedDevice) {
                                // Permissions are built from the same response, so the device's
                                // parameters and permissions are refreshed together.
                                TerminalPermissions permissions =
                                        TerminalPermissions.fromTerminalParametrizationResponse(response
                                                .getTerminalParams());
                                terminalPermissionService.saveTerminalPermissions(permissions, updatedDevice);
                            }
                        });
    }

    /**
     * Reads the stored permissions and lets TerminalPermissionService judge whether they are
     * current; what counts as current, and how null permissions are treated, is decided there.
     */
    public boolean isDeviceParametrizationActual(StoredDevice device) {
        return terminalPermissionService.arePermissionsActualForDevice(
                terminalPermissionService.getTerminalPermissions(device));
    }

    /**
     * Deferred wrapper so that a failure while reading permissions becomes onError in
     * setDefaultDeviceRx; it is not turned into a value by the refresh transformer.
     */
    public Observable<Boolean> isDeviceParametrizationActualRx(final StoredDevice device) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isDeviceParametrizationActual(device);
            }
        });
    }

    /**
     * Helper class to manage errors inside terminal parametrization refreshing chain.
     * Holds either the error or the refreshing info, never both.
     */
    public static class RefreshingParametrizationChainInfo {

        /**
         * Exactly one of these two fields is non-null, as enforced by the constructor.
         */
        private final Throwable error;
        private final TerminalParamsRefreshingInfo terminalParamsRefreshingInfo;

        /**
         * Private, so instances are created only by the outer class, in
         * wrapTerminalParametrizationRefreshErrors. Passing both values or neither throws
         * IllegalArgumentException.
         */
        private RefreshingParametrizationChainInfo(Throwable error, TerminalParamsRefreshingInfo response) {
            Preconditions.checkArgument((error == null && response != null) || (error != null && response == null),
                    "Only one argument must be specified in this class");
            this.error = error;
            this.terminalParamsRefreshingInfo = response;
        }

        /**
         * Optional lets callers branch on isPresent instead of null checks; when absent,
         * getTerminalParamsRefreshingInfo is present.
         */
        public Optional<Throwable> getError() {
            return Optional.fromNullable(error);
        }

        public Optional<TerminalParamsRefreshingInfo> getTerminalParamsRefreshingInfo() {
            return Optional.fromNullable(terminalParamsRefreshingInfo);
        }
    }
}
