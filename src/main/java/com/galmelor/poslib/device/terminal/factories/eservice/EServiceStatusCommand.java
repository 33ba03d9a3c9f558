/*
 * Builds the eService status request and reads the terminal's status answer, either as yes/no
 * checks on one code or as a PaymentTerminalInfo holding a localized status text. Each check reads
 * one response element as a hexadecimal integer and compares it with a single code. Most checks
 * read the third element, while isBusy and isFailure read the second. In the checks, parse errors
 * are logged and give false, except in isFailure, where they give true. The context passed in
 * supplies the strings for parse, so parse and both parseResult methods depend on it.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class EServiceStatusCommand extends EServiceAbstractCommand{
    /**
     * Used only by parse to look up string resources.
     */
    public Context context;
    public EServiceStatusCommand(POSlibApp context) {
        super();
        this.context = context;
    }

    /**
     * True when the third element is hex 0x0D, written as "0D" or "d". A non-hex value is logged
     * and gives false.
     */
    public boolean isAuthorizing(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 13) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }
    /**
     * Unlike isBusyCode, this checks the second element, the one isFailure treats as the result
     * code; "08" gives true.
     */
    public boolean isBusy(List<String> field) {
        try {
            if (field != null && field.size() > 1) {
                if (Integer.valueOf(field.get(1), 16) == 8) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }
    /**
     * Status 0x06, which parse also labels as processing.
     */
    public boolean isPaymentProcessing(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 6) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    /**
     * Status 0x0C. isUnknownStatusEleven checks 0x0B, and parse shows both as unknown.
     */
    public boolean isUnknownStatus(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 12) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    @Override
    public String getFunctionIdentifier() {
        // Identifier "20" marks the status request.
        return "20";
    }

    public boolean isUnknownStatusEleven(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 11) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    @Override
    public String initMessage() {
        // The request is only the character '1' (byte 49), with no separator byte after it, unlike
        // the other commands.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        //Function index = 1
        out.write(49);

        return out.toString();
    }

    /**
     * Status 0x0E, which parse shows as waiting for DCC acceptance.
     */
    public boolean isWaitingDccAcceptance(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 14) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    /**
     * True for any status code other than 0 and 1, so "0A" gives true. An empty third element
     * gives false without being parsed.
     */
    public boolean isProcessing(List<String> field) {
        try {
            if (field != null && field.size() > 2 && !field.get(2).isEmpty()) {
                return Integer.valueOf(field.get(2), 16) != 1 && Integer.valueOf(field.get(2), 16) != 0;
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    /**
     * No answer, or a nonzero result code in the second field; ends the batch reading of a
     * settlement.
     */
    public boolean isFailure(List field) {
        // An answer with fewer than two elements counts as failure. "00" in the second element is
        // success, while "01" or a non-hex value (through the catch) is failure.
        try {
            return field == null || field.size() < 2 || Integer.valueOf((String) field.get(1), 16) != 0;
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return true;
    }

    /**
     * Status 0, which parse reports as idle.
     */
    public boolean isReady(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    /**
     * Status 0x0A, which parse shows as printing the customer copy.
     */
    public boolean isPrintingCustomerCopy(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 10) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    /**
     * Status 0x05 in the third element, as opposed to the 0x08 in the second element that isBusy
     * checks.
     */
    public boolean isBusyCode(List<String> field) {
        try {
            if (field != null && field.size() > 2) {
                if (Integer.valueOf(field.get(2), 16) == 5) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return false;
    }

    /**
     * Maps a status code to a localized text, and several codes share one text: 0x00, 0x0F, 0x11
     * and 0x12 all give idle. Any code not listed, including a negative one, falls through to
     * unknown.
     */
    public String parse(int field) {
        switch (field) {
            case 0x00:
                return context.getString(R.string.payment_terminal_idle);
            case 0x01:
                return context.getString(R.string.payment_terminal_card_insert);
            case 0x02:
                return context.getString(R.string.payment_terminal_pin_entry_first_attempt);
            case 0x03:
                return context.getString(R.string.payment_terminal_pin_entry_first_attempt);
            case 0x04:
                return context.getString(R.string.payment_terminal_busy);
            case 0x05:
                return context.getString(R.string.payment_terminal_busy);
            case 0x06:
                return context.getString(R.string.payment_terminal_processing);
            case 0x07:
                return context.getString(R.string.payment_terminal_card_removal);
            case 0x08:
                return context.getString(R.string.payment_terminal_busy);
            case 0x09:
                return context.getString(R.string.payment_terminal_processing);
            case 0x0A:
                return context.getString(R.string.payment_terminal_printing_customer_copy);
            case 0x0B:
                return context.getString(R.string.payment_terminal_unknown);
            case 0x0C:
                return context.getString(R.string.payment_terminal_unknown);
            case 0x0D:
                return context.getString(R.string.payment_terminal_authorizing);
            case 0x0E:
                return context.getString(R.string.payment_terminal_waiting_dcc_acceptance);
            case 0x0F:
                return context.getString(R.string.payment_terminal_idle);
            case 0x10:
                return context.getString(R.string.payment_terminal_authorizing);
            case 0x11:
                return context.getString(R.string.payment_terminal_idle);
            case 0x12:
                return context.getString(R.string.payment_terminal_idle);
            case 0x13:
                return context.getString(R.string.payment_terminal_unknown);
            case 0x14:
                return context.getString(R.string.payment_terminal_unknown);
            // 0xFF gets the same text as the default branch.
            case 0xFF:
                return context.getString(R.string.payment_terminal_unknown);
            default:
                return context.getString(R.string.payment_terminal_unknown);
        }
    }

    @Override
    public PaymentTerminalInfo parseResult(byte[] result) {
        // The raw reply is split by the inherited parseFields, and the status code is the third
        // element.
        List<String> field = parseFields(result);
        if (field != null && field.size() > 2) {
            PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.eService);
            // There is no try here, so a non-hex third element makes Integer.valueOf throw
            // NumberFormatException to the caller, unlike the list overload below.
            paymentTerminalInfo.setTransactionStatus(parse(Integer.valueOf(field.get(2), 16)));

            return paymentTerminalInfo;
        }
        return null;
    }

    public PaymentTerminalInfo parseResult(List<String> results) {
        try {
            // An empty third element is rejected before parsing, so an empty status returns null
            // without reaching the catch.
            if (results != null && results.size() > 2 && !results.get(2).isEmpty()) {
                PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.eService);
                paymentTerminalInfo.setTransactionStatus(parse(Integer.valueOf(results.get(2), 16)));

                return paymentTerminalInfo;
            }
        } catch (Exception e) {
            Log.w(EServiceStatusCommand.class.getName(), e.toString(), e);
        }
        return null;
    }
}
