/*
 * Base for authenticated form POSTs. It puts the access token in the body as private_token and,
 * when the app has a current location, appends ?id_number=<location id number> to the path, while
 * every other param still travels in the form body.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;

public abstract class BistroPostAuthorizedRequest extends BistroPostRequest implements Constants {

    public BistroPostAuthorizedRequest(String targetAPI, String accessToken, Context context) {
        // The context must implement OnGetAppListener; with no current location the path is left
        // unchanged.
        super(targetAPI + ((((OnGetAppListener)context).getApp().getCurrentLocation() != null) ?
                 ("?id_number=" + ((OnGetAppListener)context).getApp().getCurrentLocation().getIdNumber()) : ""), context);
        addParam("private_token", accessToken);
        // BistroPostRequest already added version and time, so these calls replace those entries
        // and time holds this slightly later timestamp.
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
    }

    @Override
    public String getAPIUrl() {
        Preferences prefs = Preferences.getPreferences();
        // Checked in order: the stage host when getNoSync returns true, else the saved server URL,
        // else the PBLPreferencesUtils URL with the production host as fallback. It runs inside
        // the BistroRequest constructor, before this object's own fields are set.
        if (PBLPreferencesUtils.getNoSync(false)) {
            return "https://stage.restaurant-pos.example";
        } else if(prefs!= null) {
            return prefs.getServerUrl();
        } else {
            return PBLPreferencesUtils.getURLServer("https://api.restaurant-pos.example");
        }
    }
}
