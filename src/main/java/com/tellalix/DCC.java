/*
 * Holds the details of a dynamic currency conversion (DCC) as strings, with accessors, and
 * provides static BigDecimal helpers for the conversion arithmetic. Convert first builds a final
 * rate: the exchange rate marked up by a percentage margin, then truncated to a given scale. It
 * then multiplies each of four base amounts by that rate, rounding the results up to a scale. The
 * results are returned in a DccConvertResult and also printed to standard output.
 */
package com.tellalix;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DCC
{
   public String amount = null;
   /**
    * Both unit fields start as Major until a setter changes them.
    */
   public AmountUnit amountUnit = AmountUnit.Major;
   public String amountOther = null;
   public String amountOtherTransactionFee = null;
   public String amountTip = null;
   public String currencyCode = null;
   public String marginRate = null;
   public String exchangeRate = null;
   public String commissionAmount = null;
   public AmountUnit commissionAmountUnit = AmountUnit.Major;

   /**
    * quoteUUID is passed as the scale for every converted amount, so it sets how many decimal
    * places each DCC amount keeps. All four amounts must be non-null, because each one is
    * converted and then printed.
    */
   public static DccConvertResult Convert(int quoteUUID,
                                          BigDecimal amount,
                                          BigDecimal amountOther,
                                          BigDecimal amountOtherTransactionFee,
                                          BigDecimal amountTip,
                                          BigDecimal exchangeRate,
                                          int exchangeRateScale,
                                          BigDecimal marginRate,
                                          BigDecimal marginRateScale)
   {
      DccConvertResult ret = new DccConvertResult();
      ret.setFinalRate(CalculateFinalRate(exchangeRate, marginRate, exchangeRateScale));
      ret.setDccAmount(ConvertTo(amount, ret.getFinalRate(), quoteUUID));
      ret.setDccAmountOther(ConvertTo(amountOther, ret.getFinalRate(), quoteUUID));
      ret.setDccAmountOtherTransactionFee(ConvertTo(amountOtherTransactionFee, ret.getFinalRate(), quoteUUID));
      ret.setDccAmountTip(ConvertTo(amountTip, ret.getFinalRate(), quoteUUID));

      System.out.println(String.format("FinalRate = %s", ret.getFinalRate().toString()));
      System.out.println(String.format("Base: Amount=%s\tAmountOther=%s\tAmountOtherTransactionFee=%s\tAmountTip=%s",
              amount.toString(),
              amountOther.toString(),
              amountOtherTransactionFee.toString(),
              amountTip.toString()));
      System.out.println(String.format("DCC : Amount=%s\tAmountOther=%s\tAmountOtherTransactionFee=%s\tAmountTip=%s",
              ret.getDccAmount().toString(),
              ret.getDccAmountOther().toString(),
              ret.getDccAmountOtherTransactionFee().toString(),
              ret.getDccAmountTip().toString()));

      return ret;
   }

   /**
    * Computes rate + rate × margin / 100 and truncates the result. For example, a rate of 1.2 with
    * a margin of 2.5 gives 1.2 + 0.0300 = 1.2300, which truncates to 1.23 at scale 4. Dividing by
    * 100 always gives a terminating decimal, so this exact divide cannot throw.
    */
   public static BigDecimal CalculateFinalRate(BigDecimal exchangeRate,
                                               BigDecimal marginRate,
                                               int exchangeRateScale)
   {
      return Truncate(exchangeRate.add(exchangeRate.multiply(marginRate).
              divide(new BigDecimal(100))), exchangeRateScale);
   }

   /**
    * Drops the digits beyond scale, moving toward zero. For example, 1.23456 at scale 2 splits
    * into 1 and 0.23456; 0.23456 × 100 = 23.456 becomes 23, and 1 + 23/100 = 1.23. Likewise -1.239
    * becomes -1.23. The integer part goes through intValue, so it must fit in an int. pow rejects
    * a negative scale.
    */
   public static BigDecimal Truncate(BigDecimal decimal, int scale)
   {
      BigDecimal fPart = new BigDecimal(decimal.intValue());
      fPart = decimal.subtract(fPart);
      BigDecimal mult = new BigDecimal(10).pow(scale);
      BigDecimal tmp = new BigDecimal((fPart.multiply(mult)).intValue());
      fPart = new BigDecimal(decimal.intValue());
      return fPart.add(tmp.divide(mult));
   }

   /**
    * The quotient is taken to scale places, so one that does not terminate, as with 1/3, is
    * rounded too. The result is rounded away from zero.
    */
   public static BigDecimal ConvertFrom(BigDecimal decimal, BigDecimal rate, int scale)
   {
      // For example, 10 divided by 3 at scale 2 gives 3.34.
      return decimal.divide(rate, scale, RoundingMode.UP);
   }

   /**
    * The product is exact before rounding. For example, 10.00 × 1.2345 = 12.345000, which becomes
    * 12.35 at scale 2 with RoundingMode.UP.
    */
   public static BigDecimal ConvertTo(BigDecimal decimal, BigDecimal rate, int scale)
   {
      return decimal.multiply(rate).setScale(scale, RoundingMode.UP);
   }

   public java.lang.String getAmount()
   {
      return this.amount;
   }

   public java.lang.String getAmountOther()
   {
      return this.amountOther;
   }

   public java.lang.String getAmountOtherTransactionFee()
   {
      return this.amountOtherTransactionFee;
   }

   public java.lang.String getAmountTip()
   {
      return this.amountTip;
   }

   public AmountUnit getAmountUnit()
   {
      return this.amountUnit;
   }

   /** Commission amount for the DCC transaction */
   public java.lang.String getCommissionAmount()
   {
      return this.commissionAmount;
   }

   /** Amount unit applicable for CommissionAmount element */
   public AmountUnit getCommisssionAmountUnit()
   {
      return this.commissionAmountUnit;
   }

   public java.lang.String getCurrencyCode()
   {
      return this.currencyCode;
   }

   public java.lang.String getExchangeRate()
   {
      return this.exchangeRate;
   }

   public java.lang.String getMarginRate()
   {
      return this.marginRate;
   }

   public void setAmount(String amount)
   {
      this.amount = amount;
   }

   public void setAmountOther(String amountOther)
   {
      this.amountOther = amountOther;
   }

   public void setAmountOtherTransactionFee(String amountOtherTransactionFee)
   {
      this.amountOtherTransactionFee = amountOtherTransactionFee;
   }

   public void setAmountTip(String amountTip)
   {
      this.amountTip = amountTip;
   }

   public void setAmountUnit(AmountUnit amountUnit)
   {
      this.amountUnit = amountUnit;
   }

   public void setCommissionAmount(String commissionAmount)
   {
      this.commissionAmount = commissionAmount;
   }

   public void setCommisssionAmountUnit(AmountUnit commissionAmountUnit)
   {
      this.commissionAmountUnit = commissionAmountUnit;
   }

   public void setCurrencyCode(String currencyCode)
   {
      this.currencyCode = currencyCode;
   }

   public void setExchangeRate(String exchangeRate)
   {
      this.exchangeRate = exchangeRate;
   }

   public void setMarginRate(String marginRate)
   {
      this.marginRate = marginRate;
   }

   @Override
   public String toString()
   {
      // Only the amount is included, and the other fields are left out.
      return "DCC: " +
              "Amount=" + this.amount;
   }
}
