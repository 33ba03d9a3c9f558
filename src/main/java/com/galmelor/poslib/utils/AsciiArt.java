package com.galmelor.poslib.utils;

import java.util.Arrays;

/**
 * Large digits drawn with '#' for text printers that have no big font (the short order number
 * on kitchen slips). Each glyph is five dots wide and five rows high; characters without a glyph
 * are left blank.
 */
public class AsciiArt {

    static final String[][] DIGITS = {
            {"#####", "#   #", "#   #", "#   #", "#####"},
            {"  #  ", " ##  ", "  #  ", "  #  ", " ### "},
            {"#####", "    #", "#####", "#    ", "#####"},
            {"#####", "    #", " ####", "    #", "#####"},
            {"#   #", "#   #", "#####", "    #", "    #"},
            {"#####", "#    ", "#####", "    #", "#####"},
            {"#####", "#    ", "#####", "#   #", "#####"},
            {"#####", "    #", "   # ", "  #  ", "  #  "},
            {"#####", "#   #", "#####", "#   #", "#####"},
            {"#####", "#   #", "#####", "    #", "#####"},
    };

    static final int HEIGHT = 5;

    /**
     * The text as five rows of big digits, one space between glyphs, centred on a line of the
     * given width (cut at the width when the text is wider).
     */
    public static char[][] getAsciiArt(String text, int width) {
        StringBuilder[] rows = new StringBuilder[HEIGHT];
        for (int r = 0; r < HEIGHT; r++) {
            rows[r] = new StringBuilder();
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (int r = 0; r < HEIGHT; r++) {
                if (i > 0) {
                    rows[r].append(' ');
                }
                rows[r].append(c >= '0' && c <= '9' ? DIGITS[c - '0'][r] : "     ");
            }
        }
        char[][] art = new char[HEIGHT][];
        for (int r = 0; r < HEIGHT; r++) {
            int padding = Math.max(0, (width - rows[r].length()) / 2);
            char[] line = new char[Math.min(width, padding + rows[r].length())];
            Arrays.fill(line, ' ');
            for (int x = 0; x < rows[r].length() && padding + x < line.length; x++) {
                line[padding + x] = rows[r].charAt(x);
            }
            art[r] = line;
        }
        return art;
    }
}
