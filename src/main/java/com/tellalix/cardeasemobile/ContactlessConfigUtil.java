/*
 * Turns a line-based contactless configuration text into TLV data, either as hex strings or as a
 * tree of TlvNode objects. buildConfigHex and buildConfigBytes go through buildTlvString, which
 * emits flat templates whose lengths come from encodeLength, and append a version tag from
 * buildVersionTag. buildTransactionConfigs instead parses the text into nested nodes with
 * parseConfig and encodes them with TlvEncoder. For refunds, applyDefaultValues puts fixed values
 * into some fields of matching templates. Both paths skip empty lines and lines starting with '#',
 * read lines starting with '-' as template headers, and read other lines as a hex tag followed by
 * a hex value.
 */
package com.tellalix.cardeasemobile;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

abstract class ContactlessConfigUtil {
    /**
     * Reads one to four bytes as a big-endian int after left-padding with zeros: {0x12, 0x34}
     * becomes 0x00001234, which is 4660. Four bytes with the top bit set give a negative int;
     * null, empty or longer arrays give 0.
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes != null && bytes.length > 0 && bytes.length <= 4) {
            ByteBuffer buffer = ByteBuffer.allocate(4);

            // left-pad with zeros to a full big-endian int
            for (int i = bytes.length; i < 4; ++i) {
                byte padding = 0;
                buffer.put((byte) padding);
            }

            buffer.put(bytes);
            ((Buffer) buffer).position(0);
            int value = buffer.getInt();
            return value;
        } else {
            return 0;
        }
    }

    /**
     * Builds a new node with the template's tag. Each value child with one of three listed tags is
     * replaced by a fresh node holding a fixed value, and every other child, nested templates
     * included, is added as the same object. The template is not changed, and the outer loop runs
     * once.
     */
    public static TlvNode applyDefaultValues(TlvNode template) {
        TlvNode result = new TlvNode(template.tag);
        Iterator<TlvNode> iterator = template.children.iterator();

        while (true) {
            while (iterator.hasNext()) {
                TlvNode child = (TlvNode) iterator.next();
                if (child.value != null) {
                    int tag = child.tag;
                    byte[] defaultValue;
                    if (tag == 14647587) {
                        defaultValue = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                        TlvNode replacement = new TlvNode(tag, defaultValue);
                        child = replacement;
                    } else if (tag == 14647585) {
                        defaultValue = new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
                        child = new TlvNode(tag, defaultValue);
                    } else if (tag == 14647575) {
                        defaultValue = new byte[]{(byte) 0};
                        child = new TlvNode(tag, defaultValue);
                    }
                }

                result.addChild(child);
            }

            return result;
        }
    }

