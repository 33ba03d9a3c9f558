/*
 * Signal strength levels from veryWeak to excellent, plus noInfo, each with an index and a label
 * resource.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

public enum SignalState {
    veryWeak(0),
    weak(1),
    medium(2),
    good(3),
    excellent(4),
    noInfo(5);

    public final int index;

    SignalState(int index) {
        this.index = index;
    }

    /**
     * Counts the constants minus one, leaving out the last one, noInfo: 6 - 1 = 5 real levels.
     * This holds only while noInfo stays last; a constant added after it would be left out
     * instead.
     */
    public static int getStateCount() {
        return SignalState.values().length - 1;
    }

    static public SignalState[] getAll() {
        return new SignalState[]{
                veryWeak,
                weak,
                medium,
                good,
                excellent,
                noInfo,
        };
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns a string resource id for the level; noInfo and the default branch share the no_info
     * label.
     */
    public int getString() {
        switch (this) {
            case veryWeak:
                return R.string.setting_info_signal_level_very_weak;
            case weak:
                return R.string.setting_info_signal_level_weak;
            case medium:
                return R.string.setting_info_signal_level_medium;
            case good:
                return R.string.setting_info_signal_level_good;
            case excellent:
                return R.string.setting_info_signal_level_excellent;
            case noInfo:
                return R.string.setting_info_signal_level_no_info;
            default:
                return R.string.setting_info_signal_level_no_info;
        }
    }
}
