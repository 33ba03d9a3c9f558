package com.tellalix;

/**
 * Enumeration of product risks
 */
public enum ProductRisk
{
   /**
    * toString returns these codes, and parse accepts them in any letter case.
    */
   VeryLow("VeryLow"),
   Low("Low"),
   Medium("Medium"),
   High("High"),
   VeryHigh("VeryHigh");

   public final String code;

   private ProductRisk (String code)
   {
      this.code = code;
   }

   /**
    * @param code product risk code (VeryLow, Low, Medium, High, VeryHigh)
    * @return product risk
    * @throws IllegalArgumentException for unknown codes
    */
   public static ProductRisk parse(String code)
   {
      // A null code throws NullPointerException; an unknown code throws IllegalArgumentException.
      for (ProductRisk state : ProductRisk.values())
         if (code.equalsIgnoreCase(state.code))
            return state;

      throw new IllegalArgumentException("Unknown code: " + code);
   }

   public String toString()
   {
      return code;
   }
}
