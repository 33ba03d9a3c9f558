package com.tellalix;

/**
 * Enumeration of recurring transaction frequencies
 */
public enum Frequency
{
   /**
    * Empty's code is "-1", so parse("-1") returns Empty and toString() gives "-1" rather than the
    * constant name.
    */
   Empty("-1"),
   AdHoc("AdHoc"),
   Daily("Daily"),
   Weekly("Weekly"),
   Fortnightly("Fortnightly"),
   Monthly("Monthly"),
   Quarterly("Quarterly"),
   HalfYearly("HalfYearly"),
   Yearly("Yearly");

   public final String code;

   private Frequency(String code)
   {
      this.code = code;
   }

   /**
    * @param code frequency code (AdHoc, Daily etc)
    * @return frequency
    * @throws IllegalArgumentException for unknown codes
    */
   public static Frequency parse(String code)
   {
      // Matching ignores case. A null code throws NullPointerException here, not
      // IllegalArgumentException.
      for (Frequency state : Frequency.values())
         if (code.equalsIgnoreCase(state.code))
            return state;
      throw new IllegalArgumentException("Unknown code: " + code);
   }

   public String toString()
   {
      return code;
   }
}
