package com.tellalix;

public enum ICCTagValueType
{
   AsciiHex("AsciiHex"),
   /**
    * The constant String hides java.lang.String inside this enum body, yet the field and parameter
    * declarations below still resolve to java.lang.String.
    */
   String("String");

   public final String code;

   private ICCTagValueType(String code)
   {
      this.code = code;
   }

   /**
	 * @param code Tag Value Type value (String, AsciiHex)
	 * @return ICCTagValueType value
	 * @throws IllegalArgumentException for unknown codes
	 */
   public static ICCTagValueType parse(String code)
   {
      for (ICCTagValueType state : ICCTagValueType.values())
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
