/*
 * Page in a pager that supplies its display name from a context and refreshes itself against the
 * activity.
 */
package org.velterix.galmelor.interfaces.tm;

import android.content.Context;

import org.velterix.galmelor.activities.BistroActivity;

public interface TMMainPagerInterface {
    String getPageName(Context context);

    void refreshPage(BistroActivity activity);
}
