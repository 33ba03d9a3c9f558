package org.velterix.galmelor.adapters.kitchen;

import android.graphics.Color;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLStorageUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;

/**
 * Kitchen local configuration used in Android based KDS(Pick up Key)
 *
 */
public class KitchenPickupHTMLConfig implements KitchenConfigInterface<Order>, Constants {
    /**
     * Taken from the application at construction time rather than passed in, so it is the app's
     * kitchen type as it was when this config was built.
     */
    public final KitchenType kitchenType;
    public final KitchenActivity kitchenActivity;
    public final KitchenPickupHTMLHandler handler;

    public KitchenPickupHTMLConfig(KitchenActivity kitchenActivity) {
        GalmelorApplication app = kitchenActivity.getApp();
        this.kitchenType = app.getKitchenType();
        this.kitchenActivity = kitchenActivity;
        // The handler is created last so that kitchenType and kitchenActivity are already assigned
        // when this config is handed to its constructor.
        this.handler = new KitchenPickupHTMLHandler(app, this);
    }

    private void writeHeadEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</head>");
    }

    private void writeBodyEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</body> ");
    }

    private void writeHtmlEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</html>");
    }

    private void writeStylesheetLink(StringBuilder stringBuilder) {
        // Loaded from the APK's asset folder, so the page needs no server; the server pick-up
        // config links the same file by a relative path instead.
        stringBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/main_pickup.css\">");

    }
    /**
     * @param key
     * @param defaultValue
     * @return returns hex value of color
     */
    private String getColorSetting(String key, String defaultValue) {
        // Reads an int colour from config_kds.ini, falling back to the parsed default, and masks
        // it with 0xFFFFFF to drop the alpha byte, so the result is always "#" plus six hex
        // digits. Example: default "#4d4d4d" parses to 0xFF4D4D4D, masks to 0x4D4D4D and formats
        // as "#4D4D4D".
        return String.format("#%06X", (0xFFFFFF & PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", key, Color.parseColor(defaultValue))));
    }

    private void writeColorScript(StringBuilder stringBuilder) {
        // Each colour becomes a global window variable; this script sits in the head before
        // writeScripts, so the globals exist before the DOMContentLoaded callback runs.
        stringBuilder.append("<script>");
        stringBuilder.append("window.text_waiting ='");
        stringBuilder.append(getColorSetting("pickup_key_text_color_in_progress", "#4d4d4d"));
        stringBuilder.append("';");
        stringBuilder.append("window.text_ready ='");
        stringBuilder.append(getColorSetting("pickup_key_text_color_completed", "#18a359"));
        stringBuilder.append("';");
        stringBuilder.append("window.background_text_waiting ='");
        stringBuilder.append(getColorSetting("pickup_key_background_color_in_progress", "#f9fcfd"));
        stringBuilder.append("';");
        stringBuilder.append("window.background_text_ready ='");
        stringBuilder.append(getColorSetting("pickup_key_background_color_completed", "#f9fcfd"));
        stringBuilder.append("';");

        stringBuilder.append("window.background_waiting_label ='");
        stringBuilder.append(getColorSetting("pickup_key_background_header_in_progress", "#5d687e"));
        stringBuilder.append("';");
        stringBuilder.append("window.text_waiting_label ='");
        stringBuilder.append(getColorSetting("pickup_key_header_color_in_progress", "#ffffff"));
        stringBuilder.append("';");

        stringBuilder.append("window.background_ready_label ='");
        stringBuilder.append(getColorSetting("pickup_key_background_header_completed", "#5d687e"));
        stringBuilder.append("';");
        stringBuilder.append("window.text_ready_label ='");
        stringBuilder.append(getColorSetting("pickup_key_header_color_completed", "#ffffff"));
        stringBuilder.append("';");

        stringBuilder.append("window.divider ='");
        stringBuilder.append(getColorSetting("pickup_key_divider_color", "#3d4a64"));
        stringBuilder.append("';");
        stringBuilder.append("</script>");
    }

    private void writeMetaTags(StringBuilder stringBuilder) {
        // The hdpi stylesheet applies only at a device pixel ratio of 1.5, and its href is
        // relative, unlike the asset URL used for the main stylesheet.
        stringBuilder.append("<link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" />" +
                " <meta charset=\"UTF-8\">  <meta content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\">");
    }

    private void writeBodyStart(StringBuilder stringBuilder) {
        stringBuilder.append("<body>");
    }

    private void writeHeadStart(StringBuilder stringBuilder) {
        stringBuilder.append("<head>");
    }

    private void writeDoctype(StringBuilder stringBuilder) {
        stringBuilder.append("<!DOCTYPE html><html>");
    }

    @Override
    public void endHTML(StringBuilder stringBuilder) {
        // Closes only body and html; head was closed in startHTML, and the handler closes its own
        // wrapper div before this runs.
        writeBodyEnd(stringBuilder);
        writeHtmlEnd(stringBuilder);
    }

    @Override
    public AbstractHTMLHandler<Order> getHandler() {
        return handler;
    }

    @Override
    public KitchenActivity getKitchenActivity() {
        return kitchenActivity;
    }

    @Override
    public KitchenType getKitchenType() {
        return kitchenType;
    }

    /**
     * jQuery is loaded before script_pickup.js, and resizeBlocks and replaceColors are deferred to
     * DOMContentLoaded so they run after the handler's sections have been parsed.
     */
    public final void writeScripts(StringBuilder stringBuilder) {
        stringBuilder.append("<script type=\"text/javascript\" src=\"file:///android_asset/jquery-3.4.1.min.js\"></script>");
        stringBuilder.append("<script type=\"text/javascript\" src=\"file:///android_asset/script_pickup.js\"></script>");
        stringBuilder.append("<script>");
        stringBuilder.append("document.addEventListener('DOMContentLoaded', function(event) {window.resizeBlocks();window.replaceColors();});");
        stringBuilder.append("</script>");
    }

    /**
     * Metod that puts Html document beginning to stringBuilder
     *
     * @param stringBuilder Main HTML StringBuilder
     */
    @Override
    public void startHTML(StringBuilder stringBuilder) {
        // The order matters: colour globals and scripts must sit inside head, and body is left
        // open so the handler can append its sections before endHTML closes it.
        writeDoctype(stringBuilder);
        writeHeadStart(stringBuilder);
        writeMetaTags(stringBuilder);
        writeStylesheetLink(stringBuilder);
        writeColorScript(stringBuilder);
        writeScripts(stringBuilder);
        writeHeadEnd(stringBuilder);
        writeBodyStart(stringBuilder);
    }

    @Override
    public int getOrderMaxCount() {
        // Fixed at 30, the same value the other configs here return.
        return 30;
    }

    /**
     * Is this config used as LocalKitchen
     *
     * @return true
     */
    @Override
    public boolean isLocalKitchen() {
        // The two server configs return false here; only this on-device config reports true.
        return true;
    }

    /**
     * @return false
     */
    @Override
    public boolean isShowOnlySupportedPosition() {
        // Constant false whatever the kitchen type, while the server order config reads this from
        // KitchenType.
        return false;
    }

    @Override
    public boolean isShowNotifiedAt() {
        // Constant false; not taken from kitchenType.
        return false;
    }
}
