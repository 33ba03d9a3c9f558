/*
 * Pairs a card terminal in one reactive chain. It connects through DeviceManagementService, then
 * saves the device with permissions built from the parametrization response captured while
 * connecting, makes it the default device and tries to upload CA keys. It then closes the
 * connection and emits the stored device. A per-call container carries the parametrization
 * response from the listener callback to the save step. Failures after connecting are wrapped in
 * DevicePairingError, so the error handler can close the live connection before passing the
 * original cause on.
 */
package pl.dortanex.mpos.api;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.With;
import lombok.extern.slf4j.Slf4j;

import pl.dortanex.mpos.mobile.payment.api.ConnectedDevice;
import pl.dortanex.mpos.mobile.payment.api.ConnectingProcessListener;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.TerminalPermissions;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;

@Slf4j
public class DevicePairingService {

  private DeviceManagementService deviceManagementService;

  public DevicePairingService(DeviceManagementService deviceManagementService) {
    this.deviceManagementService = deviceManagementService;
  }

  public Observable<StoredDevice> pairDevice(final PairedDevice pairedDevice,
      final DeviceConnectionProvider connectionProvider) {
    // One container per call: the listener writes it while connecting, and the save step reads it
    // once the connected device is emitted. If nothing was set by then, the read fails inside the
    // save step's try and pairing is cancelled.
    final ConnectingProcessDataContainer connectingProcessDataContainer
        = new ConnectingProcessDataContainer();
    return deviceManagementService.connectToDevice(pairedDevice, connectionProvider,
        new ConnectingProcessListener() {
          @Override
          public void onParametrizationReceived(POSParametrizationResponse posParametrizationResponse) {
            connectingProcessDataContainer.setPosParametrizationResponse(posParametrizationResponse);
          }
        }).doOnNext(new Action1<ConnectedDevice>() {
      @Override
      public void call(ConnectedDevice connectedDevice) {
        log.info("Device is connected {}", connectedDevice);
      }
    }).map(new Func1<ConnectedDevice, DevicePairingInfo>() {
      @Override
      public DevicePairingInfo call(ConnectedDevice connectedDevice) {
        try {
          // Any exception from building permissions or saving is wrapped together with the
          // connected device. DevicePairingError is unchecked, so Exceptions.propagate rethrows it
          // unchanged.
          StoredDevice storedDevice = deviceManagementService.saveConnectedDevice(connectedDevice,
              TerminalPermissions.fromTerminalParametrizationResponse(
                  connectingProcessDataContainer.getPosParametrizationResponse()
                      .getTerminalParams()));
          return new DevicePairingInfo(connectedDevice, storedDevice);
        } catch (Exception e) {
          // Force connected device disconnection on any error leading to cancelling pairing
          throw Exceptions.propagate(new DevicePairingError(e, connectedDevice));
        }
      }
    }).doOnNext(new Action1<DevicePairingInfo>() {
      @Override
      public void call(DevicePairingInfo pairingInfo) {
        try {
          // Failing to set the default device cancels pairing the same way a save failure does.
          deviceManagementService.setDefaultDevice(pairingInfo.getStoredDevice());
        } catch (Exception e) {
          // Force connected device disconnection on any error leading to cancelling pairing
          throw Exceptions.propagate(new DevicePairingError(e, pairingInfo.getConnectedDevice()));
        }
      }
    }).map(new Func1<DevicePairingInfo, DevicePairingInfo>() {
      @Override
      public DevicePairingInfo call(DevicePairingInfo pairingInfo) {
        try {
          // @With returns a new DevicePairingInfo holding the stored device returned by the
          // upload, and keeps the same connected device.
          return pairingInfo.withStoredDevice(
              deviceManagementService.uploadCAKeys(false, pairingInfo.getConnectedDevice(),
                  pairingInfo.getStoredDevice()));
        } catch (Exception e) {
          // Log error and ignore
          log.error("Error on uploading CA keys (ignored)", e);
          // Unlike the earlier steps, an upload failure does not cancel pairing: the info with the
          // previously saved device goes on down the chain.
          return pairingInfo;
        }
      }
    }).doOnNext(new Action1<DevicePairingInfo>() {
      @Override
      public void call(DevicePairingInfo pairingInfo) {
        // Close connection with card terminal
        pairingInfo.getConnectedDevice().closeConnection();
      }
    }).onErrorResumeNext(new Func1<Throwable, Observable<? extends DevicePairingInfo>>() {
      @Override
      public Observable<? extends DevicePairingInfo> call(Throwable e) {
        // Only errors raised after connecting carry a device to close. Errors from connectToDevice
        // itself, or from the closing step above, pass through unchanged.
        if (e instanceof DevicePairingError) {
          // Close connection and rethrow exception on Device pairing error
          ((DevicePairingError) e).getConnectedDevice().closeConnection();
          // The subscriber receives the original exception, not the wrapper.
          return Observable.error(e.getCause());
        }
        return Observable.error(e);
      }
    }).map(new Func1<DevicePairingInfo, StoredDevice>() {
      @Override
      public StoredDevice call(DevicePairingInfo pairingInfo) {
        return pairingInfo.getStoredDevice();
      }
    });
  }

  /**
   * Unchecked carrier that ties a pairing failure to the device whose connection must be closed;
   * the real error is kept as its cause.
   */
  public static class DevicePairingError extends RuntimeException {

    @Getter
    private ConnectedDevice connectedDevice;

    public DevicePairingError(Throwable cause,
        ConnectedDevice connectedDevice) {
      super(cause);

      this.connectedDevice = connectedDevice;
    }

  }

  /**
   * Immutable pair passed between the steps, so each stage has both the live connection and the
   * saved record.
   */
  @RequiredArgsConstructor
  @EqualsAndHashCode
  @ToString
  @Getter
  @With
  public static class DevicePairingInfo {

    private final ConnectedDevice connectedDevice;
    private final StoredDevice storedDevice;

  }


  /**
   * Mutable holder, because the anonymous listener can only capture effectively final locals. It
   * is a non-static inner class with a private constructor, so only DevicePairingService creates
   * it.
   */
  @NoArgsConstructor(access = AccessLevel.PRIVATE)
  public class ConnectingProcessDataContainer {

    @Setter
    @Getter
    private POSParametrizationResponse posParametrizationResponse;

  }


}
