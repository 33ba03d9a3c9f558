/*
 * Transliterates Cyrillic text to Latin letters character by character, using a fixed lookup table
 * filled once in a static block. convertCyrillicToLatin replaces each mapped character with its
 * Latin string and copies every other character unchanged.
 */
package com.galmelor.poslib.utils.printing;

import java.util.HashMap;
import java.util.Map;

public class CyrillicToLatinConverter {
    /**
     * Public and mutable, so any caller can add or change mappings for all later conversions; keys
     * are single chars and values may be empty or several letters long.
     */
    public static final Map<Character, String> translitMap = new HashMap<>();

    static {
        // Lower-case Cyrillic to Latin
        translitMap.put('а', "a");
        translitMap.put('б', "b");
        translitMap.put('в', "v");
        translitMap.put('г', "g");
        translitMap.put('д', "d");
        translitMap.put('е', "e");
        translitMap.put('ё', "yo");
        translitMap.put('ж', "zh");
        translitMap.put('з', "z");
        translitMap.put('и', "i");
        translitMap.put('й', "y");
        translitMap.put('к', "k");
        translitMap.put('л', "l");
        translitMap.put('м', "m");
        translitMap.put('н', "n");
        translitMap.put('о', "o");
        translitMap.put('п', "p");
        translitMap.put('р', "r");
        translitMap.put('с', "s");
        translitMap.put('т', "t");
        translitMap.put('у', "u");
        translitMap.put('ф', "f");
        translitMap.put('х', "kh");
        translitMap.put('ц', "ts");
        translitMap.put('ч', "ch");
        translitMap.put('ш', "sh");
        translitMap.put('щ', "shch");
        // The hard and soft signs map to empty strings, so they vanish from the output.
        translitMap.put('ъ', "");
        translitMap.put('ы', "y");
        translitMap.put('ь', "");
        translitMap.put('э', "e");
        translitMap.put('ю', "yu");
        translitMap.put('я', "ya");

        // Upper-case Cyrillic to Latin
        translitMap.put('А', "A");
        translitMap.put('Б', "B");
        translitMap.put('В', "V");
        translitMap.put('Г', "G");
        translitMap.put('Д', "D");
        translitMap.put('Е', "E");
        translitMap.put('Ё', "Yo");
        translitMap.put('Ж', "Zh");
        translitMap.put('З', "Z");
        translitMap.put('И', "I");
        translitMap.put('Й', "Y");
        translitMap.put('К', "K");
        translitMap.put('Л', "L");
        translitMap.put('М', "M");
        translitMap.put('Н', "N");
        translitMap.put('О', "O");
        translitMap.put('П', "P");
        translitMap.put('Р', "R");
        translitMap.put('С', "S");
        translitMap.put('Т', "T");
        translitMap.put('У', "U");
        translitMap.put('Ф', "F");
        translitMap.put('Х', "Kh");
        translitMap.put('Ц', "Ts");
        translitMap.put('Ч', "Ch");
        translitMap.put('Ш', "Sh");
        // Capital multi-letter values keep only their first letter upper-case, so all-caps input
        // becomes mixed case: ЩИ turns into ShchI.
        translitMap.put('Щ', "Shch");
        translitMap.put('Ъ', "");
        translitMap.put('Ы', "Y");
        translitMap.put('Ь', "");
        translitMap.put('Э', "E");
        translitMap.put('Ю', "Yu");
        translitMap.put('Я', "Ya");
    }

    /**
     * Walks the UTF-16 chars of the input; a null input throws NullPointerException and an empty
     * one gives an empty string. Example: Щука becomes Shchuka, while Latin letters, digits and
     * spaces pass through as they are.
     */
    public static String convertCyrillicToLatin(String cyrillicText) {
        StringBuilder latinText = new StringBuilder();
        for (char c : cyrillicText.toCharArray()) {
            if (translitMap.containsKey(c)) {
                latinText.append(translitMap.get(c));
            } else {
                latinText.append(c);
            }
        }
        return latinText.toString();
    }
}
