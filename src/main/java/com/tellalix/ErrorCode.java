/*
 * Maps each error condition to its numeric code, held as text. Empty carries "-1", and every other
 * constant holds a code of four digits. parse looks up a constant by its code, and getCode turns
 * the code into an int.
 */
package com.tellalix;

public enum ErrorCode
{
   Empty("-1"),
   AmountInvalid("1241"),
   AmountMissing("1240"),
   AmountTooLarge("1243"),
   AmountTooSmall("1242"),
   CardBanned("1005"),
   CardDetailsNotFound("2111"),
   CardDetailsUnavailable("2110"),
   CardEaseReferenceInvalid("2101"),
   CardEaseReferenceMissing("2100"),
   CardHashInvalid("1236"),
   CardReferenceInvalid("1235"),
   CardSchemeNotSupported("1003"),
   CardUsageExceeded("1004"),
   ExpiredCard("1001"),
   ExpiryDateInvalid("1211"),
   ExpiryDateMissing("1210"),
   InvalidData("8004"),
   InvalidMessageType("8002"),
   InvalidXMLRequest("8001"),
   IssueNoInvalid("1231"),
   IssueNoMissing("1230"),
   MessageTypeMissing("1250"),
   MessageTypeInvalid("1251"),
   NotAllowed("1006"),
   PANFailsLuhnCheck("1204"),
   PANInvalid("1201"),
   PANMissing("1200"),
   PANTooLong("1202"),
   PANTooShort("1203"),
   PreValidCard("1002"),
   StartDateInvalid("1221"),
   StartDateMissing("1220"),
   TemporarilyUnavailable("7000"),
   TerminalIDDisabled("2004"),
   TerminalIDInvalid("2003"),
   TerminalIDMissing("2001"),
   TerminalIDUnknown("2002"),
   TerminalUsageExceeded("2005"),
   TransactionAlreadyRefunded("2203"),
   TransactionAlreadySettled("2201"),
   TransactionAlreadyVoided("2202"),
   TransactionKeyIncorrect("2023"),
   TransactionKeyInvalid("2022"),
   TransactionKeyMissing("2021"),
   TransactionNotFound("2200"),
   TransactionOriginallyDeclined("2204"),
   XMLDecryptionError("8005"),
   XMLElementMissing("8003")
   ;

   private ErrorCode(String value)
   {
      this.value = value;
   }

   /**
    * The match is by exact text, ignoring case, so "1241" gives AmountInvalid but "01241" or "
    * 1241" throws IllegalArgumentException.
    */
   public static ErrorCode parse(String value)
   {
      for (final ErrorCode enumValue : values())
         if (value.equalsIgnoreCase(enumValue.value))
            return enumValue;

      throw new IllegalArgumentException("Unknown code: " + value);
   }

   /**
    * Every constant holds a plain integer string, so parsing never fails for these values. Empty
    * gives -1, and TemporarilyUnavailable gives 7000.
    */
   public int getCode()
   {
      return Integer.parseInt(this.value);
   }

   @Override
   public String toString()
   {
      return this.value;
   }

   public final String value;
}
