/*
 * Provides the network helpers for the POS app: remote lookups, connectivity checks, local address
 * and subnet utilities, and a check of the current Wi-Fi against the location's allowed networks.
 * Each lookup first calls isDeviceConnected and then isAPIReachable, which opens a TCP socket to
 * the host from the stored server URL. Only when both pass does it run a request or task. The
 * address helpers read interfaces through getSortedNetworkInterfaces, so Ethernet-like interfaces
 * are checked before wireless ones. getWifiMessage and isCorrectWifi combine those helpers with
 * the current Location's network names and CIDR mask. The probes and requests block the calling
 * thread.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.net.InetAddresses;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.helpers.LoyaltyCardFindParser;
import com.galmelor.poslib.helpers.VoucherCodeParser;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardFindRequest;
import com.galmelor.poslib.sync.requests.voucher.VoucherFindRequest;
import com.galmelor.poslib.tasks.processing.OrderProcessingGetClientTask;
import com.galmelor.poslib.tasks.processing.OrderProcessingGetVoucherTask;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingVoucher;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.LoyaltyCardTableWelroRia;

/**
 * Class with some utils functions, related to Network/Connectivity
 */
public class PBLNetworkUtils {

    /**
     * Tag for most log calls here; the lookup methods log under the class's full name instead.
     */
    public static final String LOG_TAG = "PBLNetworkUtils";

    /**
     * Matches six two-digit hex groups joined by ':' or '-', e.g. "0A:1b:2C:3d:4E:5f". Each
     * separator is matched on its own, so mixed separators also pass.
     */
    public static final Pattern MAC_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");

    /**
     * Returns Loyalty Card obtained from service or null
     *
     * @param context
     * @param cardSerialNumber
     * @return Loyalty Card
     */
    public static LoyaltyCard getLoyaltyCard(final POSlibApp context,
                                             final String cardSerialNumber) {
        // Short-circuit order: the socket probe runs only once some transport reports connected.
        // The request is sent only if both checks pass.
        if (isDeviceConnected(context) && isAPIReachable(context)) {
            try {
                // Any exception from building the request, fetching the response or parsing is
                // logged and turned into null without a toast. The caller then gets the same null
                // as when offline.
                LoyaltyCardFindRequest loyaltyCardFindRequest = new LoyaltyCardFindRequest(context,
                        cardSerialNumber);
                JSONObject response = loyaltyCardFindRequest.getResponseObject();
                LoyaltyCardFindParser parser = new LoyaltyCardFindParser(response);
                return parser.getLoyaltyCard();
            } catch (Exception e) {
                Log.e(PBLNetworkUtils.class.getName(), e.toString(), e);
                return null;
            }
        }
        // Reached only when offline or the server probe failed; the toast gets duration argument
        // 2.
        context.showToast(R.string.error_connection_api_title, 2);
        return null;
    }

    /**
     * Returns Loyalty Card obtained from service or database
     *
     * @param context
     * @param id
     * @return Loyalty Card
     */
    public static LoyaltyCard getLoyaltyCardById(final POSlibApp context,
                                                 final UUID id) {
        // Same guard as getLoyaltyCard, but failure here does not end the method: every path that
        // lacks a remote result falls through to the local table.
        if (isDeviceConnected(context) && isAPIReachable(context)) {
            try {
                LoyaltyCardFindRequest loyaltyCardFindRequest = new LoyaltyCardFindRequest(context,
                        id);
                JSONObject response = loyaltyCardFindRequest.getResponseObject();
                LoyaltyCardFindParser parser = new LoyaltyCardFindParser(response);
                return parser.getLoyaltyCard();
            } catch (Exception e) {
                // No return here, so a failed remote lookup continues to the database fallback
                // below.
                Log.e(PBLNetworkUtils.class.getName(), e.toString(), e);
            }
        }
        // Local fallback used when offline, unreachable or the request threw. The UUID is embedded
        // in a selection string such as id='123e4567-e89b-12d3-a456-426614174000'. UUID.toString
        // yields only hex digits and hyphens, so the quoting stays intact.
        return LoyaltyCardTableWelroRia.getFirst("id='" + id + "'", null);
    }

