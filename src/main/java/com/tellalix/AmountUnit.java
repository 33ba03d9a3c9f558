/*
 * Marks an amount as given in major or minor units, each tied to its text form. parse ignores
 * case, so "minor" gives Minor, and it throws IllegalArgumentException for any other string.
 */
package com.tellalix;

public enum AmountUnit
{
   Major("Major"),
   Minor("Minor")
   ;

   private AmountUnit(String value)
   {
      this.value = value;
   }

   public static AmountUnit parse(String value)
   {
      for (final AmountUnit enumValue : values())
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
