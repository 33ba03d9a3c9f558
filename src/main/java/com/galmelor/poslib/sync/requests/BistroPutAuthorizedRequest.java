/*
 * Base for authenticated form PUTs. It adds the access token as private_token and, when the app
 * has a current location, appends ?id_number=<location id number> to the path, while the remaining
 * params go in the PUT body.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;

public abstract class BistroPutAuthorizedRequest extends BistroPutRequest implements Constants {

    public BistroPutAuthorizedRequest(String targetAPI, String accessToken, Context context) {
        // The context must implement OnGetAppListener; if there is no current location, targetAPI
        // is used unchanged.
        super(targetAPI + ((((OnGetAppListener)context).getApp().getCurrentLocation() != null) ?
                 ("?id_number=" + ((OnGetAppListener)context).getApp().getCurrentLocation().getIdNumber()) : ""), context);
        addParam("private_token", accessToken);
        // These keys were already put by BistroPutRequest; putting them again overwrites them, so
        // time carries the later timestamp.
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
    }

    @Override
    public String getAPIUrl() {
        Preferences prefs = Preferences.getPreferences();
        // Order of choice: the stage host if getNoSync returns true, otherwise the saved server
        // URL, otherwise PBLPreferencesUtils with the production host as default. The superclass
        // constructor calls this before the subclass is initialised.
        if (PBLPreferencesUtils.getNoSync(false)) {
            return "https://stage.restaurant-pos.example";
        } else if(prefs!= null) {
            return prefs.getServerUrl();
        } else {
            return PBLPreferencesUtils.getURLServer("https://api.restaurant-pos.example");
        }
    }
}
