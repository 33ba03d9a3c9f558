/*
 * Base for JSON-RPC request envelopes. The constructor records the method name, the target API and
 * the current API base URL. It then fills the shared keys (location, access token, language,
 * locale, device and app info) before a subclass constructor adds its own. Each subclass names the
 * event class its response is parsed into. Helpers build a card reader description and strip
 * negative ids from a request, and setTargetApi adds or drops a leading slash on the path so that
 * it fits the base URL.
 */
package com.fenvevo.merchant.Network.rpcActions;

import android.location.Location;
import android.text.TextUtils;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcProtocol;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.util.TimeUtils;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class rpcAction extends jsonEnvelope implements rpcProtocol {

    /**
     * Matches an "id" key with a negative integer value, plus one following comma, in the form
     * JSONObject.toString writes it, with no spaces; e.g. {"id":-3,"a":1} becomes {"a":1}.
     */
    protected static final String NEGATIVE_IDS_PATTERN = "\"id\"\\:\\-[0-9]+(,)?";
    private final String mMethod;
    private String mRpcId = "";
    private String mTargetApi;

    private String mBaseUrl;

    public rpcAction(String method, String targetApi) {
        mMethod = method;
        mTargetApi = targetApi;
        // The base URL is read once here, so a later change to the global value does not reach
        // this action unless setBaseUrl is called.
        mBaseUrl = CoreState.getApiBaseUrl();
        mUserModel = CoreState.Instance().get(UserModel.class);
        // Shared keys are added in the superclass constructor, so they are in the envelope before
        // any key a subclass adds.
        addLocation();
        addAccessToken();
        addLanguage();
        addLocale();
        addDeviceInfo();
        addAppInfo();
    }

    public abstract Class<? extends rpcEvent> getEventClass();

    private void addAccessToken() {
        // requiresAuthentication returns true here, so the token is sent whenever the user model
        // holds a non-null one, and a null token is simply left out.
        if (requiresAuthentication()) {
            String accessToken = getAccessToken();
            if (accessToken != null) {
                addKV("accesstoken", accessToken);
            }
        }
    }

    public void addLocation() {
        Location latest = CoreState.Instance().get(LocationManager.class).getLatestLocation();
        // Without a fix a blank Location is used, so the location keys are still sent, with zero
        // latitude, longitude, accuracy and time.
        if (latest == null) {
            latest = new Location("invalid");
        }
        JSONObject location = new JSONObject();
        jsonEnvelope.addKV(location, "lat", latest.getLatitude());
        jsonEnvelope.addKV(location, "lon", latest.getLongitude());
        jsonEnvelope.addKV(location, "horizontal_accuracy", latest.getAccuracy());
        jsonEnvelope.addKV(location, "time_stamp", TimeUtils.getGMTDateAndTime(latest.getTime()));
        addKV("location", location);
    }

    /**
     * Returns an empty object when readerInfo is null; otherwise only non-null fields are written.
     * Throws IllegalStateException for a cable connection on any other reader type, or for an
     * unknown connection mode.
     */
    public JSONObject createReaderInfo(CardReaderDeviceInfo readerInfo) {
        JSONObject reader = new JSONObject();
        if (readerInfo != null) {
            if (readerInfo.getSerialNumber() != null) {
                jsonUtil.setString(reader, "serial_number", readerInfo.getSerialNumber());
            }
            if (readerInfo.getFirmwareVersionString() != null) {
                jsonUtil.setString(reader, "firmware_vsn", readerInfo.getFirmwareVersionString());
            }
            if (readerInfo.getFirmwareVersionInt() != null) {
                jsonUtil.setInt(reader, "firmware_vsn_int", readerInfo.getFirmwareVersionInt());
            }
            if (readerInfo.getDeviceName() != null) {
                jsonUtil.setString(reader, "firmware_identifier", readerInfo.getDeviceName());
            }
            if (readerInfo.getBaseFirmwareVersion() != null) {
                jsonUtil.setInt(reader, "basefirmware_vsn_int", readerInfo.getBaseFirmwareVersion());
            }
            // Only a positive battery level is sent; both zero and -1 are omitted.
            if (readerInfo.getBatteryLevel() != -1 && readerInfo.getBatteryLevel() > 0) {
                jsonUtil.setInt(reader, "battery_level", readerInfo.getBatteryLevel());
            }
            final String connectionType;
            // For a cable connection the reader type picks usb or audio; e.g. CHIPSIG on CABLE
            // gives "audio", and any reader on BLUETOOTH_SMART gives "btle".
            switch (readerInfo.getConnectionMode()) {
                case CABLE:
                    switch (readerInfo.getReaderType()) {
                        case PINPLUS_AIR:
                            connectionType = "usb";
                            break;
                        case PINPLUS_GMX:
                        case CHIPSIG:
                            connectionType = "audio";
                            break;
                        default:
                            throw new IllegalStateException("Cable is not a valid connection mode for reader: " + readerInfo.getReaderType());
                    }
                    break;
                case BLUETOOTH_SMART:
                    connectionType = "btle";
                    break;
                default:
                    throw new IllegalStateException("Unknown connection mode " + readerInfo.getConnectionMode());
            }

            jsonUtil.setString(reader, "connection_type", connectionType);
        }

        return reader;
    }

    public String getAccessToken() {
        return mUserModel.getAccessToken();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public final String getMethod() {
        // A null method is reported as an empty string.
        return mMethod != null ? mMethod : "";
    }

    @Override
    public String getRpcId() {
        return mRpcId;
    }

    public final String getTargetApi() {
        return mTargetApi;
    }

    public boolean requiresAuthentication() {
        return true;
    }

    public JSONObject removeNegativeIds(JSONObject request) {
        if (request != null) {
            String requestJson = request.toString();
            // The pattern runs over the whole serialised text, so negative ids inside nested
            // objects are removed as well; if re-parsing fails, the original object is returned.
            requestJson = requestJson.replaceAll(NEGATIVE_IDS_PATTERN, "");
            if (!TextUtils.isEmpty(requestJson)) {
                try {
                    request = new JSONObject(requestJson);
                } catch (JSONException ignored) {
                    // if parse fails, continue to use request as it is
                }
            }
        }
        return request;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    @Override
    public void setRpcId(String rpcId) {
        mRpcId = rpcId;
    }

    public void setTargetApi(String targetApi) {
        // Leaves the stored path unchanged when either part is null.
        if (mBaseUrl == null || targetApi == null) {
            return;
        }
        // E.g. base ".../" with "/payment" stores "payment"; a base without a trailing slash with
        // "payment" stores "/payment"; any other pair is stored as given. The constructor stores
        // targetApi without this adjustment.
        if (mBaseUrl.endsWith("/") && targetApi.startsWith("/")) {
            mTargetApi = targetApi.substring(1);
        } else if (!mBaseUrl.endsWith("/") && !targetApi.startsWith("/")) {
            mTargetApi = "/" + targetApi;
        } else {
            mTargetApi = targetApi;
        }
    }

}
