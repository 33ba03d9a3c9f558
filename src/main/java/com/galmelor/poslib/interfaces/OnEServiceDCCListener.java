package com.galmelor.poslib.interfaces;

/**
 * Answer to the terminal's currency conversion question.
 */
public interface OnEServiceDCCListener {
    void onDCCSelect(int position);

    void onCancel();
}
