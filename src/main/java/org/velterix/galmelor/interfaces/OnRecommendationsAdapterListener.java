/*
 * Extends OnGetAppListener so a recommendations adapter can also read promo containers grouped by
 * recommendation type.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.interfaces.OnGetAppListener;

import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.activities.orderactivities.terminal.ItemRecommendationsActivity;

public interface OnRecommendationsAdapterListener extends OnGetAppListener {
    /**
     * The map is a HashMap, so it keeps no order among the recommendation types.
     */
    HashMap<ItemRecommendationsActivity.RecommendationType, List<PromoContainer>> getRecommendationsMap();
}
