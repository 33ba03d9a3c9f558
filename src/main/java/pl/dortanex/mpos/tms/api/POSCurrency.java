/*
 * Currency as sent back to the terminal: the request currency's codes plus a minor-unit count and
 * a display symbol.
 */
package pl.dortanex.mpos.tms.api;

public class POSCurrency extends POSRequestCurrency {
	private static final long serialVersionUID = 7525087174086826230L;
	/**
	 * A primitive, so it reads 0 until set.
	 */
	private int minorUnit;
	private String symbol;

	public void setMinorUnit(int minorUnit) {
		this.minorUnit = minorUnit;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getMinorUnit() {
		return minorUnit;
	}

}
