/*
 * Finds a presentation display for locally connected client display devices and keeps a static
 * list of presentation dialogs so all of them can be dismissed at once.
 */
package com.galmelor.poslib.device;

import android.content.Context;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientDisplayLocalConnection {

    public static final List presentations = new ArrayList();

    /**
     * Only on API 23 and later: returns the selected live-video route's presentation display when
     * it exists and a selected CFD device for this terminal uses local_socket; otherwise null.
     */
    public static Display hasPresentation(POSlibApp app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MediaRouter mediaRouter = (MediaRouter) app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            Display presentationDisplay = route.getPresentationDisplay();
            if (presentationDisplay != null) {
                List<Device> srvdevices = PBLDeviceUtils.getSelectedCFD(app.getTerminalShortId());
                for (Device dev : srvdevices) {
                    if (dev.getConnectionType() == DeviceConnectionType.local_socket) {
                        return presentationDisplay;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only records the dialog so stopPresentations can dismiss it; showing it is up to the caller.
     */
    public static void startPresentation(DialogFragment presentation) {
        presentations.add(presentation);
    }

    /**
     * Dismisses with state loss allowed, so this works even after state was saved, then empties
     * the list.
     */
    public static void stopPresentations() {
        for (Object presentation : presentations) {
            ((DialogFragment) presentation).dismissAllowingStateLoss();
        }
        presentations.clear();
    }
}
