/*
 * Result codes returned by BaseClient's send and status-check calls, where zero means the Intent
 * went out.
 */
package com.pridalia.app2app;

public class ErrorCodes {
    public static int OK = 0;
    public static int CONNECTION_ERROR = 1;
    public static int NOT_AUTHORIZED = 2;
    public static int MISSING_API_KEY = 3;
    public static int MISSING_SHA256 = 4;
}
