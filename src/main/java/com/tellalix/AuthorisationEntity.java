/*
 * Lists the party that authorised a transaction, each tied to a text code. Empty carries "-1"
 * rather than a name, so parse("-1") returns Empty. parse ignores case and throws
 * IllegalArgumentException when no code matches.
 */
package com.tellalix;

public enum AuthorisationEntity
{
   Empty("-1"),
   Acquirer("Acquirer"),
   CardAcceptor("CardAcceptor"),
   CardIssuer("CardIssuer"),
   CardScheme("CardScheme"),
   Unknown("Unknown")
   ;

   private AuthorisationEntity(String value)
   {
      this.value = value;
   }

   public static AuthorisationEntity parse(String value)
   {
      for (final AuthorisationEntity enumValue : values())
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
