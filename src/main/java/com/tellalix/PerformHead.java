/*
 * Obtains an operation token and operation GUID from the server by sending an HTTPS HEAD request
 * and reading two response headers. The terminal ID and transaction GUID are sent as request
 * headers when they are present. The inherited state field moves to TokenRequestSent before the
 * exchange and to TokenRequestComplete only after both headers are read, so after a failure it
 * shows how far the exchange got. These are the same KevlarState values that
 * RecoveryAction.determine maps to a recovery choice. Any connection failure, non-200 response or
 * missing header becomes a CardEaseXMLCommunicationException.
 */
package com.tellalix;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

class PerformHead extends CardEaseCallable
{
   public int timeout;
   public URL url;

   public PerformHead(URL url, int timeout, RequestInfo requestInfo, XMLEncoding encoding)
   {
      super(encoding, requestInfo);
      this.url = url;
      this.timeout = timeout;
   }

   public OperationResponse call() throws CardEaseXMLCommunicationException
   {
      // The false argument is passed the same way as doOutput in openConnection2; a HEAD request
      // has no body to write.
      HttpsURLConnection connection = openConnection(url, timeout, false);

      try
      {
         connection.setRequestMethod("HEAD");
      }
      catch (ProtocolException e)
      {
         throw new CardEaseXMLCommunicationException("Unknown protocol", e);
      }

      // requestInfo may be null here, and each header is added only when its value is non-empty.
      if (requestInfo != null)
      {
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
      }

      String operationToken = null;
      String operationId = null;

      // State is set before the request, so an exception thrown below leaves TokenRequestSent
      // behind.
      state = KevlarState.TokenRequestSent;

      int responseCode = -1;

      try
      {
         responseCode = connection.getResponseCode();
         // Error status codes make getInputStream throw IOException, so those are reported as
         // "Unable to retrieve HTTP response code" rather than by the non-200 check.
         InputStream inputStream = connection.getInputStream();
         inputStream.close();
         connection.disconnect();
         if (responseCode != 200)
         {
            throw new CardEaseXMLCommunicationException(
                  "Unexpected HTTP response: " + responseCode);
         }
      }
      catch (UnknownHostException e)
      {
         throw new CardEaseXMLCommunicationException(
               "Unable to connect to host", e);
      }
      catch (IOException e)
      {
         throw new CardEaseXMLCommunicationException(
               "Unable to retrieve HTTP response code", e);
      }

      operationToken = connection.getHeaderField("CardEaseV2-OperationToken");
      operationId = connection.getHeaderField("CardEaseV2-OperationGUID");

      // Both values must be present and non-empty; an empty header counts as missing.
      if (operationToken == null || operationToken.length() == 0
            || operationId == null || operationId.length() == 0)
         throw new CardEaseXMLCommunicationException(
               "Unable to retrieve server token");

      state = KevlarState.TokenRequestComplete;

      // The GUID is passed first and the token second.
      return new OperationResponse(operationId, operationToken);
   }
}
