/*
 * Receives the provisioning-status broadcast and passes the decoded status to the BaseClient held
 * in a static field. Each BaseClient constructor overwrites that field, so the most recently
 * created client gets the callback.
 */
package com.pridalia.app2app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProvisionStatusBroadcastReceiver extends BroadcastReceiver {

    public static BaseClient client;

    public static void setClient(BaseClient client) {
        ProvisionStatusBroadcastReceiver.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which fromCode maps to LOGIN_REQUIRED; the field is copied
        // into a local so a concurrent setClient cannot null it between the check and the call.
        int status = intent.getIntExtra("PROVISION_STATUS", -1);
        BaseClient client = ProvisionStatusBroadcastReceiver.client;
        if (client != null) {
            client.onProvisionStatusCheckResponse(PROVISION_STATUS.fromCode(status));
        }
    }

    public enum PROVISION_STATUS {
        LOGIN_REQUIRED(-1),
        BOARDING_COMPLETED(0),
        WAITING_FOR_BOARDING(1),
        BOARDING_IN_PROGRESS(2),
        WAITING_FOR_CAP_REGISTRATION(3);

        public final int code;
        private PROVISION_STATUS(int code) {
            this.code = code;
        }

        /**
         * Any code outside 0 to 3, for example 7, also yields LOGIN_REQUIRED.
         */
        public static PROVISION_STATUS fromCode(int code) {
            switch (code) {
                case 0 :
                    return BOARDING_COMPLETED;
                case 1 :
                    return WAITING_FOR_BOARDING;
                case 2 :
                    return BOARDING_IN_PROGRESS;
                case 3 :
                    return WAITING_FOR_CAP_REGISTRATION;
                case -1 :
                default:
                    return LOGIN_REQUIRED;

            }
        }
    }
}