    /**
     * Returns Voucher obtained from service
     *
     * @param context
     * @param voucherSerialNumber
     * @return Voucher Card
     */
    public static VoucherCode getVoucher(final POSlibApp context,
                                         final String voucherSerialNumber) {
        // Same guard-then-request flow as getLoyaltyCard, with VoucherFindRequest and
        // VoucherCodeParser.
        if (isDeviceConnected(context) && isAPIReachable(context)) {
            try {
                VoucherFindRequest voucherFindRequest = new VoucherFindRequest(context,
                        voucherSerialNumber);
                JSONObject response = voucherFindRequest.getResponseObject();
                // Dumps the whole raw response at debug level before parsing; a null response
                // throws here and is caught below as null.
                Log.d(LOG_TAG, response.toString());
                VoucherCodeParser parser = new VoucherCodeParser(response);
                return parser.getVoucher();
            } catch (Exception e) {
                Log.e(PBLNetworkUtils.class.getName(), e.toString(), e);
                return null;
            }
        }
        context.showToast(R.string.error_connection_api_title, 2);
        return null;
    }

    /**
     * Returns Client from Order Process Info Service
     *
     * @param context
     * @param clientId
     * @return Client
     */
    public static Client getOrderProcessingClient(POSlibApp context, String clientId) {
        // No try/catch here, so any exception thrown by the task's constructor or getClient
        // reaches the caller.
        if (isDeviceConnected(context) && isAPIReachable(context)) {
            OrderProcessingGetClientTask orderProcessingGetClientTask =
                    new OrderProcessingGetClientTask(context, clientId);
            return orderProcessingGetClientTask.getClient();
        }
        context.showToast(R.string.error_connection_api_title, 2);
        return null;
    }

    /**
     * Returns Voucher from Order Process Info Service
     *
     * @param context
     * @param voucherId
     * @return Voucher
     */
    public static OrderProcessingVoucher getOrderProcessingVoucher(POSlibApp context, String voucherId) {
        // Same flow as getOrderProcessingClient; exceptions from the task also propagate.
        if (isDeviceConnected(context) && isAPIReachable(context)) {
            OrderProcessingGetVoucherTask orderProcessingGetVoucherTask =
                    new OrderProcessingGetVoucherTask(context, voucherId);
            return orderProcessingGetVoucherTask.getVoucher();
        }
        context.showToast(R.string.error_connection_api_title, 2);
        return null;
    }

