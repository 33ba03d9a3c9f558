package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * \addtogroup GroupCardScheme
 * @{
 * CardSchemeID represents common card scheme types
 *
 * Card scheme ID's are used to represent different card types, these are often reported as "brands", e.g. "Visa", "MasterCard".
 * Not to be confused with CardType (Credit or Debit, not quite accurate, but those generally) or CardEntryType.
 */
public class CardSchemeID
{
    ///@{
    /// Range of BIN numbers
    public static final Range[] visaRanges = { new Range(400000,499999)};

    /// Visa card scheme
    public static final CardSchemeID Visa = new CardSchemeID(1);
    /**
     * Mastercard BINs are the 2-series block 222100-272099 and the 51-55 block. Each bound is
     * inclusive, since Range.contains tests both ends with >= and <=.
     */
    public static final Range[] masterCardRanges = { new Range(222100,272099), new Range(510000,559999)};

    /// Mastercard card scheme
    public static final CardSchemeID MasterCard = new CardSchemeID(2);
    /**
     * These two blocks overlap the Discover ranges. acceptsBin therefore checks
     * maestroExcludedRanges first and gives up those BINs.
     */
    public static final Range[] maestroRanges = { new Range(500000,509999), new Range(560000, 699999) };
    /**
     * Any BIN in one of these ranges is refused as Maestro even though it lies inside
     * maestroRanges. The first six entries match discoverRanges exactly, so a BIN such as 601100
     * falls through to Discover.
     */
    public static final Range[] maestroExcludedRanges = { new Range(601100, 601109), new Range(601120, 601149), new Range(601174, 601174), new Range(601177, 601179), new Range(601186, 601199), new Range(644000, 659999), new Range(675924, 675924), new Range(675938, 675938), new Range(675940, 675940), new Range(675963, 675970), new Range(675976, 675976) };

    /// Maestro card scheme
    public static final CardSchemeID Maestro = new CardSchemeID(3);

    public static final Range[] amexRanges = { new Range(340000, 349999), new Range(370000, 379999) };

    /// American Express card scheme
    public static final CardSchemeID Amex = new CardSchemeID(4);

    public static final Range[] jcbRanges = { new Range(352800,352899) };

    /// Japan Credit Bureau card scheme
    public static final CardSchemeID JCB = new CardSchemeID(5);

    /**
     * Diners includes 380000-399999, and Visa includes 400000-499999. The two never overlap, so
     * registry order does not matter for them.
     */
    public static final Range[] dinersRanges = { new Range(300000,305999), new Range(309500,309599), new Range(360000,369999), new Range(380000,399999) };

    /// Diners card scheme
    public static final CardSchemeID Diners = new CardSchemeID(6);

    /**
     * Discover comes after Maestro in the registry. It can only be reached for these BINs because
     * Maestro excludes them.
     */
    public static final Range[] discoverRanges = { new Range(601100, 601109), new Range(601120, 601149), new Range(601174, 601174), new Range(601177, 601179), new Range(601186, 601199), new Range(644000, 659999) };

    /// Discover card scheme
    public static final CardSchemeID Discover = new CardSchemeID(7);

    /// Carte Bleue card scheme
    public static final CardSchemeID Carte_Bleue = new CardSchemeID(8);

    /// Carte Blanc card scheme
    public static final CardSchemeID Carte_Blanc = new CardSchemeID(9);

    /// Voyager card scheme
    public static final CardSchemeID Voyager = new CardSchemeID(10);

    /// WEX card scheme
    public static final CardSchemeID WEX = new CardSchemeID(11);

    /// ChinaUnionPay card scheme
    public static final CardSchemeID ChinaUnionPay = new CardSchemeID(12);
    /// @}

    ///@{
     /// Style card scheme
    public static final CardSchemeID Style = new CardSchemeID(100);

     /// Value Link card scheme
    public static final CardSchemeID ValueLink = new CardSchemeID(101);

     /// Interac card scheme
    public static final CardSchemeID Interac = new CardSchemeID(1241);

     /// Laser card scheme
    public static final CardSchemeID Laser = new CardSchemeID(3721);

     /// Cash card scheme
    public static final CardSchemeID Cash = new CardSchemeID(9401);

     /// Cheque card scheme
    public static final CardSchemeID Cheque = new CardSchemeID(9402);
     /// @}

    /**
     * CardSchemeID Constructor
     * @param cardSchemeID - The ID of the card scheme that this will represent
     */
	public CardSchemeID(int cardSchemeID) {
		// initRanges has to run before the instance goes into the registry, or findByCardNumber
		// could see a scheme with empty ranges. This matters because findByCardNumber returns the
		// first match.
		this.cardSchemeID = cardSchemeID;
        // Only IDs 1 to 7 get ranges. Every other scheme keeps empty lists, so acceptsBin is
        // always false for it and BIN lookup never returns it.
        initRanges(cardSchemeID);

        // The registry is built lazily from inside the constructor, because the static instances
        // above are created during class initialisation. The registry field is declared after
        // them, has no initialiser, and so is still null the first time this runs.
        if (registry == null) {
            registry = new ArrayList<CardSchemeID>();
        }
        // Registry order follows the order of the static fields. findByCardNumber takes the first
        // match, so moving a declaration can change which scheme a BIN resolves to.
        registry.add(this);
	}

    /**
     * Find a CardSchemeID instance by interrogating the Id parameter
     * @param Id The cardSchemeID of the CardSchemeID to be found
     * When calling this method it is your responsibility to check for a null CardSchemeID
     */
    public static CardSchemeID findById(int Id)
    {
        // Any Id not listed returns null. That includes schemes built elsewhere through the public
        // constructor, because they are not compared here.
        if (Id == Visa.getCardSchemeID()) {
            return Visa;
        } else if (Id == MasterCard.getCardSchemeID()) {
            return MasterCard;
        } else if (Id == Maestro.getCardSchemeID()) {
            return Maestro;
        } else if (Id == Amex.cardSchemeID) {
            return Amex;
        } else if (Id == JCB.getCardSchemeID()) {
            return JCB;
        } else if (Id == Diners.getCardSchemeID()) {
            return Diners;
        } else if (Id == Discover.getCardSchemeID()) {
            return Discover;
        } else if (Id == Carte_Bleue.getCardSchemeID()) {
            return Carte_Bleue;
        } else if (Id == Carte_Blanc.getCardSchemeID()) {
            return Carte_Blanc;
        } else if (Id == Voyager.getCardSchemeID()) {
            return Voyager;
        } else if (Id == WEX.getCardSchemeID()) {
            return WEX;
        } else if (Id == ChinaUnionPay.getCardSchemeID()) {
            return ChinaUnionPay;
        } else if (Id == Style.getCardSchemeID()) {
            return Style;
        } else if (Id == ValueLink.getCardSchemeID()) {
            return ValueLink;
        } else if (Id == Interac.getCardSchemeID()) {
            return Interac;
        } else if (Id == Laser.getCardSchemeID()) {
            return Laser;
        } else if (Id == Cash.getCardSchemeID()) {
            return Cash;
        } else if (Id == Cheque.getCardSchemeID()) {
            return Cheque;
        } else {
            return null;
        }
    }

    /**
     * Return the card scheme ID object that is associated with the EMV AID supplied
     * @param aid
     * @return Match or null
     */
    public static CardSchemeID findByAid(String aid) {
        if (aid == null) {
            return null;
        }

        // Only the listed prefixes are matched. Any other AID, including an empty string, gives
        // null.
        if (aid.startsWith("A000000003") || aid.startsWith("A000000098") || aid.startsWith("A000000241")) {
            return Visa;
        }
        
        // The Mastercard and Maestro checks use longer prefixes, so AIDs from the same A000000004
        // family are not split by the shared RID alone.
        if (aid.startsWith("A0000000041010")) {
            return MasterCard;
        }
        
        if (aid.startsWith("A0000000043060")) {
            return Maestro;
        }
        
        if (aid.startsWith("A000000025")) {
            return Amex;
        }
        
        if (aid.startsWith("A000000065")) {
            return JCB;
        }
        
        if (aid.startsWith("A000000324")) {
            return Discover;
        }
        
        if (aid.startsWith("A000000152") || aid.startsWith("A000000188")) {
            return Diners;
        }
        
        return null;
    }

    /**
     * Return the card scheme ID whos ranges can accept the card number supplied
     * @param pan - the PAN of the card
     * @return Match or null
     */
    public static CardSchemeID findByCardNumber(String pan)
    {
        // If the registry is null, no instance has been constructed yet.
        if (registry == null) {
            return null;
        }

        if (pan == null) {
            return null;
        }

        try {
            // A PAN shorter than 6 characters makes substring throw
            // StringIndexOutOfBoundsException. That exception is not caught here and propagates to
            // the caller.
            String bin_s = pan.substring(0, 6);
            if (CardEaseMobileUtils.isNumeric(bin_s)) {
                int bin = Integer.parseInt(bin_s);
                // The first scheme in registry order that accepts the BIN wins, as in the example
                // where 601100 is excluded from Maestro and then matches Discover.
                for (CardSchemeID scheme : registry) {
                    if (scheme.acceptsBin(bin)) {
                        return scheme;
                    }
                }
            }
        } catch (NumberFormatException nfe) {
        }

        return null;
    }

    /**
     * Return whether or not the BIN is accepted by the card scheme
     * @return True/False
     */
    public boolean acceptsBin(int bin)
    {
        // Exclusions are checked before inclusions, so an excluded BIN is refused even when an
        // included range also covers it.
        for (Range r : excludedRanges) {
            if (r.contains(bin)) {
                return false;
            }
        }

        for (Range r : includedRanges) {
            if (r.contains(bin)) {
                return true;
            }
        }

        return false;
    }

    public static ArrayList<CardSchemeID> registry;

    /**
     * This is called from the constructor. Because it is final, a subclass cannot change range
     * setup while the object is still under construction.
     */
    public final void initRanges(int cardSchemeID)
    {
        switch (cardSchemeID) {
            case 1:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.visaRanges));
                break;
            case 2:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.masterCardRanges));
                break;
            case 3:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.maestroRanges));
                // Maestro is the only scheme with exclusions, which is why all the others keep the
                // empty list from the field initialiser.
                excludedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.maestroExcludedRanges));
                break;
            case 4:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.amexRanges));
                break;
            case 5:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.jcbRanges));
                break;
            case 6:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.dinersRanges));
                break;
            case 7:
                includedRanges = new ArrayList<Range>(Arrays.asList(CardSchemeID.discoverRanges));
                break;
            default:
                break;
        }
    }

    public static class Range
    {
        public int min;
        public int max;

        public Range(int min, int max)
        {
            // This rejects inverted bounds. A range with min equal to max, such as 601174-601174,
            // is allowed and matches just that single BIN.
            if (min > max) {
                throw new AssertionError("Range Min is greater than Range Max");
            }

            this.min = min;
            this.max = max;
        }

        public boolean contains(int n)
        {
            return n >= min && n <= max;
        }
    }

    /**
     * These start empty, so acceptsBin never meets a null list even for schemes that initRanges
     * leaves alone.
     */
    public ArrayList<Range> includedRanges = new  ArrayList<Range>();
    public ArrayList<Range> excludedRanges = new ArrayList<Range>();

    public int cardSchemeID;

    /**
     * Get the cardSchemeID
     * @return The Id of the card scheme represented by the CardSchemeID object
     */
    public int getCardSchemeID(){ return cardSchemeID; }

    ///@}
}
