/*
 * Maps each email address category to its text form. parse ignores case and throws
 * IllegalArgumentException when no value matches, and toString returns the same text.
 */
package com.tellalix;

public enum EmailAddressType
{
   Home("Home"),
   Other("Other"),
   Work("Work"),
   Unknown("Unknown")
   ;

   private EmailAddressType(String value)
   {
      this.value = value;
   }

   public static EmailAddressType parse(String value)
   {
      for (final EmailAddressType enumValue : values())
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
