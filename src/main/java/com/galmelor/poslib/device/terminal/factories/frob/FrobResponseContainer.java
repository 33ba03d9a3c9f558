/*
 * Parses one text response from the terminal, whose fields are separated by the FS character, into
 * a token, a message type and the remaining positional fields. Accessors first check the message
 * type and throw IllegalStateException for the wrong one, except getTerminalId, which returns
 * null. They then read a fixed index of the remaining fields and fall back to an empty string or a
 * default when that field is missing or empty. The token lets callers match a response to the
 * command that carried it via checkToken.
 */
package com.galmelor.poslib.device.terminal.factories.frob;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galmelor.poslib.R;
import com.galmelor.poslib.smartcard.parser.iso7816emv.Utils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;

public class FrobResponseContainer {
    public final String token;
    public final FrobResponseType responseType;
    /**
     * Fields after the type, so index 0 here is the third field of the message.
     */
    public final List restResponse;

    public FrobResponseContainer(String response) throws IllegalArgumentException {
        restResponse = new ArrayList();
        try {
            // String.split drops trailing empty fields, which is why the accessors check the list
            // size before reading an index.
            String[] values = response.split(String.valueOf('\u001C'));
            token = values[0];
            // An unknown type code or fewer than two fields throws here, and the error is rethrown
            // as IllegalArgumentException, so construction either fully succeeds or fails.
            responseType = FrobResponseType.valueOf(values[1]);
            restResponse.addAll(Arrays.asList(values).subList(2, values.length));
        } catch (Exception e) {
            Log.e(FrobResponseContainer.class.getName(), e.toString(), e);
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Maps terminal progress codes to localized messages, with several codes sharing one message;
     * any unmapped code returns the text the terminal sent.
     */
    public final String resolveStatusText(Context context, int status, String statusText) {
        switch (status) {
            case 20:
                return context.getString(R.string.payment_terminal_waiting_card);
            case 30:
                return context.getString(R.string.payment_terminal_card_insert);
            case 40:
            case 50:
            case 110:
                return context.getString(R.string.payment_terminal_authorizing);
            case 60:
            case 70:
                return context.getString(R.string.payment_terminal_amount_confirmation);
            case 65:
                return context.getString(R.string.payment_terminal_cashback_entry);
            case 80:
                return context.getString(R.string.payment_terminal_commercial_code_entry);
            case 90:
                return context.getString(R.string.payment_terminal_pin_entry_first_attempt);
            case 100:
            case 101:
            case 102:
                return context.getString(R.string.payment_terminal_processing);
            case 150:
                return context.getString(R.string.payment_terminal_cancelled);
            case 180:
                return context.getString(R.string.paymax_canceled);
            case 140:
            case 155:
            case 190:
                return context.getString(R.string.payment_terminal_printing_customer_copy);
            case 120:
            case 130:
                return context.getString(R.string.eservice_sign);
            default:
                return statusText;
        }
    }

    /**
     * Compares the tokens as integers after hex decoding, so the check does not depend on the
     * exact string form; if decoding or conversion throws for either token, it falls back to exact
     * string equality.
     */
    public boolean checkToken(String otherToken){
        try {
            int iThis = Utils.byteArrayToInt(Hex.decode(token));
            int iOther = Utils.byteArrayToInt(Hex.decode(otherToken));
            Log.d(FrobResponseContainer.class.getName(), "Token: "+ iThis + ", OtherToken: "+ iOther);
            return iThis == iOther;
        }catch (Exception e){
            Log.e(FrobResponseContainer.class.getName(), e.toString(), e);
        }
        return Objects.equals(token, otherToken);
    }

    public FrobResponseType getResponseType() {
        return responseType;
    }

    public String getTerminalId() {
        // Returns null rather than throwing for other types, unlike the S2 accessors.
        if (responseType != FrobResponseType.T2) {
            return null;
        }
        if (restResponse.size() > 3 && !((String) restResponse.get(3)).isEmpty()) {
            return (String) restResponse.get(3);
        }
        return "";
    }

    public String getCardToken() {
        if (responseType != FrobResponseType.S2) {
            throw new IllegalStateException("Not S2");
        }
        // The card token is at index 1, after the result code at index 0; merchant name, POS id,
        // transaction identifier and amount follow at indexes 2 to 5.
        if (restResponse.size() > 1 && !((String) restResponse.get(1)).isEmpty()) {
            return (String) restResponse.get(1);
        }
        return "";
    }

    public String getInfo(Context context) {
        if (responseType != FrobResponseType.I1 || restResponse.isEmpty()) {
            throw new IllegalStateException("Not I1");
        }
        // The status must be numeric; a non-numeric first field throws NumberFormatException.
        int status = Integer.parseInt((String) restResponse.get(0));
        if (restResponse.size() > 1) {
            return resolveStatusText(context, status, (String) restResponse.get(1));
        }
        return resolveStatusText(context, status, "");
    }

    public String getMerchantName() {
        if (responseType != FrobResponseType.S2) {
            throw new IllegalStateException("Not S2");
        }
        if (restResponse.size() > 2 && !((String) restResponse.get(2)).isEmpty()) {
            return (String) restResponse.get(2);
        }
        return "";
    }

    public double getPaymentAmount(double defaultAmount) {
        if (responseType != FrobResponseType.S2) {
            throw new IllegalStateException("Not S2");
        }
        if (restResponse.size() > 5 && !((String) restResponse.get(5)).isEmpty()) {
            // The field holds minor units, so 1234 becomes 12.34; an absent or empty field returns
            // defaultAmount instead.
            return PBLUtils.round(Integer.parseInt((String) restResponse.get(5)) / 100.0);
        }
        return defaultAmount;
    }

    public String getPosId() {
        if (responseType != FrobResponseType.S2) {
            throw new IllegalStateException("Not S2");
        }
        if (restResponse.size() > 3 && !((String) restResponse.get(3)).isEmpty()) {
            return (String) restResponse.get(3);
        }
        return "";
    }

    public List<FrobPrintLine> getPrintingLine() {
        if (responseType != FrobResponseType.D6 || restResponse.isEmpty()) {
            throw new IllegalStateException("Not D6");
        }
        String response = (String) restResponse.get(0);
        List<FrobPrintLine> result = new ArrayList();
        // Group 1 is the control code up to the opening quote of a line, and group 2 is the text
        // up to the closing quote. Because dot does not match line breaks, each printed line is
        // matched separately; for LH"Total", group 1 is LH" and group 2 is Total.
        Matcher matcher = Pattern.compile("(L.*\")(.*)\"").matcher(response);
        while (matcher.find()) {
            String group = matcher.group(1);
            // Lines whose code contains LG are skipped entirely, and lines whose code contains LU
            // are kept with their text replaced by ****.
            if (group != null && !group.contains("LG")) {
                if (group.contains("LU")) {
                    result.add(new FrobPrintLine(group, "****"));
                } else {
                    result.add(new FrobPrintLine(group, matcher.group(2)));
                }
            }
        }
        return result;
    }

    public String getToken() {
        return token;
    }

    @NonNull
    @Override
    public String toString() {
        return "FrobResponseContainer{" +
                "responseType=" + responseType +
                ", token='" + token + '\'' +
                ", restResponse=" + restResponse +
                '}';
    }

    public String getTransactionIdentifier() {
        if (responseType != FrobResponseType.S2) {
            throw new IllegalStateException("Not S2");
        }
        if (restResponse.size() > 4 && !((String) restResponse.get(4)).isEmpty()) {
            return (String) restResponse.get(4);
        }
        return "";
    }

    public boolean isPaymentSuccess() {
        if (responseType != FrobResponseType.S2) {
            throw new IllegalStateException("Not S2");
        }
        // Success means the first field is exactly "0"; an empty field list counts as failure.
        return !restResponse.isEmpty() && ((String) restResponse.get(0)).equals("0");
    }
}
