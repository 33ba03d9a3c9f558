package org.velterix.galmelor.adapters.kitchen;

import com.galmelor.poslib.kitchen.KitchenType;

import java.util.UUID;

/**
 * Interface for a kitchen server instance which has a WebBrowser
 *
 */
public interface KitchenServerWebInterface {

    /**
     * Marks the given order item as finished
     *
     * @param orderId
     * @param orderItemId
     */
    void setFinished(int orderId, int orderItemId);

    /**
     * Refreshes the given bean if possible
     */
    boolean refreshBean(String callName, UUID orderId);



    /**
     * Called in connected module if the client kitchen needs to be refreshed
     */
    void refreshPage();

    /**
     * @return config Kitchen type on this KitchenServerWebInterface instance
     */
    KitchenType getKitchenType();

    /**
     * @return handler of this KitchenServerWebInterface
     */
    AbstractHandler getKitchenHandler();


}
