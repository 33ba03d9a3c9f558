/*
 * Formats one superform line as a tab-separated formline instruction: the s1 field holds the
 * content, fn holds the shared function number and fl holds the line code. The line code picks the
 * layout. Code 183 fits text and suffix into 30 columns. Code 711 joins them into at most 38
 * characters and right-aligns the suffix on POSNET_P. Any other code writes text and suffix as two
 * newline-separated parts truncated to per-code widths. Every constructor except the no-argument
 * one builds the message at once, so fields must be set before initMessage.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

public class PosnetSuperFormLine extends PosnetAbstractCommand {
    public static final int FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT = 183;
    public static final int FORM_LINE_CODE_NONFISCAL_PRINT = 711;
    public static final int FORM_LINE_CODE_PRINT_LEFT_TAXED_AMOUNTS = 709;
    public static final int FORM_LINE_CODE_PRINT_LEFT_TAXED_AMOUNTS_AND_NAME = 707;
    public static final int FORM_LINE_CODE_PRINT_ALL_TO_SUBTOTAL = 664;
    /**
     * Copies the superform start's function number, so the lines and the form start carry the same
     * fn value.
     */
    public static int functionNumber = PosnetSuperFormStart.FUNCTION_NUMBER;
    public int lineCode;
    public String text;
    /**
     * These widths apply only to the generic layout; initMessage overrides them for codes 664, 707
     * and 709.
     */
    public int textWidth = 29;
    public int suffixWidth = 10;
    public String suffix;
    public boolean withSh1 = false;

    public PosnetSuperFormLine(Printer printer, int lineCode, String text, OrderPrintType type) {
        super(printer, type);
        this.lineCode = lineCode;
        this.text = text;
        this.suffix = "";
        this.message = initMessage();
    }

    public PosnetSuperFormLine(Printer printer, int lineCode, String text, OrderPrintType type, boolean withSh1) {
        super(printer, type);
        this.lineCode = lineCode;
        this.text = text;
        this.suffix = "";
        this.withSh1 = withSh1;
        this.message = initMessage();
    }

    public PosnetSuperFormLine(Printer printer, int lineCode, String text, String suffix, OrderPrintType type) {
        super(printer, type);
        this.lineCode = lineCode;
        this.text = text;
        this.suffix = suffix;
        this.message = initMessage();
    }

    /**
     * In old format the string goes into text. In new format it goes into suffix with empty text,
     * so on POSNET_P the 711 layout right-aligns it to 38 columns.
     */
    public PosnetSuperFormLine(Printer printer, OrderPrintType type, String line, boolean oldFormat) {
        super(printer, type);
        if (oldFormat) {
            lineCode = FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT;
            text = line;
            suffix = "";
        } else {
            lineCode = FORM_LINE_CODE_NONFISCAL_PRINT;
            text = "";
            suffix = line;
        }

        this.message = initMessage();
    }

    public PosnetSuperFormLine() {
    }

    @Override
    public String initMessage() {

        if (lineCode == FORM_LINE_CODE_PRINT_ALL_TO_SUBTOTAL) {
            textWidth = 16;
            suffixWidth = 23;
        } else if (lineCode == FORM_LINE_CODE_PRINT_LEFT_TAXED_AMOUNTS_AND_NAME) {
            textWidth = 34;
            // Reads the current field value, so the first call gives 10 - 5 = 5, and each further
            // initMessage call on the same object shrinks it again.
            suffixWidth = suffixWidth - 5;
        } else if (lineCode == FORM_LINE_CODE_PRINT_LEFT_TAXED_AMOUNTS) {
            textWidth = 10;
            suffixWidth = 29;
        } else if (lineCode == FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT) { //old format print, max 30 characters
            StringBuilder messageBuilder = new StringBuilder();


            messageBuilder.append("formline").append("\t");
            // Text and suffix are merged here into a single 30-column string, with no separate
            // suffix field.
            messageBuilder.append("s1").append(generateLineText(30));
            messageBuilder.append("\n");
            messageBuilder.append("\t");

            messageBuilder.append("fn").append(functionNumber).append("\t"); //fn
            messageBuilder.append("fl").append(lineCode);
            // sh1 is appended only in the 183 and 711 layouts; the generic layout ignores withSh1.
            if (withSh1) {
                messageBuilder.append("\t");
                messageBuilder.append("sh1");
            }
            messageBuilder.append("\t");
            return messageBuilder.toString();
        } else if (lineCode == FORM_LINE_CODE_NONFISCAL_PRINT) { //new format print, max 38 characters
            StringBuilder messageBuilder = new StringBuilder();
            String formattedLine;

            if (TextUtils.isEmpty(suffix)) {
                formattedLine = text;
            } else {
                formattedLine = text + " " + suffix;
            }
            // A line over 38 characters keeps its first 36 characters plus "..", exactly 38; for
            // example, a 45-character line loses its last 9 characters.
            if (formattedLine.length() > 38) {
                formattedLine = formattedLine.substring(0, 36) + "..";
            } else if (printer.getProtocol() == Printer.Protocol.POSNET_P && !TextUtils.isEmpty(suffix)) {
                // For example, text "Total" and suffix "12.50" join to 11 characters, and
                // padding(11) returns 28 spaces, giving 5 + 28 + 5 = 38 with the suffix flush
                // right.
                formattedLine = text + padding(formattedLine.length()) + suffix;
            }

            messageBuilder.append("formline").append("\t");
            messageBuilder.append("s1");
            messageBuilder.append(formattedLine);
            messageBuilder.append("\n");
            messageBuilder.append("\t");

            messageBuilder.append("fn").append(functionNumber).append("\t"); //fn
            messageBuilder.append("fl").append(lineCode);
            if (withSh1) {
                messageBuilder.append("\t");
                messageBuilder.append("sh1");
            }
            messageBuilder.append("\t");
            return messageBuilder.toString();
        }

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("formline").append("\t");
        messageBuilder.append("s1");

        if (text.length() > textWidth) {
            // Keeps textWidth - 2 characters plus "..", for example 27 + 2 = 29 under the default
            // width; the suffix below follows the same rule with suffixWidth.
            text = text.substring(0, textWidth - 2) + "..";
        }
        messageBuilder.append(text).append("\n");
        if (suffix.length() > suffixWidth) {
            suffix = suffix.substring(0, suffixWidth - 2) + "..";
        } else if (lineCode == FORM_LINE_CODE_PRINT_ALL_TO_SUBTOTAL) {
            if (suffixWidth - suffix.length() > 0) {
                StringBuilder suffixStringBuilder = new StringBuilder();
                for (int i = 0; i < suffixWidth - suffix.length(); i++) {
                    suffixStringBuilder.append(" ");
                }
                suffixStringBuilder.append(suffix);
                suffix = suffixStringBuilder.toString();
            }

        }

        messageBuilder.append(suffix);
        messageBuilder.append("\t");
        messageBuilder.append("fn").append(functionNumber).append("\t"); //fn
        messageBuilder.append("fl").append(lineCode).append("\t"); //fl
        return messageBuilder.toString();
    }

    /**
     * When text and suffix together reach maxChars, a space is appended to the text field itself
     * before addSpacesBetweenStrings joins them at that width. Because the field changes, a repeat
     * call adds another space.
     */
    private String generateLineText(int maxChars) {
        if (text.length() + suffix.length() >= maxChars) {
            text = text + " ";
        }

        return PBLStringUtils.addSpacesBetweenStrings(maxChars, text, suffix);
    }

    /**
     * Returns 39 - currentLength spaces, which makes up for the single joining space dropped when
     * text and suffix are re-joined. At 38 or more it returns one space.
     */
    private String padding(int currentLength)
    {
        String ret = " ", spaces = " ";
        int maxLineLength = 38;
        if ((maxLineLength - currentLength) > 0){
            for (int i = 0; i < (maxLineLength - currentLength); i++)
            {
                spaces += " ";
            }
            ret = spaces;
        }
        return ret;
    }
}
