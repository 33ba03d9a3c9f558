package com.galmelor.poslib.interfaces;

/**
 * Result of asking for a password reset.
 */
public interface OnResetPasswordListener {
    void onResetPassword(boolean successful);

    void onResetError();
}
