package com.galmelor.poslib.interfaces.stava;

import com.galmelor.poslib.db.beans.StavaWebhook;

import java.util.List;

/**
 * Result of reading an order's Stava status hooks.
 */
public interface OnStavaHooksRequest {
    void onStavaHooks(List<StavaWebhook> webhooks);

    void onStavaHooksError(String error);

    void onStavaHooksFailed();
}
