package com.tellalix;

/**
 * Enumeration of possible IAV format codes
 */
public enum IAVFormat
{
   /**
    * toString returns these codes, so changing one changes the wire text.
    */
   AsciiHex("AsciiHex"),
   Base64("Base64");

   public final String code;

   private IAVFormat(String code)
   {
      this.code = code;
   }

   /**
    * @param code IAV format value (AsciiHex, Base64)
    * @return IAVFormat value
    * @throws IllegalArgumentException for unknown codes
    */
   public static IAVFormat parse(String code)
   {
      for (IAVFormat state : IAVFormat.values())
      {
         // Case-insensitive match. A null code throws NullPointerException here, not
         // IllegalArgumentException.
         if (code.equalsIgnoreCase(state.code))
         {
            return state;
         }
      }

      throw new IllegalArgumentException("Unknown code: " + code);
   }

   public String toString()
   {
      return code;
   }
}
