package com.tellalix;

/**
 * Enumeration of recurring transaction frequency rounding types
 */
public enum FrequencyRounding
{
   /**
    * The codes equal the constant names, and parse matches them without regard to case.
    */
   Down("Down"),
   Up("Up");

   public final String code;

   private FrequencyRounding(String code)
   {
      this.code = code;
   }

   /**
    * @param code frequency rounding code (Down, Up)
    * @return frequency rounding
    * @throws IllegalArgumentException for unknown codes
    */
   public static FrequencyRounding parse(String code)
   {
      // A null code throws NullPointerException before any comparison is made.
      for (FrequencyRounding frequencyRounding : FrequencyRounding.values())
         if (code.equalsIgnoreCase(frequencyRounding.code))
            return frequencyRounding;
      throw new IllegalArgumentException("Unknown code: " + code);
   }

   public String toString()
   {
      return code;
   }
}
