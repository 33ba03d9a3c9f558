package com.tellalix.cardeasemobile;

import java.io.IOException;
import java.io.InputStream;

/** A TMS response that reads itself from the body of the HTTP answer. */
abstract class ResponseReader {
    public abstract void read(InputStream in) throws IOException;
}
