/*
 * Filters strings down to a fixed set of allowed characters and drops everything else without
 * replacing it. The allowed characters are ASCII letters and digits, Polish letters with
 * diacritics, the space and a list of punctuation marks. The two functions keep the same list,
 * except that the second one also keeps whitespace.
 */
package com.galmelor.poslib.utils.extensions

fun String.normalize(): String {
    val sb = StringBuilder()
    for (c in this.indices) {
        // Any character not listed is removed, so "a\tb€é" becomes "ab". The same list is repeated
        // in normalizeWithWhitespaces, so a change to one list does not reach the other.
        if (this[c] in 'a'..'z' || this[c] in 'A'..'Z' || this[c] in '0'..'9' || this[c] == '.' || this[c] == '-' ||
            this[c] == '_' || this[c] == ',' || this[c] == '%' || this[c] == '(' || this[c] == ')' || this[c] == '/' ||
            this[c] == '\\' || this[c] == 'ą' || this[c] == 'Ą' || this[c] == 'ć' || this[c] == 'Ć' || this[c] == 'ę' ||
            this[c] == 'Ę' || this[c] == 'ł' || this[c] == 'Ł' || this[c] == 'ń' || this[c] == 'Ń' || this[c] == 'ś' ||
            this[c] == 'Ś' ||this[c] == 'ó' || this[c] == 'Ó' || this[c] == 'ź' || this[c] == 'Ź' || this[c] == 'ż' ||
            this[c] == 'Ż' || this[c] == ' ' || this[c] == ':' || this[c] == '?' || this[c] == '!' || this[c] == '<' ||
            this[c] == '>' || this[c] == ';' || this[c] == '`' || this[c] == '~' || this[c] == '&' || this[c] == '*'||
            this[c] == '$' || this[c] == '@' || this[c] == '#' || this[c] == '=' || this[c] == '+' || this[c] == '\"'||
            this[c] == '\'' || this[c] == '{' || this[c] == '}' || this[c] == '[' || this[c] == ']' || this[c] == '|'||
            this[c]=='^') {
            sb.append(this[c])
        }
    }
    return sb.toString()
}

/**
 * Differs from normalize only in also keeping every character for which isWhitespace is true. For
 * example, "a\tb€é" becomes "a\tb", and newlines survive as well.
 */
fun String.normalizeWithWhitespaces(): String {
    val sb = StringBuilder()
    for (c in this.indices) {
        if (this[c] in 'a'..'z' || this[c] in 'A'..'Z' || this[c] in '0'..'9' || this[c] == '.' || this[c] == '-' ||
            this[c] == '_' || this[c] == ',' || this[c] == '%' || this[c] == '(' || this[c] == ')' || this[c] == '/' ||
            this[c] == '\\' || this[c] == 'ą' || this[c] == 'Ą' || this[c] == 'ć' || this[c] == 'Ć' || this[c] == 'ę' ||
            this[c] == 'Ę' || this[c] == 'ł' || this[c] == 'Ł' || this[c] == 'ń' || this[c] == 'Ń' || this[c] == 'ś' ||
            this[c] == 'Ś' ||this[c] == 'ó' || this[c] == 'Ó' || this[c] == 'ź' || this[c] == 'Ź' || this[c] == 'ż' ||
            this[c] == 'Ż' || this[c] == ' ' || this[c] == ':' || this[c] == '?' || this[c] == '!' || this[c] == '<' ||
            this[c] == '>' || this[c] == ';' || this[c] == '`' || this[c] == '~' || this[c] == '&' || this[c] == '*'||
            this[c] == '$' || this[c] == '@' || this[c] == '#' || this[c] == '=' || this[c] == '+' || this[c] == '\"'||
            this[c] == '\'' || this[c] == '{' || this[c] == '}' || this[c] == '[' || this[c] == ']' || this[c] == '|'||
            this[c]=='^' || this[c].isWhitespace()) {
            sb.append(this[c])
        }
    }
    return sb.toString()
}
