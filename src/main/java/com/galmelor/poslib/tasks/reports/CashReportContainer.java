package com.galmelor.poslib.tasks.reports;

/**
 * The cash and non-cash takings (and refunds) that CashReportAsyncTask.doCalc adds up for a
 * report.
 */
public class CashReportContainer {

    public double cashProfit;
    public double nonCashProfit;
    public double refundCashProfit;
    public double refundNonCashProfit;

    public CashReportContainer setCashProfit(double cashProfit) {
        this.cashProfit = cashProfit;
        return this;
    }

    public CashReportContainer setNonCashProfit(double nonCashProfit) {
        this.nonCashProfit = nonCashProfit;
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
}
