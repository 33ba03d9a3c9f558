/*
 * Sends a response notification to the server as an HTTPS POST carrying the operation token, and
 * reports whether the server acknowledged it. The state passed in is replaced by
 * ResponseNotificationSent before the request, and by ResponseNotificationComplete only when the
 * body is exactly "OK". A non-200 response or a read failure throws
 * CardEaseXMLCommunicationException.
 */
package com.tellalix;


import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class PerformPost extends CardEaseCallable
{
   public String token;
   public int timeout;
   public URL url;

   public PerformPost(URL url, int timeout, XMLEncoding encoding,
         RequestInfo requestInfo, KevlarState kevlarState, String token)
   {
      super(encoding, requestInfo);
      // The state is taken from the caller so that it carries on from the earlier steps of the
      // same transaction.
      this.state = kevlarState;
      this.token = token;
      this.url = url;
      this.timeout = timeout;
   }

   public Boolean call() throws CardEaseXMLCommunicationException
   {
      HttpsURLConnection connection = openConnection(url, timeout, true);

      try
      {
         connection.setRequestMethod("POST");
      }
      catch (ProtocolException e)
      {
         throw new CardEaseXMLCommunicationException(
               "Unable to specify communication protocol", e);
      }

      // Unlike PerformHead, requestInfo is not checked for null, so the caller must always supply
      // it.
      if (requestInfo.terminalId != null && requestInfo.terminalId.length() > 0)
      {
         connection.setRequestProperty("CardEaseV2-TerminalID",
               requestInfo.terminalId);
      }

      if (requestInfo.transactionGuid != null && requestInfo.transactionGuid.length() > 0)
      {
         connection.setRequestProperty("CardEaseV2-TransactionGUID",
               requestInfo.transactionGuid);
      }

      // The token from the HEAD step is attached only if non-empty; otherwise the POST goes
      // without it.
      if (token != null && token.length() > 0)
      {
         connection.setRequestProperty("CardEaseV2-OperationToken", token);
      }

      // Set before the request, so a failure below leaves ResponseNotificationSent, which
      // RecoveryAction.determine maps to Retry or Void.
      state = KevlarState.ResponseNotificationSent;

      int responseCode = -1;

      String responseXML;

      try
      {
         responseCode = connection.getResponseCode();
         if (responseCode != 200)
            throw new CardEaseXMLCommunicationException(
                  "Unexpected HTTP response: " + responseCode);

         // The body is read to its end, the stream closed, and decoded with the platform default charset.
         responseXML = PerformRequest.readStream(connection.getInputStream());
      }
      catch (IOException e)
      {
         throw new CardEaseXMLCommunicationException(
               "Unable to read HTTP response", e);
      }

      // The comparison is exact and case-sensitive: "ok" or "OK" with a trailing newline returns
      // false and leaves the state at ResponseNotificationSent.
      if (responseXML.equals("OK"))
      {
         state = KevlarState.ResponseNotificationComplete;
         return true;
      }
      else
      {
         return false;
      }
   }
}
