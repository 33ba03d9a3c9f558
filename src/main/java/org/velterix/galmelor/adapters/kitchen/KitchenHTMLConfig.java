/*
 * Writes the fixed parts of the kitchen screen's HTML page and supplies the settings the kitchen
 * handler reads. startHTML writes the doctype, then a head with meta tags, stylesheets, target
 * colour variables and scripts chosen by service type, and then opens the body. endHTML closes the
 * body and the page, so the order markup is written between the two calls. The constructor builds
 * a KitchenHTMLHandler around this config, which getHandler returns.
 */
package org.velterix.galmelor.adapters.kitchen;

import android.graphics.Color;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStorageUtils;

import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;

public class KitchenHTMLConfig implements KitchenConfigInterface<Order>, Constants {
    public final KitchenActivity activity;
    public final KitchenType kitchenType;
    public final KitchenHTMLHandler handler;

    /**
     * The first closing tag ends the kitchen div opened in appendBodyOpen. An empty nav div
     * follows, then the window div and the body are closed.
     */
    public void appendBodyClose(StringBuilder result) {
        result.append("</div>");
        result.append("<div id=\"nav\"></div></div> </body> ");
    }

    public void appendHeadClose(StringBuilder result) {
        result.append("</head>");
    }

    public void appendHtmlClose(StringBuilder result) {
        result.append("</html>");
    }

    public void appendStylesheet(StringBuilder result) {
        result.append("  <link rel=\"stylesheet\" href=\"file:///android_asset/main.css\">");
    }

    /**
     * Sets one global colour per order target (other, delivery, takeout, catering) for page
     * scripts, each read from config_kds.ini with a built-in default.
     */
    public void appendTargetColors(StringBuilder result) {
        result.append("<script>");
        result.append("window.target_other ='");
        result.append(colorForKey("kitchen_key_target_color_other", "#1e7cc2"));
        result.append("';");
        result.append("window.target_delivery ='");
        result.append(colorForKey("kitchen_key_target_color_delivery", "#0FC6CC"));
        result.append("';");
        result.append("window.target_takeout ='");
        result.append(colorForKey("kitchen_key_target_color_takeout", "#DB35E0"));
        result.append("';");
        result.append("window.target_catering ='");
        result.append(colorForKey("kitchen_key_target_color_catering", "#1e467c"));
        result.append("';");
        result.append("</script>");
    }

    /**
     * hdpi.css is loaded relative to the page and applies only at a device pixel ratio of 1.5; the
     * viewport tag turns off user zoom.
     */
    public void appendMetaTags(StringBuilder result) {
        result.append(
            "<link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" />"
        );
        result.append(
            " <meta charset=\"UTF-8\">  <meta content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\">"
        );
    }

    /**
     * data-time holds the render time in epoch milliseconds, and the kitchen div starts fully
     * transparent.
     */
    public void appendBodyOpen(StringBuilder result) {
        result.append("<body><div id=\"window\" style=\"height: 99%; overflow-x: auto; width: 100%; \"");
        result.append(" data-time=\"");
        result.append(PBLDateUtils.getDate().getTime());
        result.append("\">");
        result.append("<div id=\"kitchen\" style=\"opacity:0; background-color: transparent;\">");
    }

    public void appendHeadOpen(StringBuilder result) {
        result.append("<head>");
    }

    public void appendDoctype(StringBuilder result) {
        result.append("<!DOCTYPE html><html>");
    }

    /**
     * The default is parsed to an ARGB int, for example "#1e7cc2" to 0xFF1E7CC2, and is used when
     * the key is not stored. The 0xFFFFFF mask drops alpha, and the format prints six uppercase
     * hex digits: "#1E7CC2".
     */
    public String colorForKey(String key, String defaultColor) {
        int color = Color.parseColor(defaultColor);
        return String.format("#%06X", 0xFFFFFF & PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", key, color));
    }

    /**
     * The kitchen type is read once here, so a later change on the application is not seen. The
     * handler is created last and receives this config.
     */
    public KitchenHTMLConfig(KitchenActivity activity) {
        this.kitchenType = activity.getApp().getKitchenType();
        this.activity = activity;
        this.handler = new KitchenHTMLHandler(activity.getApp(), this);
    }

    @Override
    public AbstractHTMLHandler<Order> getHandler() {
        return handler;
    }

    @Override
    public KitchenActivity getKitchenActivity() {
        return activity;
    }

    @Override
    public KitchenType getKitchenType() {
        return kitchenType;
    }

    @Override
    public void startHTML(StringBuilder result) {
        appendDoctype(result);
        appendHeadOpen(result);
        appendMetaTags(result);
        appendStylesheet(result);
        appendTargetColors(result);
        appendScripts(result, kitchenType.getServiceType());
        appendHeadClose(result);
        appendBodyOpen(result);
    }

    @Override
    public void endHTML(StringBuilder result) {
        appendBodyClose(result);
        appendHtmlClose(result);
    }

    /**
     * in_progress, enqueued and put_off are all reported to the page as preparing, and other types
     * are reported by their own name. The inline listener adds a tapped class to each order-item
     * li while it is touched and removes it on touchend or touchcancel. It then calls
     * window.replaceColors at DOMContentLoaded, after the later synchronous script tags have run.
     */
    public void appendScripts(
        StringBuilder result,
        KitchenType.KitchenServiceType serviceType
    ) {
        String serviceTypeInfo;

        switch(serviceType) {
            case in_progress:
            case enqueued:
            case put_off:
                serviceTypeInfo = KitchenType.KitchenServiceType.preparing.name();
                break;

            default:
                serviceTypeInfo = serviceType.name();
        }

        result.append("<script>window.serviceType = '");
        result.append(serviceTypeInfo);
        result.append("'</script>");

        result.append(
            "<script src=\"file:///android_asset/sweetalert2.min.js\"></script>"
        );
        result.append("<script src=\"file:///android_asset/moment.min.js\"></script>");
        result.append(
            "<script src=\"file:///android_asset/es6-promise.min.js\"></script>"
        );
        result.append(
            "<link rel=\"stylesheet\" href=\"file:///android_asset/sweetalert2.min.css\">"
        );
        result.append("");
        result.append("<script>");
        result.append(
            "document.addEventListener('DOMContentLoaded', function(event) {" +
                    "Array.prototype.forEach.call(document.querySelectorAll('" +
                    ".order-items > li'), function(e,i){" +
                    "e.addEventListener('touchstart', function(e){" +
                    "this.classList.add('tapped');});" +
                    "e.addEventListener('touchend', function(e){" +
                    "this.classList.remove('tapped');});" +
                    "e.addEventListener('touchcancel', function(e){" +
                    "this.classList.remove('tapped');});});" +
                    "window.replaceColors();});"
        );
        result.append("</script>");
        result.append(
            "<script src=\"file:///android_asset/script.js\"></script>"
        );
    }

    @Override
    public boolean isShowNotifiedAt() {
        return kitchenType.isShowNotification();
    }

    @Override
    public boolean isShowOnlySupportedPosition() {
        return kitchenType.isShowOnlySupportedPosition();
    }

    @Override
    public boolean isLocalKitchen() {
        return true;
    }

    /**
     * refreshOrders stops at this many accepted orders and marks a refresh as pending.
     */
    @Override
    public int getOrderMaxCount() {
        return 30;
    }
}
