/*
 * Holds the money totals of one cash report: cash and non-cash profit, their refunds, the initial
 * state value and the counted value. All fields start at zero and are public, so they can be set
 * directly or through the setters.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

public class CashReportContainer {
    public double nonCashProfit = 0;
    public double cashProfit = 0;
    public double refundCashProfit = 0;
    public double refundNonCashProfit = 0;
    public double initialStateValue = 0;
    public double countedValue = 0;
 
    public double getNonCashProfit() {
        return nonCashProfit;
    }

    public double getCashProfit() {
        return cashProfit;
    }

    public double getRefundCashProfit() {
        return refundCashProfit;
    }

    public double getRefundNonCashProfit() {
        return refundNonCashProfit;
    }

    /**
     * Setters return this, so calls chain: new
     * CashReportContainer().setCashProfit(120.5).setNonCashProfit(30) gives one object with both
     * values set and the others still zero.
     */
    public CashReportContainer setNonCashProfit(double nonCashProfit) {
        this.nonCashProfit =  nonCashProfit;
        return this;
    }

    public CashReportContainer setCashProfit(double cashProfit) {
        this.cashProfit = cashProfit;
        return this;
    }
 
    public CashReportContainer setRefundCashProfit(double refundCashProfit) {
        this.refundCashProfit = refundCashProfit;
        return this;
    }
 
    public CashReportContainer setRefundNonCashProfit(double refundNonCashProfit) {
        this.refundNonCashProfit = refundNonCashProfit;
        return this;
    }

    public double getInitialStateValue() {
        return initialStateValue;
    }

    public CashReportContainer setInitialStateValue(double initialStateValue) {
        this.initialStateValue = initialStateValue;
        return this;
    }

    public double getCountedValue() {
        return countedValue;
    }

    public CashReportContainer setCountedValue(double countedValue) {
        this.countedValue = countedValue;
        return this;
    }
}
