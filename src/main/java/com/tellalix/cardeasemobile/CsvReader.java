/*
 * Reads delimited records, by default comma-separated with double quotes, from a character stream.
 * readNext takes one physical line through readLine, which skips linesToSkip lines once on the
 * first call and clears moreLines at end of input. It hands the line to parseLine, which splits
 * fields and pulls further lines while a quoted field is open. readNext returns null once the
 * stream is exhausted.
 */
package com.tellalix.cardeasemobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

class CsvReader {
    public char delimiter;
    public char quoteChar;
    public int linesToSkip;
    public BufferedReader reader;
    public boolean moreLines;
    public boolean headerSkipped;

    public CsvReader(Reader source) {
        this(source, ',', '"', 0);
    }

    public String[] readNext() throws IOException {
        String line = this.readLine();
        // moreLines is read before parseLine runs, so a record whose quoted field runs to the end
        // of input is still returned.
        return this.moreLines ? this.parseLine(line) : null;
    }

    public final String[] parseLine(String line) throws IOException {
        if (line == null) {
            return null;
        } else {
            List fields = new ArrayList();
            StringBuffer field = new StringBuffer();
            int inQuotes = 0;

            // Example: a,"b,c",d gives the fields a, b,c and d. An empty line gives one empty
            // field; if input ends inside quotes, the loop stops and the partial field is kept.
            do {
                if (inQuotes != 0) {
                    // a quoted field continues on the next line
                    field.append("\n");
                    line = this.readLine();
                    if (line == null) {
                        break;
                    }
                }

                for (int i = 0; i < line.length(); ++i) {
                    char ch = line.charAt(i);
                    if (ch == this.quoteChar) {
                        // Inside quotes a doubled quote adds one literal quote and skips the
                        // second.
                        if (inQuotes != 0 && line.length() > i + 1 && line.charAt(i + 1) == this.quoteChar) {
                            field.append(line.charAt(i + 1));
                            ++i;
                        } else {
                            inQuotes ^= 1;
                            // A quote at index 3 or later with non-delimiter characters on both
                            // sides is also kept in the field, though it still toggles quoting.
                            if (i > 2 && line.charAt(i - 1) != this.delimiter && line.length() > i + 1 && line.charAt(i + 1) != this.delimiter) {
                                field.append(ch);
                            }
                        }
                    } else if (ch == this.delimiter && inQuotes == 0) {
                        fields.add(field.toString());
                        field = new StringBuffer();
                    } else {
                        field.append(ch);
                    }
                }
            } while (inQuotes != 0);

            fields.add(field.toString());
            return (String[]) fields.toArray(new String[0]);
        }
    }

    public final String readLine() throws IOException {
        if (!this.headerSkipped) {
            for (int i = 0; i < this.linesToSkip; ++i) {
                this.reader.readLine();
            }

            this.headerSkipped = true;
        }

        String line = this.reader.readLine();
        if (line == null) {
            this.moreLines = false;
        }

        // Once moreLines is false it is never set again, so every later call returns null.
        return this.moreLines ? line : null;
    }

    public CsvReader(Reader source, char delimiter, char quoteChar, int linesToSkip) {
        this.moreLines = true;
        this.reader = new BufferedReader(source);
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.linesToSkip = linesToSkip;
    }
}