    /**
     * Check if device is connected to internet
     *
     * @param context
     * @return
     */
    public static boolean isDeviceConnected(Context context) {
        // getSystemService may return null, in which case the device counts as not connected.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Each transport is asked for separately. A type the device lacks gives null and is
            // skipped, and the first connected type ends the check with true.
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo ethernetNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            NetworkInfo bluetoothNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
            NetworkInfo wimaxNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            if (null != wifiNetworkInfo && wifiNetworkInfo.isConnected()) {
                return true;
            }
            if (null != mobileNetworkInfo && mobileNetworkInfo.isConnected()) {
                return true;
            }
            if (null != ethernetNetworkInfo && ethernetNetworkInfo.isConnected()) {
                return true;
            }
            if (null != bluetoothNetworkInfo && bluetoothNetworkInfo.isConnected()) {
                return true;
            }
            // WiMAX is the last candidate, so its state alone decides the result once the other
            // four failed.
            return null != wimaxNetworkInfo && wimaxNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Check if API server is reachable
     */
    public static boolean isAPIReachable(Context context) {
        // Without stored preferences there is no server to probe, so the API counts as
        // unreachable.
        Preferences preferences = Preferences.getPreferences();
        if (null != preferences) {
            String serverUrl = preferences.getServerUrl();
            String serverHost = serverUrl.replace("http://", "").replace("https://", "")
                    .replaceAll(":\\d+$", "");
            // Stays null when the constructor throws, so the finally block only closes a socket
            // that was actually opened.
            Socket socket = null;
            boolean reachable;
            try {
                // Probes the port the server URL names, else 443 for https and 80 otherwise. Opening
                // the socket blocks until it connects or fails, so this must not run on the main thread.
                socket = new Socket(serverHost, serverUrl.matches(".*:\\d+$") ? Integer.parseInt(serverUrl.replaceAll(".*:", "")) : (serverUrl.startsWith("https://") ? 443 : 80));
                // A Socket built from host and port is connected once its constructor returns, so
                // this is true whenever no exception was thrown.
                reachable = socket.isConnected();
            } catch (UnknownHostException e) {
                reachable = false;
            } catch (IOException e) {
                reachable = false;
            } finally {
                if (null != socket) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // A failure while closing overrides an otherwise successful probe, so the
                        // method reports false.
                        reachable = false;
                    }
                }
            }
            return reachable;
        }
        return false;
    }

    /**
     * Get Broadcast address for LAN
     *
     * @return
     */
    public static InetAddress getLocalBroadcastAddress() {
        // The first non-loopback, up interface in sorted order wins if it has an IPv4 address with
        // a broadcast address. IPv6 addresses have no broadcast and are passed over.
        try {
            for (NetworkInterface networkInterface : getSortedNetworkInterfaces()) {
                if (!networkInterface.isLoopback()) {
                    if (networkInterface.isUp()) {
                        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                            if (interfaceAddress.getAddress() instanceof Inet4Address) {
                                InetAddress broadcast = interfaceAddress.getBroadcast();
                                if (null != broadcast) {
                                    try {
                                        // Rebuilds the address from its literal text; getByName
                                        // does no DNS lookup for a literal IP.
                                        return InetAddress.getByName(broadcast.getHostAddress());
                                    } catch (UnknownHostException e) {
                                        Log.e(LOG_TAG, e.toString(), e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException from isUp, is logged without a stack trace
            // and the method returns null.
            Log.e(LOG_TAG, e.toString());
        }

        return null;
    }

    /**
     * Get Device IPv4 Address
     *
     * @return
     */
    public static InetAddress getIPAddress() {
        try {
            // Unlike getLocalBroadcastAddress, this does not check whether an interface is up. It
            // only skips loopback addresses and returns the first IPv4 one in sorted order.
            for (NetworkInterface networkInterface : getSortedNetworkInterfaces()) {
                for (Enumeration<InetAddress> enumeration = networkInterface.getInetAddresses(); enumeration.hasMoreElements(); ) {
                    InetAddress inetAddress = enumeration.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * Get Device IP Address as text
     *
     * @param useIPv4 true for IPv4 address, false for IPv6 address
     * @return IP address or message when device is not connected
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : getSortedNetworkInterfaces()) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        // Upper-casing only affects the hex letters of IPv6 text, e.g. "fe80::1"
                        // becomes "FE80::1"; dotted IPv4 text is unchanged.
                        String hostAddress = inetAddress.getHostAddress().toUpperCase(Locale.getDefault());
                        boolean isIPv4 = inetAddress instanceof Inet4Address;
                        // With useIPv4 true, the first non-loopback IPv4 address is returned; with
                        // false, the first non-loopback IPv6 one. Addresses of the other family
                        // are skipped.
                        if (useIPv4) {
                            if (isIPv4) {
                                return hostAddress;
                            }
                        } else if (!isIPv4) {
                            // drop IPv6 zone suffix
                            int delimiter = hostAddress.indexOf('%');
                            // For example, "FE80::1%WLAN0" becomes "FE80::1", and text without '%'
                            // is returned unchanged.
                            return delimiter < 0 ? hostAddress : hostAddress.substring(0, delimiter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        // A readable message instead of null, so callers can display the result directly. It is
        // also returned after a logged exception.
        return "Device is not connected";
    }

    /**
     * Get Domain name
     *
     * @param context
     */
    public static String getDomain(Context context) {
        // Uses the same scheme and port stripping as isAPIReachable, so both see the same host.
        // Without preferences, the string from getURLServer, given that literal as its default, is
        // stripped the same way.
        Preferences preferences = Preferences.getPreferences();
        if (null != preferences) {
            String serverUrl = preferences.getServerUrl();
            return serverUrl.replace("http://", "")
                    .replace("https://", "")
                    .replaceAll(":\\d+$", "");
        } else {
            String serverUrl = PBLPreferencesUtils.getURLServer("https://api.example");
            return serverUrl.replace("http://", "")
                    .replace("https://", "")
                    .replaceAll(":\\d+$", "");
        }
    }

    /**
     * Transform app data usage from bytes into human readable format
     *
     * @return String with Rx and Tx Usage
     */
    public static String getDataUsage() {
        // Binder.getCallingUid gives this app's own uid outside a binder call. Bytes are divided
        // by 1048576 to get MB; if TrafficStats reports UNSUPPORTED (-1), the value prints as
        // -0.00.
        double dataReceive = ((double) TrafficStats.getUidRxBytes(Binder.getCallingUid()))
                / (1024 * 1024);
        double dataSent = ((double) TrafficStats.getUidTxBytes(Binder.getCallingUid()))
                / (1024 * 1024);
        // Sent comes first, then received. For example, 1572864 bytes sent and 524288 received
        // give "1.50 MB/0.50 MB". Locale.ENGLISH keeps the decimal point a dot.
        return String.format(Locale.ENGLISH, "%.2f MB/%.2f MB", dataSent, dataReceive);
    }

    /**
     * Returns the active network or null, both when nothing is active and when the connectivity
     * service is missing. getWifiMessage and isCorrectWifi read its type from here.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Transform a dotted-decimal IPv4 address to a long value.
     *
     * @param address the address to transform.
     * @return the long value, or -1 when address is missing.
     */
    public static long ipToLong(final InetAddress address) {
        // -1 is the result for a null address or null host text; 0 starts the sum once there is
        // text to parse.
        long ip = -1;
        if (address != null) {
            final String hostAddress = address.getHostAddress();
            if (hostAddress != null) {
                final String[] ipAddressInArray = hostAddress.split("\\.");

                ip = 0;
                for (int i = 0; i < ipAddressInArray.length; i++) {
                    final int power = 3 - i;
                    final int currentCode = Integer.parseInt(ipAddressInArray[i]);
                    // Math.pow returns a double; the compound += converts the sum back to long.
                    // Every term stays exact because it is below 2^32.
                    ip += currentCode * Math.pow(256, power);
                }
            }
        }

        return ip;
    }

    /**
     * Return the IPv4 address as a string representation in the
     * dotted-decimal format, with the most significant octet first (big endian).
     *
     * @param inetAddress the IP address in integer format.
     * @return the IP address as a string in dotted-decimal format.
     */
    public static String longToIp(long inetAddress) {
        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < 4; i++) {
            int octet = (int) (inetAddress & 0xff);
            sb.insert(0, octet & 0xff);
            if (i < 3)
                sb.insert(0, '.');
            inetAddress >>= 8;
        }

        return sb.toString();
    }

    /**
     * Helper method to get list network interfaces sorted by "eth" unsorted names,
     * after "wlan" unsorted names and after unsorted other interfaces
     */
    public static List<NetworkInterface> getSortedNetworkInterfaces() throws SocketException {
        //Returned list
        List<NetworkInterface> sortedNetworks = new ArrayList<>();

        // Holds every interface; the filters below copy matches without removing them from this
        // list.
        ArrayList<NetworkInterface> availableNetworks =
                Collections.list(NetworkInterface.getNetworkInterfaces());

        // Matching uses contains, not a prefix test, so an interface named "veth0" also counts as
        // "eth".
        sortedNetworks.addAll(filterByName(availableNetworks, "eth"));
        sortedNetworks.addAll(filterByName(availableNetworks, "wlan"));
        // Appends every interface again, so eth and wlan interfaces appear twice. Callers take the
        // first match, so the repeats only add iterations.
        sortedNetworks.addAll(availableNetworks);

        return sortedNetworks;
    }

    /**
     * Helper method to filter List with network interfaces by name
     */
    public static List<NetworkInterface> filterByName(List<NetworkInterface> availableNetworks,
                                                      String namePrefix) {
        // Interfaces with a null name are skipped instead of throwing.
        List<NetworkInterface> filteredNetworks = new ArrayList<>();
        for (NetworkInterface networkInterface : availableNetworks) {
            if (null == networkInterface.getName()) continue;

            if (networkInterface.getName().contains(namePrefix)) {
                filteredNetworks.add(networkInterface);
            }
        }
        return filteredNetworks;
    }

    /**
     * Helper method which determines is given client IP address in local network IP address range
     * for current device
     *
     * @param clientAddress IPv4 address for client
     * @param ipAddress     IPv4 address for host
     * @param prefixLength  network prefix length for host
     * @return true if client and host IPv4 addresses are in same local network
     */
    public static boolean isAddressInRange(InetAddress clientAddress, String ipAddress,
                                           int prefixLength) throws UnknownHostException {
        // Stays false for a prefix of 32 or more, where no host range is computed.
        boolean isInRange = false;

        if (prefixLength < 32) {
            int addressInt = InetAddresses.coerceToInteger(InetAddress.getByName(ipAddress))
                    & (int) (0xffffffffL << (32 - prefixLength));
            int clientAddressInt = InetAddresses.coerceToInteger(clientAddress);
            if (clientAddressInt > addressInt && clientAddressInt < addressInt + (int) Math.pow(2, 32 - prefixLength)) {
                isInRange = true;
            }
        }

        return isInRange;
    }

    /**
     * Helper method which transform network prefix length to network mask
     *
     * @param prefixLength network prefix length
     * @return network mask
     */
    public static String prefixToNetmask(int prefixLength) throws UnknownHostException {
        int mask = 0xffffffff << (32 - prefixLength);
        int value = mask;
        byte[] bytes = new byte[]{
                (byte) (value >>> 24), (byte) (value >> 16 & 0xff), (byte) (value >> 8 & 0xff), (byte) (value & 0xff)};

        InetAddress netAddr = InetAddress.getByAddress(bytes);
        return netAddr.getHostAddress();
    }

    /**
     * Get Device Mac Address
     *
     * @param inetAddress
     * @return
     */
    public static String getMac(InetAddress inetAddress) {
        StringBuilder sb = new StringBuilder();
        try {
            // getHardwareAddress returns null for interfaces without a hardware address, such as
            // loopback, and the result is then an empty string.
            NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);
            byte[] mac = ni.getHardwareAddress();

            if (mac == null) return "";

            for (int i = 0; i < mac.length; i++) {
                // Each byte becomes lowercase hex without zero padding; bytes 0x0A and 0x1B become
                // "a:1b".
                sb.append(Integer.toHexString(mac[i] & 0xff)).append(":");
            }
            if (sb.length() > 0) {
                // Removes the colon that follows the last byte.
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (IOException e) {
            // A SocketException is printed to stderr; the builder is still empty then, so "" is
            // returned.
            System.err.println("exception: " + e);
        }
        return sb.toString();
    }

    /**
     * Get Device Network Mask
     *
     * @param inetAddress
     * @return
     */
    public static String getNetmask(InetAddress inetAddress) {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);

            short prefix;
            String mask = "0.0.0.0";
            for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                prefix = interfaceAddress.getNetworkPrefixLength();
                if (prefix <= 0 || prefix >= 32) continue;

                mask = prefixToNetmask(prefix);
                break;
            }
            return mask;
        } catch (IOException e) {
            System.err.println("exception: " + e);
        }
        return "0.0.0.0";
    }

    /**
     * Get number of addresses in the network of given address
     *
     * @param inetAddress
     * @return
     */
    public static int getNumberOfHosts(InetAddress inetAddress) {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);

            short prefix;
            for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                prefix = interfaceAddress.getNetworkPrefixLength();
                // Prefixes of 32 or more, including typical IPv6 ones, are skipped. The first
                // shorter prefix decides the count.
                if (prefix >= 32) continue;

                // Counts every address, including network and broadcast; for example, /24 gives
                // 256. getWifiMessage uses this to step back from the broadcast address.
                return (int) Math.pow(2, (32 - interfaceAddress.getNetworkPrefixLength()));
            }
        } catch (SocketException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        return 0;
    }

    /**
     * Get WiFi Error Message
     *
     * @param context
     * @return
     */
    public static String getWifiMessage(POSlibApp context) {
        try {
            // Builds a message only when the active network is connected Wi-Fi; any other case
            // returns "".
            NetworkInfo wifiNetworkInfo = getNetworkInfo(context);
            if (null != wifiNetworkInfo
                    && wifiNetworkInfo.isConnected()
                    && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // get WiFi (SSID name) and IP Address
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                InetAddress inetBroadcast = getLocalBroadcastAddress();
                InetAddress inet = getIPAddress();

                Location currentLocation = context.getCurrentLocation();
                if (wifiManager != null
                        && null != inetBroadcast
                        && null != inet
                        && null != currentLocation) {
                    // The SSID is placed in the message exactly as WifiManager reports it, quotes
                    // included.
                    String ssid = wifiManager.getConnectionInfo().getSSID();

                    InetAddress hostAddress = InetAddresses.fromInteger(
                            InetAddresses.coerceToInteger(inetBroadcast) - getNumberOfHosts(inet) + 1);

                    StringBuilder prepareErrorMessage = new StringBuilder();

                    prepareErrorMessage.append(context.getString(R.string
                                    .bistro_dialog_error_wifi_alert_message,
                            ssid,
                            hostAddress.getHostAddress() + "/" + getPrefixLength(inet)));

                    // There are three branches: names and mask, names only, or mask only. Nothing
                    // is appended when neither is set. An empty JSON array such as "[]" counts as
                    // no names.
                    if (!TextUtils.isEmpty(currentLocation.getNetworkNames())
                            && !TextUtils.isEmpty(currentLocation.getNetworkMask())
                            && new JSONArray(currentLocation.getNetworkNames()).length() > 0) {
                        JSONArray names = new JSONArray(currentLocation.getNetworkNames());
                        prepareErrorMessage.append("\n");

                        StringBuilder networkNames = new StringBuilder();
                        String delimiter = "\", \"";

                        // Names ["Cafe","Bar"] become ` "Cafe", "Bar`, and the closing quote and
                        // space are added at the call below.
                        for (int index = 0; index < names.length(); index++) {
                            if (networkNames.length() == 0) {
                                networkNames.append(" \"").append(names.getString(index));
                            } else {
                                networkNames.append(delimiter).append(names.getString(index));
                            }
                        }

                        prepareErrorMessage.append(
                                context.getString(R.string.bistro_dialog_error_wifi_alert_info_name_and_gate,
                                        networkNames + "\" ",
                                        currentLocation.getNetworkMask())
                        );
                    } else if (!TextUtils.isEmpty(currentLocation.getNetworkNames())
                            && new JSONArray(currentLocation.getNetworkNames()).length() > 0) {
                        // Names-only branch: the same quoted list as above, in a string resource
                        // without the mask.
                        JSONArray names = new JSONArray(currentLocation.getNetworkNames());
                        prepareErrorMessage.append("\n");

                        StringBuilder networkNames = new StringBuilder();
                        String delimiter = "\", \"";

                        for (int index = 0; index < names.length(); index++) {
                            if (networkNames.length() == 0) {
                                networkNames.append(" \"").append(names.getString(index));
                            } else {
                                networkNames.append(delimiter).append(names.getString(index));
                            }
                        }

                        prepareErrorMessage.append(
                                context.getString(R.string.bistro_dialog_error_wifi_alert_info_name,
                                        networkNames + "\" ")
                        );
                    } else if (!TextUtils.isEmpty(currentLocation.getNetworkMask())) {
                        // Mask-only branch: the location's mask text is shown as stored.
                        prepareErrorMessage.append("\n");
                        prepareErrorMessage.append(
                                context.getString(R.string.bistro_dialog_error_wifi_alert_info_gate,
                                        currentLocation.getNetworkMask())
                        );
                    }

                    // The base line from the SSID and CIDR, plus at most one hint line about the
                    // allowed names or mask.
                    return prepareErrorMessage.toString();
                }
            }
        } catch (Exception e) {
            // Any exception, including a JSONException from malformed network names, yields the
            // empty string.
            Log.e(LOG_TAG, e.toString(), e);
        }
        return "";
    }

    /**
     * Check WiFi Connection
     *
     * @param context
     * @return
     */
    public static boolean isCorrectWifi(POSlibApp context) {
        try {
            // Without a network printer the Wi-Fi is never restricted, so the check passes at
            // once.
            if (!PBLPrinterUtils.isNetPrinterPresent(context)) return true;

            NetworkInfo wifiNetworkInfo = getNetworkInfo(context);
            // If the active network is missing, not connected or not Wi-Fi, no check runs and the
            // result is true.
            if (null != wifiNetworkInfo
                    && wifiNetworkInfo.isConnected()
                    && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // get WiFi (SSID name) and IP Address
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Location currentLocation = context.getCurrentLocation();
                InetAddress inet = getIPAddress();
                InetAddress inetBroadcast = getLocalBroadcastAddress();

                // If the Wi-Fi manager, location or either address is missing, both checks are
                // skipped and the result is true.
                if (wifiManager != null
                        && null != currentLocation
                        && null != inetBroadcast
                        && null != inet) {
                    String ssid = wifiManager.getConnectionInfo().getSSID();
                    // The names check runs only when the location stores a non-empty JSON array;
                    // otherwise any SSID passes.
                    if (null != ssid && !TextUtils.isEmpty(currentLocation.getNetworkNames())
                            && new JSONArray(currentLocation.getNetworkNames()).length() > 0) {
                        JSONArray names = new JSONArray(currentLocation.getNetworkNames());
                        boolean networkExists = false;

                        for (int index = 0; index < names.length(); index++) {
                            // Accepts the SSID bare or wrapped in quotes. For example, name "Cafe"
                            // matches an SSID reported as "\"Cafe\"".
                            if (ssid.equals(names.getString(index))
                                    || ssid.equals("\"" + names.getString(index) + "\"")) {
                                networkExists = true;
                            }
                        }

                        if (!networkExists) {
                            return false;
                        }
                    }

                    if (!TextUtils.isEmpty(currentLocation.getNetworkMask())) {
                        Pattern p = Pattern.compile("^(([0-9]{1,3}\\.){3}[0-9]{1,3})(\\/([0-9]|[1-2][0-9]|3[0-2]))$");
                        Matcher m = p.matcher(currentLocation.getNetworkMask());
                        if (m.matches()) {
                            boolean isInRange =
                                    isAddressInRange(inet, m.group(1), Integer.valueOf(m.group(4)));

                            if (!isInRange) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is logged and the Wi-Fi still counts as
            // correct.
            Log.e(LOG_TAG, e.toString(), e);
        }
        return true;
    }

    /**
     * Helper method which return network prefix length
     *
     * @return network prefix length
     */
    public static int getPrefixLength(InetAddress inetAddress) {
        try {
            NetworkInterface net = NetworkInterface.getByInetAddress(inetAddress);
            // Returns the prefix of the first IPv4 address on the interface. The result is 0 when
            // the interface has no IPv4 addresses.
            for (InterfaceAddress interfaceAddress : net.getInterfaceAddresses()) {
                if (!(interfaceAddress.getAddress() instanceof Inet4Address)) continue;
                return interfaceAddress.getNetworkPrefixLength();
            }
        } catch (SocketException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        // Also returned when looking up the interface throws a SocketException.
        return 0;
    }

    /**
     * Helper method to transform integer (least significant octet first) to IPv4 address
     *
     * @param ipAddress integer with IPv4 address
     * @return IPv4 address
     */
    public static String intToIp(int ipAddress) {
        return ((ipAddress & 0xFF) + "." +
                (((ipAddress >> 8) & 0xFF) + "." +
                        ((ipAddress >> 16) & 0xFF) + "." +
                        (((ipAddress >> 24) & 0xFF))));
    }
}
