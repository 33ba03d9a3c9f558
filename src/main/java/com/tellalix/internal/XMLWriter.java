package com.tellalix.internal;

import com.tellalix.XMLEncoding;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A forward-only XML writer: elements, attributes and text are written in document order,
 * escaped, to the given writer.
 */
public class XMLWriter {
    private final Writer out;
    private final XMLEncoding encoding;
    private final Deque<String> open = new ArrayDeque<>();
    private boolean startTagOpen;

    public XMLWriter(Writer out, XMLEncoding encoding) {
        this.out = out;
        this.encoding = encoding;
    }

    /** UTF-8. */
    public XMLWriter(Writer out) {
        this(out, XMLEncoding.UTF_8);
    }

    public void writeStartDocument() throws IOException {
        writeStartDocument(false);
    }

    public void writeStartDocument(boolean standalone) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"" + (standalone ? " standalone=\"yes\"" : "") + "?>");
    }

    public void writeStartElement(String name) throws IOException {
        closeStartTag();
        out.write("<" + name);
        open.push(name);
        startTagOpen = true;
    }

    public void writeAttributeString(String name, String value) throws IOException {
        if (!startTagOpen) {
            throw new IOException("attribute " + name + " outside a start tag");
        }
        out.write(" " + name + "=\"" + escape(value) + "\"");
    }

    public void writeString(String text) throws IOException {
        closeStartTag();
        out.write(escape(text));
    }

    public void writeElementString(String name, String value) throws IOException {
        writeStartElement(name);
        writeString(value);
        writeEndElement();
    }

    public void writeEndElement() throws IOException {
        String name = open.pop();
        if (startTagOpen) {
            out.write("/>");
            startTagOpen = false;
        } else {
            out.write("</" + name + ">");
        }
    }

    public void writeEndDocument() throws IOException {
        while (!open.isEmpty()) {
            writeEndElement();
        }
    }

    public void close() throws IOException {
        out.close();
    }

    private void closeStartTag() throws IOException {
        if (startTagOpen) {
            out.write(">");
            startTagOpen = false;
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
