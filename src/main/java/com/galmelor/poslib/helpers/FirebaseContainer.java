/*
 * Holds the four text fields of a push message: title, body, assetsUrl and url. They are filled
 * from an Android Bundle, from a string map or from direct values, and both lookup paths use the
 * same keys.
 */
package com.galmelor.poslib.helpers;

import android.os.Bundle;

import com.galmelor.poslib.db.Constants;

import java.io.Serializable;
import java.util.Map;

public class FirebaseContainer implements Serializable, Constants {

    public final String title;
    public final String body;
    public final String assetsUrl;
    public final String url;

    /**
     * A key absent from the bundle leaves its field null.
     */
    public FirebaseContainer(Bundle bundle) {
        title = bundle.getString("title");
        body = bundle.getString("body");
        assetsUrl = bundle.getString("assetsUrl");
        url = bundle.getString("url");
    }

    public FirebaseContainer(String title, String body, String assetsUrl, String url) {
        this.title = title;
        this.body = body;
        this.assetsUrl = assetsUrl;
        this.url = url;
    }

    public FirebaseContainer(Map<String, String> data) {
        title = data.get("title");
        body = data.get("body");
        assetsUrl = data.get("assetsUrl");
        url = data.get("url");
    }

    public String getAssetsUrl() {
        return assetsUrl;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True only when both title and body are non-null; assetsUrl and url play no part, so a
     * message carrying only a url is not a popup.
     */
    public boolean isPopup() {
        return body != null && title != null;
    }

}
