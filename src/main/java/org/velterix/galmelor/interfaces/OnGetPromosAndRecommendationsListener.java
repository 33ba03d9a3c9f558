/*
 * Receives the loaded promos and recommendations as a list of PromoContainer lists.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.helpers.PromoContainer;

import java.util.List;

public interface OnGetPromosAndRecommendationsListener {
	void onPromosAndRecommendationsLoaded(List<List<PromoContainer>> promos);
}
