/*
 * Units of measure paired with the exact text used on the wire, for example USGALLON as
 * "USGallon"; the JSON adapter matches that text, not the constant name.
 */
package com.pridalia.nexo.retailerapi

enum class RTRUnitOfMeasure (val value: String) {

    CASE("Case"),

    FOOT("Foot"),

    UKGALLON("UKGallon"),

    USGALLON("USGallon"),

    GRAM("Gram"),

    INCH("Inch"),

    KILOGRAM("Kilogram"),

    POUND("Pound"),

    METER("Meter"),

    CENTIMETRE("Centimetre"),

    LITRE("Litre"),

    CENTILITRE("Centilitre"),

    OUNCE("Ounce"),

    QUART("Quart"),

    PINT("Pint"),

    MILE("Mile"),

    KILOMETRE("Kilometre"),

    YARD("Yard"),

    OTHER("Other");
}
