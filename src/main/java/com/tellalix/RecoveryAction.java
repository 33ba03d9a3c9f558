/*
 * Chooses how to recover an interrupted transaction, Retry, Void or None, from its request type,
 * the last KevlarState it reached and the response if there was one.
 */
package com.tellalix;

public enum RecoveryAction
{
   None,
   Void,
   Retry;

   public static RecoveryAction determine(RequestType requestType, Response response, KevlarState kevlarState)
   {
      // A null requestType returns None before the switch; a null kevlarState would throw
      // NullPointerException at the switch.
      if (requestType == null)
         return None;
      
      switch (kevlarState)
      {
      case TokenRequestSent:
      case TokenRequestComplete:
      case TransactionRequestSent:
      case TranasctionResponseReceived:
         // Before a response notification is sent, only PartialConfirm, Conf, Update and Void are
         // retried.
         switch (requestType)
         {
         case PartialConfirm:
         case Conf:
         case Update:
         case Void:
            return Retry;
         default:
            return None;
         }
      case ResponseNotificationSent:
         switch (requestType)
         {
         case PartialConfirm:
         case Conf:
         case Update:
         case Void:
            return Retry;
         case Auth:
         case Offline:
         case Refund:
         case VoiceReferralNotification:
            // Example: an Auth whose response is missing, Approved or PartialApproval is voided;
            // any other result code needs nothing.
            if ((response == null)
                  || ((response.getResultCode() == ResultCode.Approved) || (response.getResultCode() == ResultCode.PartialApproval)))
               return Void;
            else
               return None;
         default:
            return None;
         }
      case ResponseNotificationComplete:
      default:
         return None;
      }
   }
}
