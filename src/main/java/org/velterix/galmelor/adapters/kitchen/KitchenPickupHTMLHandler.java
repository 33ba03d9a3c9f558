/*
 * Renders the pick-up board: orders are sorted into a waiting column and a ready column by
 * progress status, and each order is shown as its secondary order number in a div that carries its
 * id. makeHTML wraps the result with the config's startHTML and endHTML and a wrapper div.
 * buildSections filters the orders, fills two separate builders and then appends waiting before
 * ready to the main builder.
 */
package org.velterix.galmelor.adapters.kitchen;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ProgressStatus;

import java.util.Collection;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;

/**
 * KitchenHTMLHandler implementation for Pick up kitchen
 *
 */

public class KitchenPickupHTMLHandler extends AbstractHTMLHandler<Order> {

    public KitchenPickupHTMLHandler(GalmelorApplication app, KitchenConfigInterface<Order> config) {
        super(app, config);
    }
    

    /**
     * Ready means completed or on_the_way; an order whose status fits neither this nor isWaiting
     * is not drawn at all.
     */
    public static boolean isReady(Order order) {
        return order.getProgressStatus() == ProgressStatus.completed
                || order.getProgressStatus() == ProgressStatus.on_the_way;
    }

    /**
     * Waiting means enqueued or in_progress; buildSections and getView both test this before
     * isReady.
     */
    public static boolean isWaiting(Order order) {
        return order.getProgressStatus() == ProgressStatus.enqueued ||
                order.getProgressStatus() == ProgressStatus.in_progress;
    }

    public final void writeReadySectionEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</div>");
    }

    public final void writeWaitingSectionEnd(StringBuilder stringBuilder) {
        stringBuilder.append("</div>");
    }

    /**
     * The section headings go into their builders before the loop so each heading precedes its
     * orders. After the loop each column's div is closed, and waiting is always appended before
     * ready, whatever order the input collection has.
     */
    public final void buildSections(StringBuilder stringBuilder, Collection<Order> orders, StringBuilder ready, StringBuilder waiting) {

        writeWaitingSectionStart(waiting);
        writeReadySectionStart(ready);
        for (Order order : orders) {
            // Skips null and inactive orders, orders with no items from getOrderItems(true),
            // orders without an id and orders whose secondary number is below 0; an order numbered
            // 0 is still shown.
            if (order != null && order.isActive() && !order.getOrderItems(true).isEmpty()
                    && order.getId() != null && order.getSecondaryOrderNo() > -1) {
                if (isWaiting(order)) {
                    waiting.append(getView(order));
                } else if (isReady((order))) {
                    ready.append(getView(order));
                }
            }
        }
        writeWaitingSectionEnd(waiting);
        writeReadySectionEnd(ready);
        stringBuilder.append(waiting);
        stringBuilder.append(ready);

    }

    public final void writeReadySectionStart(StringBuilder stringBuilder) {
        // The heading text comes from the kitchen_ready string resource, so it follows the app's
        // locale.
        stringBuilder.append("<div class=\"ready size3\">");
        stringBuilder.append("<h1 class=\"ready_label\">");
        stringBuilder.append(app.getString(R.string.kitchen_ready));
        stringBuilder.append("</h1>");


    }

    public final void writeWaitingSectionStart(StringBuilder stringBuilder) {
        stringBuilder.append("<div class=\"waiting size3\">");
        stringBuilder.append("<h1 class=\"waiting_label\">");
        // The waiting heading reuses the progress_status_in_progress string resource.
        stringBuilder.append(app.getString(R.string.progress_status_in_progress));
        stringBuilder.append("</h1>");
    }

    /**
     * @return whole list of kitchen HTML make by config
     */
    @Override
    public String makeHTML(Collection<Order> data) {
        // The ready and waiting columns are built in their own builders and merged into the main
        // one only inside buildSections.
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder ready = new StringBuilder();
        StringBuilder waiting = new StringBuilder();
        config.startHTML(stringBuilder);
        // The wrapper div opens after startHTML has opened body and closes before endHTML closes
        // it.
        stringBuilder.append("<div class=\"wrapper\">");
        buildSections(stringBuilder, data, ready, waiting);
        stringBuilder.append("</div>");
        config.endHTML(stringBuilder);

        return stringBuilder.toString();
    }


    /**
     * Method that gets HTML of one wrapped order
     *
     * @param order
     */
    @Override
    public StringBuilder getView(Order order) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example: a waiting order with id 42 and number 7 becomes <div class="waiting_text order"
        // data-id="42">7</div>. For a status in neither group the returned builder is empty, so
        // appending it adds nothing.
        if (isWaiting(order)) {
            stringBuilder.append("<div class=\"waiting_text order\"")
                    .append(" data-id=\"")
                    .append(order.getId())
                    .append("\">")
                    .append(order.getSecondaryOrderNo()).append("</div>");
        } else if (isReady(order)) {
            stringBuilder.append("<div class=\"ready_text order\"");
            stringBuilder.append(" data-id=\"");
                stringBuilder.append(order.getId());
            stringBuilder.append("\">");
            stringBuilder.append(order.getSecondaryOrderNo()).append("</div>");
        }
        return stringBuilder;
    }

}
