package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.enums.ScannedBarcodeType;

import java.util.List;

/**
 * A scanned code: what kind it is, what it was found to be (a bean, or the clients a caller's
 * number matches) and the code itself.
 */
public class ScannedBarcodeTypeContainer {

    public ScannedBarcodeType type;

    public Object object;

    public String number;

    public ScannedBarcodeTypeContainer(ScannedBarcodeType type, Object object, String number) {
        this.type = type;
        this.object = object;
        this.number = number;
    }

    public ScannedBarcodeType getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The clients the code matches; null when it was found to be something else.
     */
    @SuppressWarnings("unchecked")
    public List<Client> getClients() {
        return object instanceof List ? (List<Client>) object : null;
    }
}
