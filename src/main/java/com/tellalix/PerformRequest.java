/*
 * Sends the transaction request XML by HTTPS POST and parses the reply into a Response. When mode
 * and pollMode are both 1 it uses polled transfer: the request is posted, and if no body comes
 * back it sends repeated GET requests to pollUrl, at least timeout milliseconds apart, until a
 * non-empty body arrives or the server URL's timeout runs out. Otherwise the reply is read
 * straight from the POST connection. Every connection goes through openConnection2, which adds the
 * terminal, transaction, token and polled-mode headers. For mode 1, request types needing server
 * notification move the state from TransactionRequestSent to TranasctionResponseReceived.
 */
package com.tellalix;

import android.util.Log;

import com.tellalix.internal.ByteList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

class PerformRequest extends CardEaseCallable
{
   public ServerURL serverUrl;
   public String request;
   /**
    * mode and pollMode are unboxed by the == 1 tests, so pollMode must be non-null whenever mode
    * is 1, or a NullPointerException is thrown.
    */
   public Integer mode = 0;
   public String token;
   public Integer pollMode = null;
   /**
    * In polled mode this is both the read timeout and the minimum gap in milliseconds between poll
    * requests.
    */
   public int timeout;
   public URL pollUrl;

   public PerformRequest(ServerURL serverUrl, String request,
         XMLEncoding encoding, Integer mode, Integer pollMode,
         KevlarState KevlarState, RequestInfo requestInfo, String token,
         URL pollUrl, int timeout)
   {
      super(encoding, requestInfo);
      this.serverUrl = serverUrl;
      this.request = request;
      this.mode = mode;
      state = KevlarState;
      this.token = token;
      this.pollMode = pollMode;
      this.timeout = timeout;
      this.pollUrl = pollUrl;
   }

