package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;

import java.util.UUID;

/**
 * A pulled bean that is compared with the stored copy before it replaces it.
 */
public interface CheckBeanInterface {
    UUID getId();

    Order getOrder();

    AbstractBean getOldAbstractBean(String where);
}
