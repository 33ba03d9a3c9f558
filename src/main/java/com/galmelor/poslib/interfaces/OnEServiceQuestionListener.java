package com.galmelor.poslib.interfaces;

/**
 * Answer to a yes/no question of the terminal.
 */
public interface OnEServiceQuestionListener {
    void onYes();

    void onNo();

    void onCancel();
}
