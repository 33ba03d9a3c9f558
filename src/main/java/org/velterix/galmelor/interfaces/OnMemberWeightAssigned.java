/*
 * Callback that hands over an order item together with the recommendation source it came from.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.OrderItem;

import org.velterix.galmelor.enums.RecommendationSource;

public interface OnMemberWeightAssigned {
    void onMemberWeight(OrderItem orderItem, RecommendationSource source);
}