   public Response call()
         throws CardEaseXMLCommunicationException,
         CardEaseXMLRequestException, CardEaseXMLResponseException
   {
      if (request == null)
         throw new CardEaseXMLRequestException();

      // The POST uses the server URL's own timeout, while the polls below use the timeout field.
      HttpsURLConnection connection = openConnection2(
            serverUrl.getURL(), serverUrl.getTimeout(), true);

      try
      {
         connection.setRequestMethod("POST");
      }
      catch (ProtocolException e)
      {
         throw new CardEaseXMLCommunicationException(
               "Unable to specify communication protocol", e);
      }

      // Any encoding other than UTF_16 or US_ASCII, including null, leaves UTF-8; for example,
      // XMLEncoding.UTF_16 encodes the request bytes as "UTF-16".
      String charset = "UTF-8";
      if (encoding != XMLEncoding.UTF_8)
         if (encoding == XMLEncoding.UTF_16)
            charset = "UTF-16";
         else if (encoding == XMLEncoding.US_ASCII)
            charset = "US-ASCII";

      StringBuilder responseXML = new StringBuilder();

      int responseCode = -1;

      // For request types not needing notification, the state passed in stays unchanged.
      if (mode == 1)
         if (Client.requiresServerNotification(requestInfo.requestType))
            state = KevlarState.TransactionRequestSent;

      if (mode == 1 && pollMode == 1)
      {
         InputStream inputStream = null;

         try
         {
            connection.setReadTimeout(timeout);

            try
            {
               OutputStream outputStream = connection.getOutputStream();
               if (request == null)
                  throw new CardEaseXMLRequestException();
               outputStream.write(request.getBytes(charset));
               inputStream = connection.getInputStream();
               responseCode = connection.getResponseCode();
               if (responseCode != 200)
                  throw new CardEaseXMLCommunicationException(
                        "Unexpected HTTP response: " + responseCode);
            }
            catch (Exception e)
            {
               if (inputStream != null)
                  Log.d("CardEaseXML", "Exception on post: " + responseCode
                        + ", " + inputStream.available());
               else
                  Log.d("CardEaseXML", "Exception on post: " + responseCode);
            }

            // Example: a server timeout of 30000 ms and a poll timeout of 5000 ms allow the first
            // GET at once and each later one at least 5000 ms after the previous one ended, so
            // about six polls fit before stopTime.
            long stopTime = System.currentTimeMillis()
                  + serverUrl.getTimeout();
            long previousQueryTime = 0;
            int gotten = 0;
            Exception networkException = null;

            // getContentLength returns -1 when the length is unknown, so a reply without a
            // Content-Length header also counts as not yet received and starts polling.
            gotten = connection.getContentLength();
            if (gotten < 1)
            {
               if (inputStream != null)
                  inputStream.close();
               connection.disconnect();
            }
            while ((System.currentTimeMillis() < stopTime) && (gotten < 1))
            {
               // previousQueryTime starts at 0, so the first poll never waits.
               if (System.currentTimeMillis() < (previousQueryTime + timeout))
               {
                  try
                  {
                     Thread.sleep((previousQueryTime + timeout)
                           - System.currentTimeMillis());
                  }
                  catch (InterruptedException e)
                  {
                     // poll again without waiting any longer
                  }
               }

               try
               {
                  // Each poll opens a fresh GET connection, and openConnection2 adds the
                  // polled-mode headers to it again.
                  connection = openConnection2(pollUrl, timeout, false);
                  connection.setRequestMethod("GET");
                  responseCode = connection.getResponseCode();
                  inputStream = connection.getInputStream();

                  if (inputStream != null)
                     gotten = connection.getContentLength();

                  // Clearing the error from an earlier failed poll means that only the last
                  // attempt's failure can be reported below.
                  networkException = null;

                  // an empty 200 response means the result is not ready yet
                  if ((responseCode == 200) && (inputStream != null)
                        && (gotten <= 0))
                     continue;

                  // A non-empty body, or any response that is not an empty 200, ends polling; the
                  // gotten check below then decides success.
                  break;
               }
               catch (Exception e)
               {
                  // The short sleep only yields; the next pass still waits for the full interval
                  // because previousQueryTime is updated in finally.
                  networkException = e;

                  try
                  {
                     Thread.sleep(10);
                  }
                  catch (InterruptedException ie)
                  {
                     Log.d("CardEaseXML",
                           "Interrupted when waiting to resending GET");
                  }
               }
               finally
               {
                  // This finally block also runs on continue and break, so every attempt,
                  // successful or not, moves the interval start.
                  previousQueryTime = System.currentTimeMillis();

                  // The connection is kept open only when a body is waiting to be read below.
                  if (gotten < 1)
                  {
                     if (inputStream != null)
                        inputStream.close();
                     connection.disconnect();
                  }
               }
            }

            // This covers both the deadline passing with no body and the last poll failing;
            // networkException may be null in the first case.
            if ((networkException != null) || (gotten < 1))
               throw new CardEaseXMLCommunicationException(
                     "Unable to read HTTP response", networkException);
            
            // readStream closes the stream; the connection is then disconnected.
            responseXML.append(readStream(inputStream));
            
            connection.disconnect();
         }
         catch (IOException e)
         {
            throw new CardEaseXMLCommunicationException(
                  "Unable to retrieve HTTP response code", e);
         }
      }
      else
      {
         try
         {
            OutputStream outputStream = connection.getOutputStream();
            if (request == null)
               throw new CardEaseXMLRequestException();
            outputStream.write(request.getBytes(charset));
         }
         catch (UnknownHostException uhe)
         {
            // Only in mode 1 is the UnknownHostException kept as the cause; the other branch
            // throws a different message without it.
            if (mode == 1)
            {
               throw new CardEaseXMLCommunicationException(
                     "Unable to send request", uhe);
            }
            else
            {
               throw new CardEaseXMLCommunicationException(
                     "Unable to connect to host");
            }
         }
         catch (IOException e)
         {
            throw new CardEaseXMLCommunicationException(
                  "Unable to send request", e);
         }

         try
         {
            responseCode = connection.getResponseCode();
            if (responseCode != 200)
            {
               // The connection is disconnected before the exception is thrown, since nothing more
               // is read from it.
               connection.disconnect();
               throw new CardEaseXMLCommunicationException(
                     "Unexpected HTTP response: " + responseCode);
            }
         }
         catch (IOException e)
         {
            throw new CardEaseXMLCommunicationException(
                  "Unable to retrieve HTTP response code", e);
         }

         try
         {
            responseXML.append(readStream(connection.getInputStream()));
         }
         catch (IOException e)
         {
            connection.disconnect();
            throw new CardEaseXMLCommunicationException(
                  "Unable to read HTTP response", e);
         }
         connection.disconnect();
      }

      // responseXML is never null, so this only rejects an empty body.
      if (responseXML == null || responseXML.length() == 0)
         throw new CardEaseXMLCommunicationException(
               "Unable to retrieve server response");

      Response response = new Response();
      response.parseResponseXML(responseXML.toString());

      // The state advances only after parsing, so a parse failure leaves TransactionRequestSent.
      if (mode == 1)
         if (Client.requiresServerNotification(requestInfo.requestType))
            state = KevlarState.TranasctionResponseReceived;

      return response;
   }

   /**
    * Reads 1024-byte chunks into a ByteList until read returns 0 or -1, closes the stream in
    * finally even when reading fails, and decodes with the platform default charset.
    */
   public static String readStream(InputStream stream) throws IOException
   {
      byte[] buffer = new byte[1024];
      ByteList bytes = new ByteList();

      try
      {
         int gotten;
         while ((gotten = stream.read(buffer, 0, buffer.length)) > 0)
            bytes.add(buffer, 0, gotten);
      }
      finally
      {
         stream.close();
      }

      return new String(bytes.toArray());
   }

   /**
    * Wraps openConnection and adds the request headers, so the POST and every poll carry the same
    * identifiers.
    */
   public final HttpsURLConnection openConnection2(URL url, int timeout,
         Boolean doOutput) throws CardEaseXMLCommunicationException
   {
      HttpsURLConnection connection = openConnection(url, timeout, doOutput);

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

      if (token != null && token.length() > 0)
      {
         connection.setRequestProperty("CardEaseV2-OperationToken", token);
      }

      // In polled mode the server is told the poll interval in milliseconds, and the same value
      // bounds each read.
      if (mode == 1 && pollMode == 1)
      {
         connection.setRequestProperty("CardEaseV2-TransferMode", "polled");
         connection.setRequestProperty(
               "CardEaseV2-TransferModePullIntervalTimeout",
               Integer.toString(timeout));
         connection.setReadTimeout(timeout);
      }

      return connection;
   }
}
