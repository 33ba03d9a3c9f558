package com.tellalix;

/**
 * Enumeration of possible PhoneNumber types
 */
public enum PhoneNumberType
{
   /**
    * The codes equal the constant names. parse matches them ignoring case, and toString returns
    * them.
    */
   Home("Home"),
   Mobile("Mobile"),
   Other("Other"),
   Work("Work"),
   Unknown("Unknown");

   public final String code;

   private PhoneNumberType (String code)
   {
      this.code = code;
   }

   /**
    * @param code Phone number type value (Home,Mobile,Other, Work,Unknown)
    * @return PhoneNumberType
    * @throws IllegalArgumentException for unknown codes
    */
   public static PhoneNumberType parse(String code)
   {
      for (PhoneNumberType state : PhoneNumberType.values())
      {
         // Case-insensitive match. A null code throws NullPointerException instead of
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
