/*
 * Click callback receiving the radio button View that was clicked.
 */
package org.velterix.galmelor.interfaces;

import android.view.View;

public interface OnRadioButtonClickListener {
    void onClick(View radioButton);
}
