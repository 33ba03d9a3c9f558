/*
 * Stand-in for the printer class of the mirivo printer SDK (com.mirivo.api.printer), which is not in the
 * tree: a receipt printer driven over a pair of streams. Only the members the card-ease SDK's
 * BluetoothPrinterConnection calls; text goes out as bytes in the printer's default code page.
 */
package com.mirivo.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Printer {

    private final InputStream in;
    private final OutputStream out;

    public Printer(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void printText(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Feeds the paper by the given number of dot lines (ESC J n, at most 255 per command). */
    public void feedPaper(int lines) throws IOException {
        for (int left = lines; left > 0; left -= 255) {
            out.write(new byte[]{0x1B, 'J', (byte) Math.min(left, 255)});
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    /** Lets go of the streams; the connection that opened them closes them. */
    public void release() {
        try {
            out.flush();
        } catch (IOException ignored) {
            // the link is already gone
        }
    }
}
