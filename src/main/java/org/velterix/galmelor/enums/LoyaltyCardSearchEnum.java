/*
 * Lists the ways a loyalty card can be searched for, each with a settings label, plus a nested
 * choice of rear or front camera.
 */
package org.velterix.galmelor.enums;

import org.velterix.galmelor.R;

public enum LoyaltyCardSearchEnum {
    camera, // 0
    card_reader, // 1
    camera_and_reader, // 2
    none; // 3

    /**
     * Copies ordinal(), so the numbers in the comments above hold only while the constants keep
     * this order.
     */
    public final int index;

    LoyaltyCardSearchEnum() {
        index = ordinal();
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Returns the settings label resource for the search mode; each constant has a case, so -1 is
     * never returned for a constant.
     */
    public int getString() {
        switch (this) {
            case camera:
                return R.string.settings_loyalty_card_camera;
            case card_reader:
                return R.string.settings_loyalty_card_card_reader;
            case camera_and_reader:
                return R.string.settings_loyalty_card_camera_card;
            case none:
                return R.string.settings_loyalty_card_none;
        }
        return -1;
    }

    /**
     * Camera selection used when a search mode involves the camera, with its own settings labels.
     */
    public enum LoyaltyCardCameraType {
        rear,
        front;

        public int getString() {
            switch (this) {
                case rear:
                    return R.string.settings_loyalty_card_camera_rear;
                case front:
                    return R.string.settings_loyalty_card_camera_front;
            }
            return -1;
        }
    }
}
