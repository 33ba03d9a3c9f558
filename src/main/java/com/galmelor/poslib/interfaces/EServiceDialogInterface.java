package com.galmelor.poslib.interfaces;

import java.util.List;

/**
 * Shows the dialogs a payment terminal asks for.
 */
public interface EServiceDialogInterface {
    void clearDialog();

    void hideDialog();

    boolean isEmenu(OnTerminalInfo listener);

    void showDialog(String title, String content, OnEServiceQuestionListener listener);

    void showDialogInput(int min, int max, String title, String content, OnEServiceValueListener listener);

    void showDialogAmount(int min, int max, String title, String content, OnEServiceValueListener listener);

    void showDialogRate(int min, int max, String title, String content, OnEServiceValueListener listener);

    void showDialogDCC(List<String> list, OnEServiceDCCListener listener);
}
