package org.velterix.galmelor.utils.helpers;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ignores repeat clicks on the same view within debounceMillis; the weak map lets views be
 * collected once they are no longer in use.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    public final long debounceMillis;
    public Map lastClickTimes;

    public DebouncedOnClickListener(long debounceMillis) {
        this.debounceMillis = debounceMillis;
        lastClickTimes = new WeakHashMap<>();
    }

    @Override
    public void onClick(View v) {
        Long lastClickTime = (Long) lastClickTimes.get(v);
        long now = SystemClock.uptimeMillis();
        // The time is recorded even for ignored clicks, so steady tapping keeps extending the
        // quiet window. With 500 ms, taps at 0, 400 and 800 ms fire only the first.
        lastClickTimes.put(v, now);
        if (lastClickTime != null && now - lastClickTime <= debounceMillis) {
            return;
        }
        onDebouncedClick(v);
    }

    /**
     * Callback when the button is clicked after a certain amount of time to handle multiple clicks.
     *
     * @param v The clicked view.
     */
    public abstract void onDebouncedClick(View v);
}
