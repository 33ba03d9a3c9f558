package com.tellalix.cardeasemobile;

/**
 * <p>
 * Card scheme ID enumeration, represents common card scheme types.
 * </p>
 * <p>
 * Card scheme IDs represent different card types, these are often reported as
 * "brands", e.g. Visa, Master Card.
 * </p>
 */
public enum CardSchemeIdEnum {

    /**
     * This is the fallback that fromCode returns for any code it does not know. Unlike
     * CardSchemeID, this enum has no Cash or Cheque members, so codes 9401 and 9402 map here as
     * well.
     */
    OTHER(0),

    /**
     * Visa card scheme
     */
    VISA(1),

    /**
     * Master Card card scheme
     */
    MASTERCARD(2),

    /**
     * Maestro card scheme
     */
    MAESTRO(3),

    /**
     * American Express card scheme
     */
    AMEX(4),

    /**
     * Japan Credit Bureau card scheme
     */
    JCB(5),

    /**
     * Diners card scheme
     */
    DINERS(6),

    /**
     * Discover card scheme
     */
    DISCOVER(7),

    /**
     * Carte Bleue card scheme
     */
    CARTE_BLEUE(8),

    /**
     * Carte Blanc card scheme
     */
    CARTE_BLANC(9),

    /**
     * Voyager card scheme
     */
    VOYAGER(10),

    /**
     * WEX card scheme
     */
    WEX(11),

    /**
     * ChinaUnionPay card scheme
     */
    CHINA_UNION_PAY(12),

    /**
     * Style card scheme
     */
    STYLE(100),

    /**
     * Value Link card scheme
     */
    VALUE_LINK(101),

    /**
     * Interac card scheme
     */
    INTERAC(1241),

    /**
     * Laser card scheme
     */
    LASER(3721);

    public int code;

    private CardSchemeIdEnum(int code) {
        this.code = code;
    }

    /**
     * Returns an instance of the enum from a code value
     *
     * @param code The code value
     * @return CardSchemeIdEnum instance corresponding to code value
     */
    public static CardSchemeIdEnum fromCode(int code) {
        // The codes must stay in line with the numeric IDs used in CardSchemeID. Unknown or
        // negative codes give OTHER rather than null.
        switch (code) {
            case 1:
                return VISA;
            case 2:
                return MASTERCARD;
            case 3:
                return MAESTRO;
            case 4:
                return AMEX;
            case 5:
                return JCB;
            case 6:
                return DINERS;
            case 7:
                return DISCOVER;
            case 8:
                return CARTE_BLEUE;
            case 9:
                return CARTE_BLANC;
            case 10:
                return VOYAGER;
            case 11:
                return WEX;
            case 12:
                return CHINA_UNION_PAY;
            case 100:
                return STYLE;
            case 101:
                return VALUE_LINK;
            case 1241:
                return INTERAC;
            case 3721:
                return LASER;
            default:
                return OTHER;
        }
    }

}
