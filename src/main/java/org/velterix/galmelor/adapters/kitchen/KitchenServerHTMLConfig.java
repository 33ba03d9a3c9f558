/*
 * Builds the head and outer frame of the HTML order page served to remote kitchen screens, and
 * creates the KitchenHTMLHandler that renders the orders between them. startHTML writes the head,
 * with colour globals for each order target read from config_kds.ini, the kitchen service type and
 * scripts loaded by relative path. It then opens body and two nested divs, which endHTML closes
 * after adding a nav div. Display options come from the KitchenType passed to the constructor;
 * there is no activity, so getKitchenActivity returns null.
 */
package org.velterix.galmelor.adapters.kitchen;

import android.graphics.Color;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStorageUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;

public class KitchenServerHTMLConfig implements KitchenConfigInterface<Order>, Constants {
    /**
     * Supplied by the caller. isShowNotifiedAt, isShowOnlySupportedPosition and the service type
     * written into the page all read from it, so it must not be null.
     */
    public final KitchenType kitchenType;
    public final KitchenHTMLHandler handler;

    public KitchenServerHTMLConfig(KitchenType kitchenType, GalmelorApplication app) {
        this.kitchenType = kitchenType;
        // Created after kitchenType is set, so the handler receives a config whose kitchen type is
        // already filled in.
        this.handler = new KitchenHTMLHandler(app, this);
    }

