/*
 * Declares two provisioning callbacks, one answering a status check with a String and one
 * receiving ProvisionData to provision, with setters to register them and finishProvision taking a
 * ProvisionResponse.
 */
package com.pridalia.app2app;

import com.pridalia.nonretailerapi.ProvisionData;
import com.pridalia.nonretailerapi.ProvisionResponse;

public class ProvisionBridge {

    public void setProvisionStatusCheckListener(ProvisionStatusCheckListener statusCheckListener) {

    }

    public void setProvisionRequestListener(ProvisionRequestListener provisionRequestListener) {

    }


    public void finishProvision(ProvisionResponse provisionResponse) {

    }

    public interface ProvisionStatusCheckListener {
        String checkProvisionStatus();
    }

    public interface ProvisionRequestListener {
        void provision(ProvisionData provisionData);
    }
}
