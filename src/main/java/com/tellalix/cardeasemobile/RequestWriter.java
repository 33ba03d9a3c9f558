package com.tellalix.cardeasemobile;

import com.tellalix.internal.XMLWriter;

/** A TMS request that writes itself as the XML body of the POST. */
interface RequestWriter {
    void writeRequest(XMLWriter writer) throws ConnectionException;
}
