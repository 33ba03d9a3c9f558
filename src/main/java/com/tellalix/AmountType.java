/*
 * Maps each amount type to its text form. parse matches that text ignoring case and throws
 * IllegalArgumentException when nothing matches. toString returns the text unchanged.
 */
package com.tellalix;

public enum AmountType
{
   Unknown("Unknown"),
   Actual("Actual"),
   Estimate("Estimate")
   ;

   private AmountType(String value)
   {
      this.value = value;
   }

   /**
    * A null argument fails with NullPointerException on the first comparison, because the
    * comparison is called on the argument.
    */
   public static AmountType parse(String value)
   {
      for (final AmountType enumValue : values())
         if (value.equalsIgnoreCase(enumValue.value))
            return enumValue;

      throw new IllegalArgumentException("Unknown code: " + value);
   }

   @Override
   public String toString()
   {
      return this.value;
   }

   public final String value;
}
