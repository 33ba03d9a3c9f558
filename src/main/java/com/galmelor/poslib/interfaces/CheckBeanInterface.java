package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;

/**
 * A pulled bean that is compared with the stored copy before it replaces it.
 */
public interface CheckBeanInterface {
    Order getOrder();

    AbstractBean getOldAbstractBean(String where);
}