    private void writeHeadEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</head>");
    }

    private void writeFooter(StringBuilder stringBuilder){
        // The first div closes #kitchen, opened in writeBodyStart; the nav div then sits inside
        // #window, which the next closing div ends before body closes.
        stringBuilder.append("</div>");
        stringBuilder.append("<div id=\"nav\"></div></div> </body> ");
    }

    private void writeHtmlEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</html>");
    }

    private void writeStylesheetLink(StringBuilder stringBuilder) {
        stringBuilder.append("<link rel=\"stylesheet\" href=\"main.css\">");
    }

    /**
     * @param key
     * @param defaultValue
     * @return returns hex value of color
     */
    private String getColorSetting(String key, String defaultValue) {
        // Masks the stored or default int to its low 24 bits and formats it as six hex digits.
        // Example: a stored -1 (0xFFFFFFFF) becomes 0xFFFFFF, giving "#FFFFFF".
        return String.format("#%06X", (0xFFFFFF & PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", key, Color.parseColor(defaultValue))));
    }

    /**
     * Init all color variables needed
     *
     * @param stringBuilder
     */
    private void writeColorScript(StringBuilder stringBuilder) {
        stringBuilder.append("<script>");
        // One colour global per order target, each with its own config_kds.ini key and default.
        stringBuilder.append("window.target_other ='");
        stringBuilder.append(getColorSetting("kitchen_key_target_color_other", "#1e7cc2"));
        stringBuilder.append("';");
        stringBuilder.append("window.target_delivery ='");
        stringBuilder.append(getColorSetting("kitchen_key_target_color_delivery", "#0FC6CC"));
        stringBuilder.append("';");
        stringBuilder.append("window.target_takeout ='");
        stringBuilder.append(getColorSetting("kitchen_key_target_color_takeout", "#DB35E0"));
        stringBuilder.append("';");
        stringBuilder.append("window.target_catering ='");
        stringBuilder.append(getColorSetting("kitchen_key_target_color_catering", "#1e467c"));
        stringBuilder.append("';");
        stringBuilder.append("</script>");
    }

    private void writeMetaTags(StringBuilder stringBuilder) {
        stringBuilder.append("<meta charset=\"UTF-8\"><meta content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\">");
    }

    private void writeServiceScripts(StringBuilder stringBuilder, KitchenType.KitchenServiceType serviceType) {
        stringBuilder.append("<script>window.serviceType = '");
        // put_off, in_progress and enqueued all collapse to the name "preparing", so the page sees
        // a single name for them; any other service type is written as its own enum name. A null
        // service type fails at name().
        stringBuilder.append(serviceType == KitchenType.KitchenServiceType.put_off ||
                serviceType == KitchenType.KitchenServiceType.in_progress ||
                serviceType == KitchenType.KitchenServiceType.enqueued ? KitchenType.KitchenServiceType.preparing.name() :
                serviceType.name());
        stringBuilder.append("'</script>");
        stringBuilder.append("</script><script src=\"sweetalert2.min.js\"></script>" +
                "<script src=\"moment.min.js\"></script><script src=\"es6-promise.min.js\"></" +
                "script></script> <script src=\"script.js\"></script>");
        stringBuilder.append("<script>");
        // replaceColors is deferred to DOMContentLoaded, after the window.target_* globals written
        // earlier in the head have been set.
        stringBuilder.append("document.addEventListener('DOMContentLoaded', function(event) {window.replaceColors();});");
        stringBuilder.append("</script>");
        stringBuilder.append("<link rel=\"stylesheet\" href=\"sweetalert2.min.css\">");
    }

    private void writeBodyStart(StringBuilder stringBuilder) {
        stringBuilder.append("<body>");
        // data-time records the time PBLDateUtils.getDate() returns at the moment this page is
        // built.
        stringBuilder.append("<div id=\"window\" style=\"height: 99%; overflow-x: auto; width: 100%; \"");
        stringBuilder.append(" data-time=\"");
        stringBuilder.append(PBLDateUtils.getDate().getTime());
        stringBuilder.append("\">");
        // #kitchen starts at opacity 0, and the handler's order markup is written inside it until
        // writeFooter closes it.
        stringBuilder.append("<div id=\"kitchen\" style=\"opacity:0; background-color: transparent;\">");

    }

    private void writeHeadStart(StringBuilder stringBuilder) {
        stringBuilder.append("<head>");
    }

    private void writeDoctype(StringBuilder stringBuilder) {
        stringBuilder.append("<!DOCTYPE html><html>");
    }

    @Override
    public void endHTML(StringBuilder stringBuilder) {
        writeFooter(stringBuilder);
        writeHtmlEnd(stringBuilder);
    }

    @Override
    public AbstractHTMLHandler<Order> getHandler() {
        return handler;
    }

    @Override
    public KitchenActivity getKitchenActivity() {
        // The server side has no activity, so callers must handle null here.
        return null;
    }

    @Override
    public KitchenType getKitchenType() {
        return kitchenType;
    }

    @Override
    public boolean isShowNotifiedAt() {
        // Unlike the pick-up configs, which return constants, this comes from the KitchenType.
        return kitchenType.isShowNotification();
    }


    @Override
    public boolean isShowOnlySupportedPosition() {
        return kitchenType.isShowOnlySupportedPosition();
    }

    /**
     * Metod that puts Html document beginning to stringBuilder
     *
     * @param stringBuilder Main HTML StringBuilder
     */
    @Override
    public void startHTML(StringBuilder stringBuilder) {
        // The colour globals are written before the service scripts that load script.js, and body
        // is left open with #window and #kitchen inside it for the handler.
        writeDoctype(stringBuilder);
        writeHeadStart(stringBuilder);
        writeMetaTags(stringBuilder);
        writeStylesheetLink(stringBuilder);
        writeColorScript(stringBuilder);
        writeServiceScripts(stringBuilder, kitchenType.getServiceType());
        writeHeadEnd(stringBuilder);
        writeBodyStart(stringBuilder);
    }

    @Override
    public int getOrderMaxCount() {
        // Fixed at 30, not read from kitchenType.
        return 30;
    }

    /**
     * Metod to determinate if this config is for Local Kitchen
     *
     * @return false
     */
    @Override
    public boolean isLocalKitchen() {
        // Server configs report false; only the on-device pick-up config returns true.
        return false;
    }
}
