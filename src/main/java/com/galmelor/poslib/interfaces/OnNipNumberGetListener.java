package com.galmelor.poslib.interfaces;

import android.os.Handler;
import com.galmelor.poslib.db.beans.Client;

/**
 * Result of looking a client up by tax number.
 */
public interface OnNipNumberGetListener extends OnGetAppListener {
    Handler getHandler();

    void onNipNumberFetched(Client client);

    void onNipNumberExpired(String nipNumber);

    void onNipNumberError();

    void onNipNumberException();
}
