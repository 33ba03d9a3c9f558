/*
 * Uploads a screenshot from its own thread and applies any preferences the server sends back. The
 * bitmap is compressed to JPEG at quality 80, Base64-encoded and sent together with the current
 * stored preferences. Each returned preference with file, key and value is written to storage
 * through PBLStorageUtils. Failures are only logged.
 */
package com.galmelor.poslib.tasks;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.sync.requests.ScreenshotRequest;
import com.galmelor.poslib.utils.PBLStorageUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenshotTask extends Thread {
    public final POSlibApp app;
    public final Bitmap screenshot;

    public ScreenshotTask(POSlibApp app, Bitmap screenshot) {
        this.app = app;
        this.screenshot = screenshot;
    }

    @Override
    public void run() {
        super.run();

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Scaled to its own width and height, so the copy keeps the original size.
            Bitmap.createScaledBitmap(screenshot, screenshot.getWidth(), screenshot.getHeight(), true).compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            String base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

            JSONObject response = new ScreenshotRequest(app, base64, PBLStorageUtils.getPreferences()).getResponseObject();

            Log.d(ScreenshotTask.class.getSimpleName(), response.toString());

            if (response.has("data")) {
                JSONObject data = response.getJSONObject("data");
                if (data.has("preferences")) {
                    JSONArray preferencesJson = data.getJSONArray("preferences");

                    for (int i = 0; i < preferencesJson.length(); i++) {
                        JSONObject preference = preferencesJson.getJSONObject(i);
                        // Entries missing any of the three fields are skipped without error.
                        if (preference.has("file") && preference.has("key") && preference.has("value")) {
                            PBLStorageUtils.putKey(preference.getString("file"), preference.getString("key"), preference.getString("value"));
                            Log.d(ScreenshotTask.class.getSimpleName(), "Saved new preferences: " + preference.getString("key") + ": " + preference.getString("value") + ", FOR FILE:" + preference.getString("file"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Preferences saved before an exception stay saved.
            Log.e(ScreenshotTask.class.getName(), e.toString(), e);
        }
    }
}
