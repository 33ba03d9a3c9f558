package com.tellalix.cardeasemobile;

/** Pixel format of a captured signature. */
public enum SignatureFormatEnum {
    MONO
}
