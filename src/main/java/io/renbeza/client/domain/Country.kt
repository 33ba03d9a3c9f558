/*
 * Models the ISO 3166 country list as an enum. Each entry carries its two-letter, three-letter and
 * numeric codes, an optional parent code that marks it as a dependent territory, and the codes of
 * languages spoken there. JDK Locale and Currency objects are built from these fields to produce
 * display text. The companion resolves loosely typed input (a Country, a code string, a number or
 * a Locale) through code indexes built on first use; get returns null or a fallback, and of throws
 * IllegalArgumentException. Parent links go through the same lookup, and a parent index groups
 * each country with its territories, while currency and language-tag queries scan all entries once
 * per key and cache the result.
 */
package io.renbeza.client.domain

import io.renbeza.client.meta.util.capitalize
import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.PUBLICATION

/**
 * Entries choose a constructor by their arguments: named language= arguments, or a String in fifth
 * place, match only the second secondary constructor, while a Boolean in fifth place reaches this
 * primary constructor directly.
 */
public enum class Country(
    public val alpha2: String,
    public val alpha3: String,
    public val numeric: Int,
    private val parent: String?,
    public val independent: Boolean = parent == null,
    vararg languages: String
) {
    Afghanistan("AF", "AFG", 4, language="ps"),
    /**
     * The parent code "FI" makes this entry dependent (independent is false) and makes its country
     * property resolve to Finland through of("FI").
     */
    AlandIslands("AX", "ALA", 248, "FI", language="sv"),
    Albania("AL", "ALB", 8, language="sq"),
    Algeria("DZ", "DZA", 12, language="ar"),
    /**
     * The fifth argument "en" cannot fill the primary constructor's Boolean slot, so this call
     * goes through the second secondary constructor: parent "US", language set [en, sm], and
     * locale() is en_AS.
     */
    AmericanSamoa("AS", "ASM", 16, "US", "en", "sm"),
    Andorra("AD", "AND", 20, language="ca"),
    Angola("AO", "AGO", 24, language="pt"),
    Anguilla("AI", "AIA", 660, "GB", language="en"),
    /**
     * Antarctica is the only entry that passes independent explicitly: it has no parent, is not
     * independent, and has no languages, so its language set holds only a blank code and locale()
     * carries just the region.
     */
    Antarctica("AQ", "ATA", 10, null, false),
    AntiguaAndBarbuda("AG", "ATG", 28, language="en"),
    Argentina("AR", "ARG", 32, language="es"),
    Armenia("AM", "ARM", 51, language="hy"),
    Aruba("AW", "ABW", 533, "NL", language="nl"),
    Australia("AU", "AUS", 36, language="en"),
    Austria("AT", "AUT", 40, language="de"),
    Azerbaijan("AZ", "AZE", 31, language="az"),
    Bahamas("BS", "BHS", 44, language="en"),
    /**
     * An explicit null parent is needed because several languages follow positionally and parent
     * is the fourth parameter; the first language listed becomes the default language in locale().
     */
    Bahrain("BH", "BHR", 48, null, "ar", "en"),
    Bangladesh("BD", "BGD", 50, language="bn"),
    Barbados("BB", "BRB", 52, language="en"),
    Belarus("BY", "BLR", 112, null, "be", "ru"),
    Belgium("BE", "BEL", 56, null, "nl", "fr"),
    Belize("BZ", "BLZ", 84, language="en"),
    Benin("BJ", "BEN", 204, language="fr"),
    Bermuda("BM", "BMU", 60, "GB", language="en"),
    Bhutan("BT", "BTN", 64, language="dz"),
    Bolivia("BO", "BOL", 68, language="es"),
    Bonaire("BQ", "BES", 535, "NL", language="nl"),
    BosniaAndHerzegovina("BA", "BIH", 70, language="sr"),
    Botswana("BW", "BWA", 72, language="en"),
    BouvetIsland("BV", "BVT", 74, "NO", language="no"),
    Brazil("BR", "BRA", 76, language="pt"),
    BritishIndianOceanTerritory("IO", "IOT", 86, "GB", language="en"),
    Brunei("BN", "BRN", 96, language="ms"),
    Bulgaria("BG", "BGR", 100, language="bg"),
    BurkinaFaso("BF", "BFA", 854, language="fr"),
    Burundi("BI", "BDI", 108, null, "rn", "fr"),
    CaboVerde("CV", "CPV", 132, language="pt"),
    Cambodia("KH", "KHM", 116, language="km"),
    Cameroon("CM", "CMR", 120, null, "fr", "en"),
    Canada("CA", "CAN", 124, null, "en", "fr"),
    CaymanIslands("KY", "CYM", 136, "GB", language="en"),
    CentralAfricanRepublic("CF", "CAF", 140, null, "fr", "sg"),
    Chad("TD", "TCD", 148, null, "ar", "fr"),
    Chile("CL", "CHL", 152, language="es"),
    China("CN", "CHN", 156, language="zh"),
    ChristmasIsland("CX", "CXR", 162, "AU", language="en"),
    CocosIslands("CC", "CCK", 166, "AU", language="en"),
    Colombia("CO", "COL", 170, language="es"),
    Comoros("KM", "COM", 174, null, "fr", "ar"),
    Congo("CG", "COG", 178, language="fr"),
    CookIslands("CK", "COK", 184, "NZ", language="en"),
    CostaRica("CR", "CRI", 188, language="es"),
    Croatia("HR", "HRV", 191, language="hr"),
    Cuba("CU", "CUB", 192, language="es"),
    Curacao("CW", "CUW", 531, "NL", "nl", "en"),
    Cyprus("CY", "CYP", 196, language="el"),
    Czechia("CZ", "CZE", 203, language="cs"),
    DemocraticRepublicOfCongo("CD", "COD", 180, language="fr"),
    Denmark("DK", "DNK", 208, language="da"),
    Djibouti("DJ", "DJI", 262, null, "ar", "fr"),
    Dominica("DM", "DMA", 212, language="en"),
    DominicanRepublic("DO", "DOM", 214, language="es"),
    Ecuador("EC", "ECU", 218, language="es"),
    Egypt("EG", "EGY", 818, language="ar"),
    ElSalvador("SV", "SLV", 222, language="es"),
    EquatorialGuinea("GQ", "GNQ", 226, null, "es", "fr", "pt"),
    /**
     * Only the three codes are given, so the three-argument constructor makes this entry
     * independent, with no parent and no languages.
     */
    Eritrea("ER", "ERI", 232),
    Estonia("EE", "EST", 233, language="et"),
    Eswatini("SZ", "SWZ", 748, null, "ss", "en"),
    Ethiopia("ET", "ETH", 231, null, "aa", "am", "om", "so"),
    FalklandIslands("FK", "FLK", 238, "GB", language="en"),
    FaroeIslands("FO", "FRO", 234, "DK", "fo", "da"),
    Fiji("FJ", "FJI", 242, null, "fj", "en"),
    Finland("FI", "FIN", 246, language="fi"),
    France("FR", "FRA", 250, language="fr"),
    FrenchGuiana("GF", "GUF", 254, "FR", language="fr"),
    FrenchPolynesia("PF", "PYF", 258, "FR", language="fr"),
    FrenchSouthernTerritories("TF", "ATF", 260, "FR", language="fr"),
    Gabon("GA", "GAB", 266, language="fr"),
    Gambia("GM", "GMB", 270, language="en"),
    Georgia("GE", "GEO", 268, language="ka"),
    Germany("DE", "DEU", 276, language="de"),
    Ghana("GH", "GHA", 288, language="en"),
    Gibraltar("GI", "GIB", 292, "GB", language="en"),
    Greece("GR", "GRC", 300, language="el"),
    Greenland("GL", "GRL", 304, "DK", "kl", "da"),
    Grenada("GD", "GRD", 308, language="en"),
    Guadeloupe("GP", "GLP", 312, "FR", language="fr"),
    Guam("GU", "GUM", 316, "US", "en", "ch"),
    Guatemala("GT", "GTM", 320, language="es"),
    Guernsey("GG", "GGY", 831, "GB", language="en"),
    Guinea("GN", "GIN", 324, language="fr"),
    GuineaBissau("GW", "GNB", 624, language="pt"),
    Guyana("GY", "GUY", 328, language="en"),
    Haiti("HT", "HTI", 332, language="fr"),
    HeardIslandAndMcDonaldIslands("HM", "HMD", 334, "AU", language="en"),
    HolySee("VA", "VAT", 336),
    Honduras("HN", "HND", 340, language="es"),
    HongKong("HK", "HKG", 344, "CN", "zh", "en"),
    Hungary("HU", "HUN", 348, language="hu"),
    Iceland("IS", "ISL", 352, language="is"),
    India("IN", "IND", 356, null, "hi", "en"),
    Indonesia("ID", "IDN", 360, language="in"),
    Iran("IR", "IRN", 364, language="fa"),
    Iraq("IQ", "IRQ", 368, null, "ar", "ku"),
    Ireland("IE", "IRL", 372, null, "en", "ga"),
    IsleOfMan("IM", "IMN", 833, "GB", language="en"),
    Israel("IL", "ISR", 376, language="iw"),
    Italy("IT", "ITA", 380, language="it"),
    IvoryCoast("CI", "CIV", 384, language="fr"),
    Jamaica("JM", "JAM", 388, language="en"),
    Japan("JP", "JPN", 392, language="ja"),
    Jersey("JE", "JEY", 832, "GB", language="en"),
    Jordan("JO", "JOR", 400, language="ar"),
    Kazakhstan("KZ", "KAZ", 398, null, "kk", "ru"),
    Kenya("KE", "KEN", 404, null, "en", "sw"),
    Kiribati("KI", "KIR", 296, language="en"),
    Korea("KR", "KOR", 410, language="ko"),
    Kuwait("KW", "KWT", 414, language="ar"),
    Kyrgyzstan("KG", "KGZ", 417, null, "ky", "ru"),
    Laos("LA", "LAO", 418, language="lo"),
    Latvia("LV", "LVA", 428, language="lv"),
    Lebanon("LB", "LBN", 422, language="ar"),
    Lesotho("LS", "LSO", 426, null, "st", "en"),
    Liberia("LR", "LBR", 430, language="en"),
    Libya("LY", "LBY", 434, language="ar"),
    Liechtenstein("LI", "LIE", 438, language="de"),
    Lithuania("LT", "LTU", 440, language="lt"),
    Luxembourg("LU", "LUX", 442, null, "de", "fr"),
    Macao("MO", "MAC", 446, "CN", "zh", "pt"),
    Madagascar("MG", "MDG", 450, null, "mg", "fr"),
    Malawi("MW", "MWI", 454, language="en"),
    Malaysia("MY", "MYS", 458, language="ms"),
    Maldives("MV", "MDV", 462, language="dv"),
    Mali("ML", "MLI", 466, language="fr"),
    Malta("MT", "MLT", 470, null, "mt", "en"),
    MarshallIslands("MH", "MHL", 584, language="en"),
    Martinique("MQ", "MTQ", 474, "FR", language="fr"),
    Mauritania("MR", "MRT", 478, language="ar"),
    Mauritius("MU", "MUS", 480),
    Mayotte("YT", "MYT", 175, "FR", language="fr"),
    Mexico("MX", "MEX", 484, language="es"),
    Micronesia("FM", "FSM", 583, language="en"),
    Moldova("MD", "MDA", 498, language="ro"),
    Monaco("MC", "MCO", 492, language="fr"),
    Mongolia("MN", "MNG", 496, language="mn"),
    Montenegro("ME", "MNE", 499, language="sr"),
    Montserrat("MS", "MSR", 500, "GB", language="en"),
    Morocco("MA", "MAR", 504, language="ar"),
    Mozambique("MZ", "MOZ", 508, language="pt"),
    Myanmar("MM", "MMR", 104, language="my"),
    Namibia("NA", "NAM", 516, language="en"),
    Nauru("NR", "NRU", 520, null, "na", "en"),
    Nepal("NP", "NPL", 524, language="ne"),
    Netherlands("NL", "NLD", 528, language="nl"),
    NewCaledonia("NC", "NCL", 540, "FR", language="fr"),
    NewZealand("NZ", "NZL", 554, language="en"),
    Nicaragua("NI", "NIC", 558, language="es"),
    Niger("NE", "NER", 562, language="fr"),
    Nigeria("NG", "NGA", 566, language="en"),
    Niue("NU", "NIU", 570, "NZ", language="en"),
    NorfolkIsland("NF", "NFK", 574, "AU", language="en"),
    NorthernMarianaIslands("MP", "MNP", 580, "US", "en", "ch"),
    NorthKorea("KP", "PRK", 408, language="ko"),
    NorthMacedonia("MK", "MKD", 807, language="mk"),
    Norway("NO", "NOR", 578, null, "no", "nb", "nn"),
    Oman("OM", "OMN", 512, language="ar"),
    Pakistan("PK", "PAK", 586, null, "ur", "en"),
    Palau("PW", "PLW", 585, null, "en", "jp"),
    Palestine("PS", "PSE", 275, language="ar"),
    Panama("PA", "PAN", 591, language="es"),
    PapuaNewGuinea("PG", "PNG", 598, null, "en", "ho"),
    Paraguay("PY", "PRY", 600, language="es"),
    Peru("PE", "PER", 604, language="es"),
    Philippines("PH", "PHL", 608, language="en"),
    Pitcairn("PN", "PCN", 612, "GB", language="en"),
    Poland("PL", "POL", 616, language="pl"),
    Portugal("PT", "PRT", 620, language="pt"),
    PuertoRico("PR", "PRI", 630, "US", "es", "en"),
    Qatar("QA", "QAT", 634, language="ar"),
    Reunion("RE", "REU", 638, "FR", language="fr"),
    Romania("RO", "ROU", 642, language="ro"),
    Russia("RU", "RUS", 643, language="ru"),
    Rwanda("RW", "RWA", 646, null, "rw", "fr", "en", "sw"),
    SaintBarthelemy("BL", "BLM", 652, "FR", language="fr"),
    SaintHelena("SH", "SHN", 654, "GB", language="en"),
    SaintKittsAndNevis("KN", "KNA", 659, language="en"),
    SaintLucia("LC", "LCA", 662, language="en"),
    SaintMartin("MF", "MAF", 663, "FR", language="fr"),
    SaintPierreAndMiquelon("PM", "SPM", 666, "FR", language="fr"),
    SaintVincentAndTheGrenadines("VC", "VCT", 670, language="en"),
    Samoa("WS", "WSM", 882, null, "sm", "en"),
    SanMarino("SM", "SMR", 674, language="it"),
    SaoTomeAndPrincipe("ST", "STP", 678, language="pt"),
    SaudiArabia("SA", "SAU", 682, language="ar"),
    Senegal("SN", "SEN", 686, language="fr"),
    Serbia("RS", "SRB", 688, language="sr"),
    Seychelles("SC", "SYC", 690, null, "en", "fr"),
    SierraLeone("SL", "SLE", 694, language="en"),
    Singapore("SG", "SGP", 702, null, "zh", "en"),
    SintMaarten("SX", "SXM", 534, "NL", "en", "nl"),
    Slovakia("SK", "SVK", 703, language="sk"),
    Slovenia("SI", "SVN", 705, language="sl"),
    SolomonIslands("SB", "SLB", 90, language="en"),
    Somalia("SO", "SOM", 706, null, "so", "ar"),
    SouthAfrica("ZA", "ZAF", 710, null, "en", "af"),
    SouthGeorgiaAndTheSouthSandwichIslands("GS", "SGS", 239, "GB", language="en"),
    SouthSudan("SS", "SSD", 728, null, "ar", "en"),
    Spain("ES", "ESP", 724, language="es"),
    SriLanka("LK", "LKA", 144, null, "si", "ta"),
    Sudan("SD", "SDN", 729, null, "ar", "en"),
    Suriname("SR", "SUR", 740, language="nl"),
    Svalbard("SJ", "SJM", 744, "NO", language="no"),
    Sweden("SE", "SWE", 752, language="sv"),
    Switzerland("CH", "CHE", 756, null, "de", "fr", "it"),
    SyrianArabRepublic("SY", "SYR", 760, language="ar"),
    Taiwan("TW", "TWN", 158, null, "zh", "en"),
    Tajikistan("TJ", "TJK", 762, null, "tg", "ru"),
    Tanzania("TZ", "TZA", 834, null, "sw", "en"),
    Thailand("TH", "THA", 764, language="th"),
    TimorLeste("TL", "TLS", 626, language="pt"),
    Togo("TG", "TGO", 768, language="fr"),
    Tokelau("TK", "TKL", 772, "NZ", language="en"),
    Tonga("TO", "TON", 776, null, "to", "en"),
    TrinidadAndTobago("TT", "TTO", 780, language="en"),
    Tunisia("TN", "TUN", 788, language="ar"),
    Turkey("TR", "TUR", 792, language="tr"),
    Turkmenistan("TM", "TKM", 795, language="tk"),
    TurksAndCaicosIslands("TC", "TCA", 796, "GB", language="en"),
    Tuvalu("TV", "TUV", 798, language="en"),
    Uganda("UG", "UGA", 800, null, "en", "sw"),
    Ukraine("UA", "UKR", 804, language="uk"),
    UnitedArabEmirates("AE", "ARE", 784, language="ar"),
    UnitedKingdom("GB", "GBR", 826, language="en"),
    UnitedStatesMinorOutlyingIslands("UM", "UMI", 581, "US", language="en"),
    UnitedStatesOfAmerica("US", "USA", 840, null, "en", "es"),
    Uruguay("UY", "URY", 858, language="es"),
    Uzbekistan("UZ", "UZB", 860, language="uz"),
    Vanuatu("VU", "VUT", 548, null, "bi", "en", "fr"),
    Venezuela("VE", "VEN", 862, language="es"),
    Vietnam("VN", "VNM", 704, language="vi"),
    VirginIslandsGB("VG", "VGB", 92, "GB", language="en"),
    VirginIslandsUS("VI", "VIR", 850, "US", language="en"),
    WallisAndFutuna("WF", "WLF", 876, "FR", language="fr"),
    WesternSahara("EH", "ESH", 732),
    Yemen("YE", "YEM", 887, language="ar"),
    Zambia("ZM", "ZMB", 894, language="en"),
    Zimbabwe("ZW", "ZWE", 716, language="en");

    /**
     * Bypasses both the language packing and the parent check, so language ends up as the
     * one-element set holding a blank code.
     */
    constructor(alpha2: String, alpha3: String, numeric: Int) : this(alpha2, alpha3, numeric, null, true)

    // A country with a parent code is a dependent territory of that country.
    constructor(alpha2: String, alpha3: String, numeric: Int, parent: String? = null, language: String, vararg languages: String) :
        this(alpha2, alpha3, numeric, parent, parent == null, *(arrayOf(language) + languages))

    /**
     * The parent code is resolved on first access rather than during construction, so lookups
     * through the companion's indexes happen only after every entry exists. A parent code missing
     * from the alpha index makes of() throw here, and also while childrenIndex is being built.
     */
    public val country: Country? by lazy(PUBLICATION) { parent?.let { of(it) } }
    /**
     * An empty vararg becomes a one-element set with a blank code, which gives locale() a language
     * argument to pass. Insertion order is kept, so the first declared language stays first, for
     * example fr for Belgium is second after nl.
     */
    public val language: Set<String> = if (languages.isEmpty()) setOf("") else LinkedHashSet(languages.toList())

    @JvmOverloads
    public fun locale(language: String? = this.language.firstOrNull()): Locale = Locale(language ?: "", alpha2)

    /**
     * Uses the other country's default locale as the display locale. For example,
     * Germany.forDisplayCountry(France) names Germany as shown in fr_FR.
     */
    public fun forDisplayCountry(country: Country): String = forDisplayCountry(country.locale())

    /**
     * Names this country's region in the given locale, then passes the result through capitalize
     * with that same locale.
     */
    public fun forDisplayCountry(locale: Locale): String = this.locale().getDisplayCountry(locale).capitalize(locale)

    /**
     * The display locale is the other country's default locale; any failure from currency() passes
     * through unchanged.
     */
    public fun forDisplayCurrency(country: Country): String = forDisplayCurrency(country.locale())

    /**
     * Fails in the same way as currency() for entries whose locale has no currency.
     */
    public fun forDisplayCurrency(locale: Locale): String = currency().getDisplayName(locale).capitalize(locale)

    public fun forDisplayCurrencySymbol(country: Country): String = forDisplayCurrencySymbol(country.locale())

    /**
     * Unlike the name variants, the symbol is returned without passing through capitalize.
     */
    public fun forDisplayCurrencySymbol(locale: Locale): String = currency().getSymbol(locale)

    /**
     * Keys follow the order of this country's language set; the display names use the other
     * country's default locale.
     */
    public fun forDisplayLanguage(country: Country): Map<String, String> = forDisplayLanguage(country.locale())

    /**
     * Maps each language code of this country to that language's name in the given locale. For
     * example, Canada with an en_US locale gives {en=English, fr=French} after capitalize.
     */
    public fun forDisplayLanguage(locale: Locale): Map<String, String> = language.associateWith { locale(it).getDisplayLanguage(locale).capitalize(locale) }

    /**
     * Pairs the value with this country's currency(), so entries whose locale has no currency fail
     * here too.
     */
    public fun amountOf(value: Long): Amount = amountOf(value, currency())

    /**
     * This is an exact, case-sensitive match against the codes as declared, so "fr" in Canada is
     * true but "FR" in Canada is false.
     */
    public operator fun contains(language: String): Boolean = language in this.language

    /**
     * Throws IllegalStateException carrying the locale when no currency is found for it; callers
     * like amountOf inherit that failure.
     */
    public fun currency(): Currency = Currency.getInstance(locale()) ?: error(locale())

    /**
     * Only the language part of the tag is kept and the region is always this country. For
     * example, Canada.language("fr-FR") gives fr_CA.
     */
    public fun language(languageTag: String): Locale = locale(Locale.forLanguageTag(languageTag).language)

    /**
     * Returns alpha2, so string templates such as the "!$code" messages below show the two-letter
     * code for a Country.
     */
    override fun toString(): String = alpha2

    public companion object Countries {

        /**
         * Reads the country field of the JVM default locale; this returns null when that locale
         * has no region or an unknown one.
         */
        @JvmStatic
        public fun defaultCountry(): Country? = get(Locale.getDefault())

        /**
         * Falls back to of(code), which throws IllegalArgumentException when code is not
         * recognised either.
         */
        @JvmStatic
        public fun defaultCountry(code: Any): Country = defaultCountry() ?: of(code)

        /**
         * Wraps the fixed fallback in a lambda, which runs only when the lookup yields null.
         */
        @JvmStatic
        public fun get(code: Any?, default: Country?): Country? = get(code, { default })

        /**
         * Dispatches on the runtime type of code. A Country is returned unchanged. Text for which
         * digitsOnly() holds is parsed as a numeric code, with an Int overflow turning into null;
         * other text is tried as an alpha code. Numbers are truncated by toInt, so 250.9 becomes
         * France. A Locale uses its country field. The fallback runs only after all of these yield
         * null. For example, "250", "fr", "FRA" and Locale.FRANCE all give France.
         */
        @JvmStatic
        public operator fun get(code: Any?, default: DefaultCountry? = null): Country? = when (code) {
            is Country -> code
            is CharSequence -> if (code.digitsOnly()) try { get(code.toString().toInt()) } catch (e: NumberFormatException) { null } else get(code.toString())
            is Number -> get(code.toInt())
            is Locale -> get(code.country, default)
            else -> null
        } ?: default?.invoke()

        /**
         * Upper-casing with Locale.US keeps the result independent of the default locale's case
         * rules. Two-letter and three-letter codes cannot collide, so the alpha2 map is tried
         * first and then the alpha3 map: "deu" gives Germany, while "d" gives null without any
         * lookup.
         */
        @JvmStatic
        public fun get(alpha: String): Country? = if (alpha.length in 2..3) alpha.uppercase(Locale.US).let { alpha2Map()[it] ?: alpha3Map()[it] } else null

        /**
         * Values outside 0..999 are rejected before the map lookup. Numbers inside that range with
         * no entry, such as 0, also give null.
         */
        @JvmStatic
        public fun get(numeric: Int): Country? = if (numeric in 0..999) numericMap()[numeric] else null

        /**
         * This never throws, because the non-null fallback always stands in when the lookup fails.
         */
        @JvmStatic
        public fun of(code: Any?, default: Country): Country = of(code, { default })

        /**
         * The throw is reached only when the fallback itself returns null; the message is "!"
         * followed by the input.
         */
        @JvmStatic
        public fun of(code: Any?, default: DefaultCountry): Country = get(code, default) ?: throw IllegalArgumentException("!$code")

        @JvmStatic
        public fun of(alpha: String): Country = get(alpha) ?: throw IllegalArgumentException("!$alpha")

        @JvmStatic
        public fun of(numeric: Int): Country = get(numeric) ?: throw IllegalArgumentException("!$numeric")

        /**
         * The fallback throws, so the IllegalArgumentException comes from inside get, including
         * through the Locale branch, where the message still names the original Locale.
         */
        @JvmStatic
        public fun of(code: Any?): Country = of(code, { throw IllegalArgumentException("!$code") })

        /**
         * Compares against currency() for every entry, skipping entries whose locale has no
         * currency; results are cached per currency, including empty lists.
         */
        @JvmStatic
        public fun of(currency: Currency): List<Country> = currencyCache.getOrPut(currency) { Country.values().filter { runCatching { it.currency() }.getOrNull() == currency } }

        /**
         * Returns the whole group that code belongs to: the parent first, then its territories in
         * declaration order. For example, "AW" and "NL" both give [Netherlands, Aruba, Bonaire,
         * Curacao, SintMaarten].
         */
        @JvmStatic
        public fun countries(code: Any): List<Country> {
            // Throws IllegalArgumentException for unknown codes before any grouping happens.
            val countries = of(code)
            // A territory always finds its parent's group, because the territory itself created
            // that entry. A parent with no territories, such as Germany, has no entry, so the
            // result is a list holding only that country.
            return childrenMap()[countries.country ?: countries] ?: listOf(countries)
        }

        /**
         * Lists every tag pairing the language with a country that declares it, then adds the bare
         * language tag. For example, "sm" gives [sm-AS, sm-WS, sm].
         */
        @JvmStatic
        public fun languageTags(language: String): List<String> {
            // The Locale constructor lower-cases the language, so "SM" and "sm" share one cache
            // key.
            val locale = Locale(language)
            val key = locale.language
            // Concurrent callers may compute the same key twice, but getOrPut on a ConcurrentMap
            // keeps whichever list was stored first.
            return languageTagCache.getOrPut(key) {
                // Tags follow enum declaration order, because values() is scanned in that order.
                Country.values().filter { key in it }.map { it.locale(key).toLanguageTag() }.let {
                    // The bare tag is added only when at least one country matched, so an unknown
                    // language caches and returns an empty list.
                    if (it.isEmpty()) it else it + locale.toLanguageTag()
                }
            }
        }

        /**
         * Keyed by Currency and filled by of(currency); entries are never removed.
         */
        private val currencyCache = ConcurrentHashMap<Currency, List<Country>>()

        /**
         * Keyed by the normalised language code from languageTags; entries are never removed.
         */
        private val languageTagCache = ConcurrentHashMap<String, List<String>>()

        private fun alpha2Map() = alpha2Index.value

        private fun alpha3Map() = alpha3Index.value

        private fun numericMap() = numericIndex.value

        private fun childrenMap() = childrenIndex.value

        /**
         * PUBLICATION mode lets several threads run this initializer, with the first result
         * published. The codes are unique across entries, so associateBy loses nothing.
         */
        private val alpha2Index = lazy(PUBLICATION) { Country.values().associateBy { it.alpha2 } }

        private val alpha3Index = lazy(PUBLICATION) { Country.values().associateBy { it.alpha3 } }

        /**
         * Keys are the numeric codes; get(Int) checks the 0..999 range before reaching this map.
         */
        private val numericIndex = lazy(PUBLICATION) { Country.values().associateBy { it.numeric } }

        // Each parent country mapped to itself followed by its dependent territories.
        private val childrenIndex = lazy(PUBLICATION) {
            // Each key is a parent country, and its list starts with that parent, followed by the
            // territories that name it.
            hashMapOf<Country, MutableList<Country>>().apply {
                Country.values().forEach {
                    // Reading country here resolves every parent link, so an unknown parent code
                    // fails while this index is being built.
                    it.country?.let { parent ->
                        val list = getOrPut(parent) { arrayListOf(parent) }
                        // Territories are appended in values() order after the parent seeded by
                        // getOrPut.
                        list += it
                    }
                }
            }
        }

    }

}
