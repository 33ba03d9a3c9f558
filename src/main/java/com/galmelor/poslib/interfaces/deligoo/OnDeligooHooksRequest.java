package com.galmelor.poslib.interfaces.deligoo;

import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;
import com.galmelor.poslib.enums.DeligooResponseCode;
import java.util.List;

/**
 * Result of reading a Deligoo delivery's webhooks.
 */
public interface OnDeligooHooksRequest {
    void onDeligooHooks(List<DeligooOrderWebhooks> webhooks);

    void onDeligooHooksError(String error);

    void onDeligooHooksResponseCode(DeligooResponseCode responseCode);
}
