package org.velterix.galmelor.adapters.tax;

/**
 * Class stores information about tax value of the order.
 */
public class TaxRow implements Comparable<TaxRow> {
    //Row consist summary information about values
    public boolean isSummary;

    //If the item is a title
    public boolean isTitle;

    public String name;
    /**
     * Percentage points, shown as-is with a percent sign; 23 means 23%.
     */
    public double rate;
    public double value;

    public TaxRow(boolean isSummary, boolean isTitle, String name, double rate, double value) {
        this.isSummary = isSummary;
        this.isTitle = isTitle;
        this.name = name;
        this.rate = rate;
        this.value = value;
    }

    /**
     * Summary rows always sort after all other rows. Other rows sort ascending by value, e.g. 2.5
     * before 10.0. The title flag plays no part in the order.
     */
    @Override
    public int compareTo(TaxRow taxRow) {
        // Row with summary value should be always as last element on list
        if (this.isSummary) {
            return taxRow.isSummary ? 0 : 1;
        } else if (taxRow.isSummary) {
            return -1;
        }
        return Double.compare(this.value, taxRow.value);
    }
}
