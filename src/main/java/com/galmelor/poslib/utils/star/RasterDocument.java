package com.galmelor.poslib.utils.star;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The commands that open and close a raster document on a Star printer: print speed, top margin,
 * what the printer does at the end of the page and of the document, page length and side margins.
 */
public class RasterDocument {

    public enum RasSpeed {
        Full("0"), Medium("1"), Low("2");

        final String code;

        RasSpeed(String code) {
            this.code = code;
        }
    }

    public enum RasPageEndMode {
        Default("0"), None("1"), FeedToCutter("2"), FeedToTearbar("3"), FullCut("8"), FeedAndFullCut("9"),
        PartialCut("12"), FeedAndPartialCut("13"), Eject("36"), FeedAndEject("37");

        final String code;

        RasPageEndMode(String code) {
            this.code = code;
        }
    }

    public enum RasTopMargin {
        Default("0"), Small("1"), Standard("2");

        final String code;

        RasTopMargin(String code) {
            this.code = code;
        }
    }

    public final RasSpeed speed;

    public final RasPageEndMode pageEndMode;

    public final RasPageEndMode documentEndMode;

    public final RasTopMargin topMargin;

    public final int pageLength;

    public final int leftMargin;

    public final int rightMargin;

    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode,
                          RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
        this.speed = speed;
        this.pageEndMode = pageEndMode;
        this.documentEndMode = documentEndMode;
        this.topMargin = topMargin;
        this.pageLength = pageLength;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    /**
     * ESC * r A enters raster mode; each ESC * r x n NUL then sets one parameter.
     */
    public byte[] BeginDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "A", null);
        write(out, "Q", speed.code);
        write(out, "T", topMargin.code);
        write(out, "E", pageEndMode.code);
        write(out, "F", documentEndMode.code);
        write(out, "P", String.valueOf(pageLength));
        write(out, "ml", String.valueOf(leftMargin));
        write(out, "mr", String.valueOf(rightMargin));
        return out.toByteArray();
    }

    /**
     * ESC * r B leaves raster mode, ending the document with its end mode.
     */
    public byte[] EndDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "B", null);
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, String command, String value) {
        out.write(0x1b);
        out.write('*');
        out.write('r');
        byte[] name = command.getBytes(StandardCharsets.US_ASCII);
        out.write(name, 0, name.length);
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
            out.write(bytes, 0, bytes.length);
            out.write(0);
        }
    }
}
