/*
 * Base for eService commands that carry an amount. It supplies a success check that reads the
 * response's second element as a hex result code, and a default function identifier that
 * subclasses such as EServiceSingleBatchReadCommand replace.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import java.util.List;

public abstract class EServiceTransactionCommand extends EServiceAbstractCommand{
    public double amount;

    public EServiceTransactionCommand(double amount) {
        super();
        this.amount = amount;
    }

    @Override
    public boolean isSuccess(List field) {
        try {
            if (field != null && field.size() > 1) {
                // "00" or "0" means success; a null, too short or non-hex answer gives false.
                if (Integer.valueOf((String) field.get(1), 16) == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(EServiceTransactionCommand.class.getName(), e.toString());
        }
        return false;
    }

    @Override
    public String getFunctionIdentifier() {
        return "21";
    }
}
