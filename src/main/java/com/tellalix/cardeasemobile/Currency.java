package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A currency supported by CardEase Mobile.
 */
public class Currency implements Parcelable, Serializable {

    private static final long serialVersionUID = 479272012289729658L;
    public String numericCode;
    public String symbol;
    public String charCode;
    public int exponent;

    /**
     * Creates a currency object from a code, symbol
     * and the exponent which represents how many decimal places there are.
     */
    public Currency(String numericCode, String symbol, String charCode,
                    int exponent) {

        setNumericCode(numericCode);
        this.symbol = symbol;
        this.charCode = charCode;
        this.exponent = exponent;
    }

    public Currency(HashMap currencyMap) {
        setNumericCode((String)currencyMap.get("numeric-code"));
        this.symbol = (String)currencyMap.get("symbol");
        this.charCode = (String)currencyMap.get("char-code");
        // Throws NumberFormatException if the exponent is missing or not numeric, and
        // ClassCastException if a value in the map is not a String.
        this.exponent = Integer.parseInt((String)currencyMap.get("exponent"));
    }

    /**
     * @return The ISO numeric code of this currency.
     */
    public String getNumericCode() {
		return numericCode;
	}

	/**
	 * This is also called from the constructors, and because it is final, subclasses cannot change
	 * padding during construction. For example, "36" is stored as "036", while "0826" is kept
	 * unchanged.
	 */
	public final void setNumericCode(String numericCode) {
		this.numericCode = numericCode;

        if( numericCode == null )
            return;

        int currencyCodeLength = numericCode.length();

        // Codes shorter than 3 characters are padded with '0' to length 3
        if(currencyCodeLength < 3) {
            this.numericCode = CardEaseMobileUtils.padLeft(numericCode, '0', 3);
        }
	}

	/**
     * Checks to see if this is the same currency by comparing all fields.
     * @param currency
     * @return True if all fields are equal.
     */
    public final boolean isSameCurrency(Currency currency) {
        // Null charCode or numericCode on this side makes two currencies unequal even when both
        // are null. Symbol, by contrast, counts null as equal to null. A null argument throws
        // NullPointerException.
        if( charCode == null || !charCode.equals(currency.charCode) )
            return false;
        if( numericCode == null || !numericCode.equals(currency.numericCode) )
            return false;
        if( ( symbol == null && currency.symbol != null ) ||
                ( symbol != null && !symbol.equals(currency.symbol) ) )
            return false;
        if( exponent != currency.exponent )
            return false;

        return true;
    }

    @Override
    public boolean equals(Object object) {
        // First check that we're comparing an object of the correct type
        if( object == null || !( object instanceof Currency ) )
            return false;
        return isSameCurrency((Currency)object);
    }

    /**
     * @return The ISO character code of this currency.
     */
    public String getCharCode() {
		return charCode;
	}

    /**
     * @return The exponent of this currency which represents how
     * many decimal places there are.
     */
	public int getExponent() {
		return exponent;
	}

    /**
     * @return The unicode character for the currency symbol.
     */
	public String getSymbol() {
		return symbol;
	}

    @Override
    public int hashCode() {
        int hash = 17;
        // Combines the same fields that equals compares, so equal currencies produce equal hashes.
        hash = 31 * hash + ( charCode != null ? charCode.hashCode() : 0 );
        hash = 31 * hash + ( numericCode != null ? numericCode.hashCode() : 0 );
        hash = 31 * hash + ( symbol != null ? symbol.hashCode() : 0 );
        hash = 31 * hash + exponent;
        return hash;
    }
	
	// Parcelable
	
	/**
     * @hide
     */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
     * @hide
     */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(numericCode);
		out.writeString(symbol);
		out.writeString(charCode);
		out.writeInt(exponent);
	}
	
	/**
     * @hide
     */
	public static final Parcelable.Creator<Currency> CREATOR = 
		new Parcelable.Creator<Currency>() {
			@Override
			public Currency createFromParcel(Parcel in) {
				return new Currency(in);
			}

			@Override
			public Currency[] newArray(int size) {
				return new Currency[size];
			}
		};
		
	/**
	 * Fields are read back in the same order that writeToParcel writes them, and the two must be
	 * changed together. This path does not call setNumericCode, so no padding is applied here.
	 */
	private Currency(Parcel onParcel) {
		numericCode = onParcel.readString();
		symbol = onParcel.readString();
		charCode = onParcel.readString();
		exponent = onParcel.readInt();
	}
}
