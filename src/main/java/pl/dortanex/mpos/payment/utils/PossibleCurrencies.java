/*
 * Shared POSCurrency constants. Each one is filled in by its own static block when the class
 * loads, with a numeric code, alpha code, symbol and minor unit count (2, 2, 4 and 0 here). The
 * objects stay mutable, so setters called elsewhere change them for every user.
 */
package pl.dortanex.mpos.payment.utils;

import pl.dortanex.mpos.tms.api.POSCurrency;

public class PossibleCurrencies {
    public static final POSCurrency PLN = new POSCurrency();
    static {
        PLN.setCode("985");
        PLN.setCodeAlpha("PLN");
        PLN.setMinorUnit(2);
        PLN.setSymbol("z\u0139\u201a");
    }

    public static final POSCurrency USD = new POSCurrency();
    static {
        USD.setCode("840");
        USD.setCodeAlpha("USD");
        USD.setSymbol("$");
        USD.setMinorUnit(2);
    }

    public static final POSCurrency CLF = new POSCurrency();
    static {
        CLF.setCode("990");
        CLF.setCodeAlpha("CLF");
        CLF.setSymbol("UF");
        CLF.setMinorUnit(4);
    }

    public static final POSCurrency VUV = new POSCurrency();
    static {
        VUV.setCode("548");
        VUV.setCodeAlpha("VUV");
        VUV.setSymbol("Vt");
        VUV.setMinorUnit(0);
    }
}
