/*
 * Wires the payment API for Android from app resources. The constructor picks the Bluetooth
 * implementation, connection provider, transaction resource provider and device filter, then
 * builds HTTPS host communication, and finally builds the MPOSApi that uses it. The steps must run
 * in this order because initializeMPOSApi reads the hostCommunication field that
 * initializeHostCommunication sets. Each part is then exposed through plain getters, and nothing
 * is rebuilt after construction. Checked failures in any step are rethrown unchecked, so a bad
 * resource aborts construction.
 */
package pl.dortanex.mpos.api.android;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.dortanex.mpos.android.dao.AndroidMposDao;
import pl.dortanex.mpos.api.MPOSApi;
import pl.dortanex.mpos.api.MPOSApiImpl;
import pl.dortanex.mpos.api.android.provider.MPOSTransactionResourceProviderAndroid;
import pl.dortanex.mpos.communication.bluetooth.android.BluetoothAPI;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;
import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;
import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.model.MPOSTransactionResourceProvider;
import pl.dortanex.mpos.payment.model.CAKeys;
import pl.dortanex.mpos.tms.api.gson.TMSGsonFactory;
import pl.dortanex.mpos.tms.api.rest.AsyncHttpsHostCommunication;
import pl.dortanex.mpos.tms.api.rest.HttpsHostCommunication;

public class MposApiFactory {

    private MPOSApi mposApi;
    private Context context;
    /**
     * Set by initializeHostCommunication and read by initializeMPOSApi; no getter exposes it.
     */
    private FullHostCommunication hostCommunication;
    private BluetoothAPI bluetoothAPI;
    private DeviceConnectionProvider connectionProvider;
    private DeviceFilter deviceFilter;
    private MPOSTransactionResourceProvider mPOSTransactionResourceProvider;

    public BluetoothAPI getBluetoothAPI() {
        return bluetoothAPI;
    }

    public MPOSApi getMposApi() {
        return mposApi;
    }

    public DeviceConnectionProvider getConnectionProvider() {
        return connectionProvider;
    }

    public DeviceFilter getDeviceFilter() {
        return deviceFilter;
    }

    public MPOSTransactionResourceProvider getMPOSTransactionResourceProvider() {
        return mPOSTransactionResourceProvider;
    }

    /**
     * brand, externalAppName and externalAppVersion are only passed on to the host communication
     * setters.
     */
    public MposApiFactory(Context context, String brand, String externalAppName, String externalAppVersion) {
        // The field keeps the application context, which the keystore, CA key, message provider
        // and DAO steps use; the four collaborators created below get the caller's context
        // argument instead.
        this.context = context.getApplicationContext();

        bluetoothAPI = new BluetoothApiFactory().getSupportedBluetoothApi(context);
        // The connection provider comes from the chosen Bluetooth implementation, so bluetoothAPI
        // must be created first.
        connectionProvider = bluetoothAPI.createBluetoothDeviceConnectionProvider();
        mPOSTransactionResourceProvider = new MPOSTransactionResourceProviderAndroid(context);
        deviceFilter = DeviceFilterFactory.getInstance(context).getDeviceFilter();

        // Must come before initializeMPOSApi, which hands hostCommunication to the builder; in the
        // reverse order the builder would receive null.
        initializeHostCommunication(R.raw.keystore,
                context.getString(R.string.api_endpoint), context.getString(R.string.payment_api_version_name), brand, externalAppName, externalAppVersion);
        initializeMPOSApi(getSupportedDevicesForConfiguration(), R.raw.ca);
    }


    private void initializeHostCommunication(int keystoreResId, String endpointUrl, String appVer, String brand, String externalAppName, String externalAppVersion) {
        // The SDK level is sent as a number string, for example "29" on API level 29.
        String operatingSystemVersion = String.valueOf(Build.VERSION.SDK_INT);
        try {
            // The synchronous HTTPS client, built with the bundled keystore, is wrapped in the
            // asynchronous adapter, and the setters below configure that wrapper.
            hostCommunication = new AsyncHttpsHostCommunication(
                    new HttpsHostCommunication(endpointUrl, prepareKeystore(keystoreResId)));
            hostCommunication.setAppVer(appVer);
            hostCommunication.setOperatingSystem("android");
            hostCommunication.setBrand(brand);
            hostCommunication.setExternalAppVersion(externalAppVersion);
            hostCommunication.setExternalAppName(externalAppName);
            hostCommunication.setOperatingSystemVersion(operatingSystemVersion);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }


    private void initializeMPOSApi(Set<DeviceType> devicesToConfigure, int caResource) {
        try {
            CardReaderMessageProvider cardReaderMessageProvider = new PinpadMessageFromResourcesProvider(context);
            // CA keys come from a JSON raw resource parsed with the TMS Gson configuration.
            CAKeys caKeys = TMSGsonFactory.newGson().fromJson(Utils.readStringFromRes(context, caResource), CAKeys.class);
            this.mposApi = MPOSApiImpl.builder()
                    .mposDao(new AndroidMposDao(context))
                    .hostCommunication(hostCommunication)
                    .cardReaderMessageProvider(cardReaderMessageProvider)
                    .caKeys(caKeys)
                    .supportedDeviceTypes(devicesToConfigure).build();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Loads the raw resource as a BKS keystore; the finally block closes the stream whether or not
     * loading succeeds.
     */
    private KeyStore prepareKeystore(int keystoreRaw) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
        KeyStore store = KeyStore.getInstance("BKS");
        InputStream in = this.context.getResources().openRawResource(keystoreRaw);
        try {
            store.load(in, "KEYSTORE_PASSWORD".toCharArray());
        } finally {
            in.close();
        }
        return store;
    }


    /**
     * Each entry of the device_types array is a class name created with its no-arg constructor; a
     * single bad entry aborts the whole set with an unchecked exception.
     */
    private Set<DeviceType> getSupportedDevicesForConfiguration() {
        Set<DeviceType> devices = new HashSet<DeviceType>();
        List<String> devsToConfigure = Arrays.asList(context.getResources().getStringArray(R.array.device_types));
        try {
            for (String devToConf : devsToConfigure) {
                devices.add((DeviceType) Class.forName(devToConf).
                        newInstance());
            }
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }

        return devices;
    }


}
