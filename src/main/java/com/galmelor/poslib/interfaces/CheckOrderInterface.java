package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.AbstractBean;

/**
 * Marks the order bean for the pulled-bean checks.
 */
public interface CheckOrderInterface {
    AbstractBean getOldAbstractBean(String where);
}