    /**
     * stack holds root at index 0 and, at index n, the parent of templates at depth n. current is
     * the template being filled and is attached to its parent only when a later header or the end
     * of input closes it. Trace: '- E1', '9F06 A0000000031010', '-- FF01', 'DF01 00', '- E2' give
     * root the children E1, which holds the 9F06 value and FF01, and E2. Every non-comment line is
     * read for two fields.
     */
    public static ArrayList parseConfig(String config) {
        ArrayList stack = new ArrayList();
        TlvNode root = new TlvNode(0);
        stack.add(root);
        String[] lines = config.split("\\r?\\n");
        int depth = 0;
        TlvNode current = null;
        String[] lineArray;
        int lineCount = (lineArray = lines).length;

        for (int index = 0; index < lineCount; ++index) {
            String line = lineArray[index];
            if (line.length() != 0 && line.charAt(0) != '#') {
                String[] parts = line.trim().split("\\s+");
                String firstField = parts[0];
                String secondField = parts[1];
                TlvNode node;
                if (firstField.startsWith("-")) {
                    // template line: the number of dashes beyond the first gives the nesting depth
                    int lineDepth = parts[0].length() - 1;
                    // Same depth: the previous template is finished and attached to the parent at
                    // stack[depth]; at the first header current is still null, so the new node
                    // only becomes current.
                    if (lineDepth == depth) {
                        if (current != null) {
                            ((TlvNode) stack.get(depth)).addChild(current);
                            node = new TlvNode(bytesToInt(TlvUtils.hexToBytes(parts[parts.length - 1])));
                            current = node;
                        } else {
                            node = new TlvNode(bytesToInt(TlvUtils.hexToBytes(parts[parts.length - 1])));
                            current = node;
                        }
                    } else if (lineDepth == depth + 1) {
                        // One level deeper: current becomes the parent and is pushed without being
                        // attached; it is attached when its level closes.
                        stack.add(current);
                        ++depth;
                        node = new TlvNode(bytesToInt(TlvUtils.hexToBytes(parts[parts.length - 1])));
                        current = node;
                    } else if (depth > lineDepth) {
                        // Shallower: each open level is closed by attaching current to its parent
                        // and making that parent current, until the header's depth is reached.
                        while (depth > lineDepth) {
                            ((TlvNode) stack.get(depth)).addChild(current);
                            current = (TlvNode) stack.get(depth);
                            stack.remove(depth);
                            --depth;
                        }

                        ((TlvNode) stack.get(depth)).addChild(current);
                        node = new TlvNode(bytesToInt(TlvUtils.hexToBytes(parts[parts.length - 1])));
                        current = node;
                    } else {
                        // A header more than one level deeper is only logged; its line is skipped
                        // and later values go into the current template.
                        Log.d("Error: ", "Contactless Config: Invalid file format");
                    }
                } else {
                    if (current == null) {
                        Log.d("Error: ", "Contactless Config: Failed to find template");
                    }

                    // Both fields are hex; the tag goes through bytesToInt, so 9F06 is stored as
                    // 40710.
                    current.addValue(bytesToInt(TlvUtils.hexToBytes(firstField)), TlvUtils.hexToBytes(secondField));
                }
            }
        }

        // At end of input every open level is closed the same way, and the last template is
        // attached to root.
        while (depth > 0) {
            ((TlvNode) stack.get(depth)).addChild(current);
            current = (TlvNode) stack.get(depth);
            stack.remove(depth);
            --depth;
        }

        ((TlvNode) stack.get(depth)).addChild(current);
        return root.children;
    }

    /**
     * The number of dashes is not read here, so every header starts a new top-level template and
     * nesting in the text is flattened. A header with a second field sets the tag for the
     * following template, while a bare '-' only closes the current one. The templateTag passed in
     * is used until the first header that names a tag.
     */
    public static ArrayList buildTlvString(String[] lines, String templateTag, String fieldTag) {
        StringBuilder template = new StringBuilder("");
        ArrayList templates = new ArrayList();
        String[] lineArray;
        int lineCount = (lineArray = lines).length;

        for (int index = 0; index < lineCount; ++index) {
            String line = lineArray[index];
            if (line.length() != 0 && line.charAt(0) != '#') {
                if (line.charAt(0) == '-') {
                    String[] headerParts = line.trim().split("\\s");
                    if (headerParts.length == 1 && template.length() > 0) {
                        // Closing prepends the byte length of the fields, then the tag: fields
                        // 9F0603A00000 (6 bytes) under tag E1 become E1069F0603A00000.
                        template.insert(0, encodeLength(template.toString()));
                        template.insert(0, templateTag);
                        templates.add(template.toString());
                        template.setLength(0);
                    } else {
                        if (template.length() > 0) {
                            template.insert(0, encodeLength(template.toString()));
                            template.insert(0, templateTag);
                            templates.add(template.toString());
                            template.setLength(0);
                        }

                        if (headerParts.length > 1) {
                            templateTag = headerParts[1];
                        }
                    }
                } else {
                    String[] parts = line.split("\\s+");
                    fieldTag = parts[0];
                    // VERSION lines, in any case, are left out here; buildConfigHex appends them
                    // as a version tag.
                    if (!fieldTag.toUpperCase().equals("VERSION")) {
                        StringBuilder value = new StringBuilder();

                        // Value fields are joined without spaces: '9F06 A0 00 00' gives value
                        // A00000 of 3 bytes and appends 9F0603A00000.
                        for (int i = 1; i < parts.length; ++i) {
                            value.append(parts[i]);
                        }

                        template.append(fieldTag);
                        template.append(encodeLength(value.toString()));
                        template.append(value.toString());
                    }
                }
            }
        }

        // The last template is added when it has fields.
        if (template.length() > 0) {
            template.insert(0, encodeLength(template.toString()));
            template.insert(0, templateTag);
            templates.add(template.toString());
        }
        return templates;
    }

