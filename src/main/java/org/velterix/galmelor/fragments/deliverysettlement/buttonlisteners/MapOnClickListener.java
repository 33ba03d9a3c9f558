package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import android.view.View;

import com.galmelor.poslib.db.beans.OrderClient;

import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.utils.PBClientDetailsUtils;

/**
 * Click handler that opens a maps app with the route to the delivery recipient.
 */
public class MapOnClickListener implements View.OnClickListener {

    public final OrderClient recipient;
    public final BistroActivity hostActivity;

    public MapOnClickListener(OrderClient recipient, BistroActivity hostActivity) {
        this.recipient = recipient;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(View v) {
        startMap(recipient, hostActivity);
    }

    public static void startMap(OrderClient recipient, BistroActivity hostActivity) {
        PBClientDetailsUtils.openMaps(hostActivity, hostActivity, recipient);
    }
}
