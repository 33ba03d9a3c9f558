package com.tellalix;

/**
 * Enumeration of CardEase transaction request types
 */
public enum RequestType
{
   /**
    * Each code equals its constant name. parse matches these ignoring case, and toString returns
    * the code.
    */
   Auth("Auth"),
   Conf("Conf"),
   ICCManagement("ICCManagement"),
   Offline("Offline"),
   PartialConfirm("PartialConfirm"),
   PreAuth("PreAuth"),
   Query("Query"),
   Recurring("Recurring"),
   Refund("Refund"),
   Test("Test"),
   Update("Update"),
   VoiceReferralNotification("VoiceReferralNotification"),
   Void("Void");

   public final String code;

   private RequestType(String code)
   {
      this.code = code;
   }

   /**
    * @param code request type code
    * @return request type
    * @throws IllegalArgumentException for unknown codes
    */
   public static RequestType parse(String code)
   {
      for (RequestType state : RequestType.values())
      {
         // Case-insensitive match. A null code throws NullPointerException, while an unknown code
         // throws IllegalArgumentException.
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
