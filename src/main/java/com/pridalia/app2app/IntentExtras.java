/*
 * Keys for the Intent extras exchanged with the receiver application; the error code travels under
 * the key "ERROR", not "ERROR_CODE".
 */
package com.pridalia.app2app;

abstract class IntentExtras {
    public static String PROVISION_PAYLOAD = "PROVISION_PAYLOAD";
    public static String PAYLOAD = "PAYLOAD";
    public static String CLIENT_PACKAGE = "CLIENT_PACKAGE";
    public static String ERROR_CODE = "ERROR";
    public static String SHA256 = "SHA256";
}
