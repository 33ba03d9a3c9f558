/*
 * Two log levels, info and error; all() returns both in declaration order.
 */
package com.galmelor.poslib.enums;

public enum LogLevel {
    info,
    error;

    public static LogLevel[] all() {
        return new LogLevel[]{info, error};
    }
}