    public static byte[] buildConfigBytes(String config, String templateTag) {
        String hex = buildConfigHex(config, templateTag).toString();
        byte[] bytes = TlvUtils.hexToBytes(hex);
        return bytes;
    }

    /**
     * Sale bytes are encoded before refund nodes are chosen. A top-level template goes to the
     * refund list through applyDefaultValues when a child has tag 40710 (0x9F06 from bytesToInt)
     * and a value whose hex starts with A000000004; toHex gives lowercase, hence toUpperCase.
     * Other templates are shared by both lists as the same objects. Neither encoding gets the size
     * trailer.
     */
    public static Hashtable buildTransactionConfigs(String config, String templateTag) {
        Hashtable configs = new Hashtable();
        ArrayList nodes = parseConfig(config);
        byte[] saleConfig = TlvEncoder.encodeAll(nodes, false);
        ArrayList refundNodes = new ArrayList();
        Iterator nodeIterator = nodes.iterator();

        while (nodeIterator.hasNext()) {
            TlvNode node = (TlvNode) nodeIterator.next();
            TlvNode refundNode = node;
            if (node.children != null && node.children.size() > 0) {
                Iterator childIterator = node.children.iterator();

                while (childIterator.hasNext()) {
                    TlvNode child = (TlvNode) childIterator.next();
                    if (child.tag == 40710 && child.value != null && TlvEncoder.toHex(child.value).toUpperCase().startsWith("A000000004")) {
                        refundNode = applyDefaultValues(node);
                    }
                }
            }

            refundNodes.add(refundNode);
        }

        byte[] refundConfig = TlvEncoder.encodeAll(refundNodes, false);
        configs.put(TransactionTypeEnum.SALE, saleConfig);
        configs.put(TransactionTypeEnum.REFUND, refundConfig);
        return configs;
    }

    /**
     * Each dotted part becomes one hex byte after the prefix, whose lengths follow the number of
     * parts: "1.2.10" gives "EA05CA0301020a". A part above 255 gives more than two digits, and a part that is not
     * numeric throws NumberFormatException.
     */
    public static String buildVersionTag(String version) {
        String[] parts = version.split("\\.");
        String result = String.format("EA%02xCA%02x", parts.length + 2, parts.length);

        for (int i = 0; i < parts.length; ++i) {
            String part = parts[i];
            int number = Integer.parseInt(part);
            result = result + String.format("%02x", number);
        }

        return result;
    }

    public static String buildConfigHex(String config, String templateTag) {
        String[] lines = config.split("\\r?\\n");
        String version = "";
        // Templates come first and the version tag, when the text has a version line, is appended
        // last, so the version line can sit anywhere in the text.
        ArrayList templates = buildTlvString(lines, templateTag, "");
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            // Only the first line starting with VERSION, in any case, is used, and its second
            // field is read as the version.
            if (line.toUpperCase().startsWith("VERSION")) {
                String[] parts = line.split("\\s+");
                version = parts[1];
                break;
            }
        }

        Iterator iterator = templates.iterator();

        while (iterator.hasNext()) {
            String template = (String) iterator.next();
            result.append(template);
        }

        if (version.length() > 0) {
            result.append(buildVersionTag(version));
        }
        return result.toString();
    }

    /**
     * Gives the byte count of a hex string, half its characters, as lowercase hex: one byte below
     * 128, 81 plus one byte below 256, otherwise 82 plus two bytes. 100 bytes give 64, 200 give
     * 81c8, 300 give 82012c.
     */
    public static String encodeLength(String hex) {
        String result = "";
        int length = hex.length() / 2;
        if (length < 128) {
            result = result + String.format("%02x", length);
        } else if (length < 256) {
            result = result + "81" + String.format("%02x", length);
        } else {
            result = result + "82" + String.format("%04x", length);
        }

        return result;
    }
}
