package com.galmelor.poslib.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.HashMap;
import java.util.Map;

/**
 * The Mazovia code page that Polish fiscal printers read: ASCII, with the Polish letters at the
 * code points below. Characters it cannot show become '?'.
 */
public class Mazovia extends Charset {

    public static final String[] MAZOVIA_ALIASES = {"mazowia", "cp620"};

    static final char[] LETTERS = {'Ą', 'Ć', 'Ę', 'Ł', 'Ń', 'Ó', 'Ś', 'Ź', 'Ż', 'ą', 'ć', 'ę', 'ł', 'ń', 'ó', 'ś', 'ź', 'ż'};

    static final int[] CODES = {0x8F, 0x95, 0x90, 0x9C, 0xA5, 0xA3, 0x98, 0xA0, 0xA1, 0x86, 0x8D, 0x91, 0x92, 0xA4, 0xA2, 0x9E, 0xA6, 0xA7};

    static final Map<Character, Byte> ENCODE = new HashMap<>();

    static final Map<Byte, Character> DECODE = new HashMap<>();

    static {
        for (int i = 0; i < LETTERS.length; i++) {
            ENCODE.put(LETTERS[i], (byte) CODES[i]);
            DECODE.put((byte) CODES[i], LETTERS[i]);
        }
    }

    public Mazovia(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    @Override
    public boolean contains(Charset charset) {
        return charset instanceof Mazovia || "US-ASCII".equals(charset.name());
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new CharsetEncoder(this, 1f, 1f, new byte[]{'?'}) {
            @Override
            protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    char c = in.get();
                    Byte code = ENCODE.get(c);
                    out.put(c < 0x80 ? (byte) c : code != null ? code : (byte) '?');
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new CharsetDecoder(this, 1f, 1f) {
            @Override
            protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    byte b = in.get();
                    Character letter = DECODE.get(b);
                    out.put(b >= 0 ? (char) b : letter != null ? letter : '?');
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }
}
