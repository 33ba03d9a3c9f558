/*
 * Holds one receipt line of terminal print output with a style derived from its control code, as
 * built by FrobResponseContainer.getPrintingLine.
 */
package com.galmelor.poslib.device.terminal.factories.frob;

public class FrobPrintLine {
    public final FrobPrintLineType type;
    public final String line;

    public FrobPrintLine(String type, String line) {
        this.type = FrobPrintLineType.getType(type);
        this.line = line;
    }

    public String getLine() {
        return line;
    }

    public FrobPrintLineType getType() {
        return type;
    }

    public enum FrobPrintLineType {
        Normal, Bold, Big;

        /**
         * H is tested before W, so a code such as LHW yields Bold; a code with neither yields
         * Normal.
         */
        public static FrobPrintLineType getType(String type) {
            if (type.contains("H")) {
                return Bold;
            } else if (type.contains("W")) {
                return Big;
            } else {
                return Normal;
            }
        }

        public static FrobPrintLineType[] getAllTypes() {
            return new FrobPrintLineType[]{Normal, Bold, Big};
        }
    }
}
