/*
 * Sends CardEase XML requests to a list of servers, trying each in turn until one answers without
 * a communication error. processRequest takes either a Request object, which is validated and
 * written to XML, or a raw XML string. sendRequest then gets the header values it needs from
 * parseRequestInfo. Each network step runs as a CardEaseCallable on its own single-thread
 * executor, bounded by a timeout in executeWithTimeout. In reliability mode 1, a PerformHead task
 * before the request obtains a notification ID and a server ID, and a PerformPost task afterwards
 * reports back to the operation URL. Config options sit in one static map shared by every Client.
 */
package com.tellalix;

import android.util.Log;

import com.tellalix.internal.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Client
{
   /**
    * Entries are tried in list order, and null entries are skipped.
    */
   public List<ServerURL> serverURLs = new ArrayList<ServerURL>();
   public Request request = new Request();
   public Response response = null;
   public XMLEncoding xmlEncoding = XMLEncoding.UTF_8;
   public KevlarState kevlarState = KevlarState.None;

   public static String sdkName = "CardEaseXMLClient-Android";        //$NON-NLS-1$
   public static String sdkVersion = "1.5.0.0";                      //$NON-NLS-1$

   /**
    * Keys are stored lower-cased by setConfigOption, so a lookup matches regardless of the case
    * used when the option was set.
    */
   public static HashMap<String, Object> configOptions = new HashMap<String, Object>();
   /**
    * Stays null until a processRequest overload sets it. parseRequestInfo treats null like false
    * and parses the XML string.
    */
   public Boolean requestFromObject; // record if the current request was derived from an object or string

   /**
    * A null name, or a key that is not present, returns defaultValue. For example,
    * setConfigOption("ReliabilityMode", 1) stores the value under "reliabilitymode", so
    * lookupConfigOption(ConfigOptions.ReliabilityMode, 0) returns 1. sendRequest casts the mode
    * and timeout options to Integer, so those options must hold Integer values.
    */
   public static Object lookupConfigOption (String name, Object defaultValue)
   {
      String resultName = null;
      Object result = null;

      if (name != null)
         resultName = name.toLowerCase();

      if (resultName != null && configOptions.containsKey (resultName))
         result = configOptions.get (resultName);
      else
         result = defaultValue;

      return result;
   }

   public static URL buildOperationURL (URL url)
   {
      try {
         return new URL (url.getProtocol(), url.getHost(), url.getPort(), (String)lookupConfigOption (ConfigOptions.OperationPath, "/operation.cex"));
      }
      catch (MalformedURLException urlEx)
      {
         return null;
      }

   }

   public static Boolean requiresServerNotification (RequestType requestType)
   {
      // A missing type is treated as needing notification, which is the cautious choice when the
      // XML header could not be read.
      if (requestType == null)
         return true; // assume yes

      switch (requestType)
      {
      case Auth:
      case Conf:
      case Offline:
      case PartialConfirm:
      case PreAuth:
      case Recurring:
      case Refund:
      case Update:
      case VoiceReferralNotification:
      case Void:
         return true; // these all require server notification
      default:
         return false; // these do not require server notification
      }
   }

   public class ConfigOptions
   {
      public static final String OperationPath = "OperationPath";
      public static final String ReliabilityMode = "ReliabilityMode";
      public static final String TransferMode = "TransferMode";
      public static final String OperationHeadTimeout = "OperationHeadTimeout";
      public static final String OperationPostTimeout = "OperationPostTimeout";
      public static final String TransferModePullIntervalTimeout = "TransferModePullIntervalTimeout";
   }

   public static String getCardEaseXMLSDKName()
   {
      return sdkName;
   }

   public static String getCardEaseXMLSDKVersion()
   {
      return sdkVersion;
   }

   /**
    * A null value removes the key, so later lookups fall back to the default the caller supplies.
    */
   public static void setConfigOption (String name, Object value)
   {
      String resultName = null;

      if (name != null)
         resultName = name.toLowerCase();

      if (value == null)
         configOptions.remove (resultName);
      else
         configOptions.put (resultName, value);
   }

   public void addServerURL(ServerURL serverURL)
   {
      // The list is recreated here because setServerURLs can leave it null.
      if (this.serverURLs == null)
         this.serverURLs = new ArrayList<ServerURL>();
      this.serverURLs.add(serverURL);
   }

   /**
    * For a request built from an object, the header values are read from the Request directly.
    * Otherwise the values are taken from the first text child of the first CardEaseReference,
    * TerminalID and MessageType elements in the XML. Any parse failure is logged and swallowed,
    * which leaves the unread fields null.
    */
   public RequestInfo parseRequestInfo (String requestXML) throws CardEaseXMLCommunicationException
   {
      final RequestInfo info = new RequestInfo();

      if (Boolean.TRUE.equals(this.requestFromObject))
      {
         info.terminalId = this.request.getTerminalID();
         info.cardEaseReference = this.request.getCardEaseReference();
         info.requestType = this.request.getRequestType();
      }
      else if (requestXML != null)
      {
         // The bytes are produced in the same charset as the configured encoding, so the parser
         // reads the document as it was written. Any encoding other than UTF-16 or US-ASCII uses
         // UTF-8.
         String charsetName = "UTF-8";
         if (this.xmlEncoding != XMLEncoding.UTF_8)
         {
            if(this.xmlEncoding == XMLEncoding.UTF_16)
            {
               charsetName = "UTF-16";
            }
            else if(this.xmlEncoding == XMLEncoding.US_ASCII)
            {
               charsetName = "US-ASCII";
            }
         }

         InputStream stream;
         try
         {
            // getBytes with a charset name can throw UnsupportedEncodingException, which is an
            // IOException.
            stream = new ByteArrayInputStream(requestXML.getBytes(charsetName));
         }
         catch (final IOException ioe)
         {
            throw new CardEaseXMLCommunicationException("Unable to send request", ioe);
         }

         // Put the XML in a DOM to read the request header values
         final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         try
         {
            // Do not resolve external entities in the request XML
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         }
         catch (final ParserConfigurationException pce)
         {
            // Not supported by this parser
         }
         Document doc;
         try
         {
            // Parse the XML from input stream
            final DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.parse(stream);

            // Get the element(s) containing the request header values
            NodeList nodes;
            nodes = doc.getElementsByTagName("CardEaseReference");
            if (nodes != null && nodes.getLength() > 0)
            {
               // Get the value of the CardEaseReference
               NodeList childList = nodes.item(0).getChildNodes();
               if (childList != null && childList.getLength() > 0)
               {
                  Node child = childList.item(0);
                  info.cardEaseReference = child.getNodeValue();
               }
            }
            nodes = doc.getElementsByTagName("TerminalID");
            if (nodes != null && nodes.getLength() > 0)
            {
               // Get the value of TerminalID
               NodeList childList = nodes.item(0).getChildNodes();
               if (childList != null && childList.getLength() > 0)
               {
                  Node child = childList.item(0);
                  info.terminalId = child.getNodeValue();
               }
            }
            nodes = doc.getElementsByTagName("MessageType");
            if (nodes != null && nodes.getLength() > 0)
            {
               // Get the value of MessageType
               NodeList childList = nodes.item(0).getChildNodes();
               if (childList != null & childList.getLength() > 0)
               {
                  Node child = childList.item(0);
                  // valueOf needs the exact constant name, including case. A non-matching name
                  // throws, the catch below swallows it, and requestType stays null.
                  // requiresServerNotification then treats that null as needing notification.
                  info.requestType = RequestType.valueOf(child.getNodeValue());
               }
            }
         }
         catch (Exception e)
         {
            Log.d("CardEaseXMLClient", "Failed to retrieve CardEaseV2 request header information");
         }
      }
      return info;
   }

   public final Response sendRequest (ServerURL server, String requestXML) throws CardEaseXMLCommunicationException,
           CardEaseXMLRequestException,
           CardEaseXMLResponseException
   {
      final RequestInfo info = parseRequestInfo(requestXML);
      // The mode defaults to 0, which skips both notification steps.
      final int reliabilityMode = ((Integer)lookupConfigOption (ConfigOptions.ReliabilityMode, 0)).intValue();
      String notificationID = null;
      OperationResponse operation = null;

      if (reliabilityMode == 1 && requiresServerNotification (info.requestType))
      {
         // The same OperationHeadTimeout value, 10000 ms by default, is given to the task and used
         // to bound the wait for it.
         operation = executeWithTimeout (new PerformHead(buildOperationURL(server.getURL()),
                 ((Integer)lookupConfigOption (ConfigOptions.OperationHeadTimeout, 10000)).intValue(),
                 info,
                 this.xmlEncoding),
                 ((Integer)lookupConfigOption (ConfigOptions.OperationHeadTimeout, 10000)).intValue(),
                 info.requestType, null, OperationResponse.class);
         notificationID = operation.notificationID;
      }

      PerformRequest operationRequest = new PerformRequest(server,
              requestXML, this.xmlEncoding,
              ((Integer)lookupConfigOption (ConfigOptions.ReliabilityMode, 0)).intValue(),
              ((Integer)lookupConfigOption (ConfigOptions.TransferMode, 0)).intValue(),
              this.kevlarState,
              info,
              notificationID,
              buildOperationURL(server.getURL()),
              ((Integer)lookupConfigOption (ConfigOptions.TransferModePullIntervalTimeout, 5000)).intValue());
      // The server's own timeout bounds the whole request. A server ID is passed only when the
      // PerformHead step ran, so that exceptions from this step can carry it.
      this.response = executeWithTimeout (operationRequest, server.getTimeout(), info.requestType, operation != null? operation.serverID : null, Response.class);

      // The post step follows only after a response has been stored, so a recovery action computed
      // on failure here can take that response into account.
      if (reliabilityMode == 1 && requiresServerNotification (info.requestType))
      {
         // Posting needs a notification ID and a server ID from the PerformHead step, and both
         // must be non-empty.
         if (operation == null || notificationID == null || notificationID.length() == 0 || operation.serverID == null || operation.serverID.length() == 0)
            throw new CardEaseXMLCommunicationException("Unable to notify server of response", operation.serverID, RecoveryAction.determine(info.requestType, response, kevlarState));

         PerformPost postOperation = new PerformPost(buildOperationURL(server.getURL()),
                 ((Integer)lookupConfigOption (ConfigOptions.OperationPostTimeout, 10000)).intValue(),
                 this.xmlEncoding, info, this.kevlarState, notificationID);
         Boolean posted = executeWithTimeout (postOperation, ((Integer)lookupConfigOption (ConfigOptions.OperationPostTimeout, 10000)).intValue(), info.requestType, operation.serverID, Boolean.class);
         // A false result from the post task means the server turned the notification down.
         if (posted == false)
            throw new CardEaseXMLCommunicationException("Server rejected notification", operation.serverID, RecoveryAction.determine(info.requestType, response, kevlarState));
      }

      return this.response;
   }

   /**
    * A fresh single-thread executor runs the task, and the caller waits up to timeout
    * milliseconds. On timeout or interruption, the task is cancelled with interruption and a
    * communication exception is thrown. Its recovery action comes from the request type, the
    * client's current response and the task's state at that moment. Only the success path copies
    * the task's state into kevlarState.
    */
   @SuppressWarnings("unchecked")
   public final <V> V executeWithTimeout (CardEaseCallable<V> callable, int timeout, RequestType requestType, String serverID, Class<V> type) throws CardEaseXMLCommunicationException,
           CardEaseXMLRequestException,
           CardEaseXMLResponseException
   {
      ExecutorService executor = Executors.newSingleThreadExecutor();
      Future<V> future = executor.submit(callable);

      V result = null;

      try
      {
         result = future.get (timeout, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException timeoutEx)
      {
         future.cancel (true);
         executor.shutdownNow();
         throw new CardEaseXMLCommunicationException("Unable to send request", serverID, RecoveryAction.determine(requestType, response, callable.getState()));
      }
      catch (InterruptedException interuptEx)
      {
         future.cancel (true);
         executor.shutdownNow();
         throw new CardEaseXMLCommunicationException("Unable to send request", serverID, RecoveryAction.determine(requestType, response, callable.getState()));
      }
      catch (ExecutionException execEx)
      {
         future.cancel (true);
         executor.shutdownNow();
         // An ExecutionException wraps whatever the task threw. A communication cause is rethrown
         // with the server ID and a recovery action attached. Request and response causes are
         // rethrown as new exceptions without the original message. Any other cause falls through
         // to the generic communication error below.
         Throwable cause = execEx.getCause();
         if (cause != null)
         {
            if (cause instanceof CardEaseXMLCommunicationException)
               throw new CardEaseXMLCommunicationException(cause.getMessage(), serverID, RecoveryAction.determine(requestType, response, callable.getState()));
            else if (cause instanceof CardEaseXMLRequestException)
               throw new CardEaseXMLRequestException();
            else if (cause instanceof CardEaseXMLResponseException)
               throw new CardEaseXMLResponseException();
         }

         throw new CardEaseXMLCommunicationException("Unable to send request", serverID, RecoveryAction.determine(requestType, response, callable.getState()));
      }

      // The success path shuts the executor down here. The failure paths cancel the task and shut
      // the executor down before throwing.
      executor.shutdownNow();
      this.kevlarState = callable.getState();

      // The cast checks the runtime type of the result against the class the caller passes, so a
      // mismatch throws ClassCastException.
      return type.cast (result);
   }

   public java.lang.Object getConfigOption (String name)
   {
      return lookupConfigOption (name, null);
   }

   public Request getRequest ()
   {
      return this.request;
   }

   /**
    * The request is validated before any XML is written, so an invalid request throws before
    * output is produced.
    */
   public String getRequestAsString () throws CardEaseXMLRequestException
   {
      String requestString = null;

      if (this.request == null)
         throw new CardEaseXMLRequestException ("No request to process");

      this.request.validate();

      StringWriter stringWriter = new StringWriter ();
      XMLWriter writer  = new XMLWriter (stringWriter, this.xmlEncoding);
      this.request.generateRequestXml (writer);
      requestString = stringWriter.toString();

      return requestString;
   }

   public Response getResponse()
   {
      return this.response;
   }

   public List<ServerURL> getServerURLs()
   {
      return this.serverURLs;
   }

   public XMLEncoding getXMLEncoding()
   {
      return this.xmlEncoding;
   }

   /**
    * Replaces the stored request, then runs the same path as the no-argument overload.
    */
   public Response processRequest (Request request) throws CardEaseXMLCommunicationException,
           CardEaseXMLRequestException,
           CardEaseXMLResponseException
   {
      this.request = request;
      return processRequest();
   }

   public void setRequest(Request request)
   {
      this.request = request;
   }

   public void setServerURLs(List<ServerURL> serverURLs)
   {
      this.serverURLs = serverURLs;
   }

   public void setXMLEncoding(XMLEncoding xmlEncoding)
   {
      this.xmlEncoding = xmlEncoding;
   }

   /**
    * Only a communication exception moves on to the next server; request and response exceptions
    * propagate at once. The XML is rebuilt for each server tried. When every server fails, the
    * last caught exception is rethrown. When every entry is null, the method returns null. Unlike
    * the string overload, kevlarState is not reset, so a state left by an earlier call is passed
    * into the next request.
    */
   public Response processRequest() throws CardEaseXMLCommunicationException,
           CardEaseXMLRequestException,
           CardEaseXMLResponseException
   {
      CardEaseXMLCommunicationException caughtException = null;
      this.response = null;

      if (this.request == null)
      {
         throw new CardEaseXMLRequestException("No request to process");
      }
      this.request.validate();

      if (this.serverURLs == null || this.serverURLs.size() == 0)
      {
         throw new CardEaseXMLCommunicationException("No servers to contact");
      }

      // Set before the loop so that parseRequestInfo reads the header values from the Request
      // object instead of parsing the XML.
      this.requestFromObject = true;          // this request was derived from an Object
      for (final ServerURL server : this.serverURLs)
      {
         if (server == null)
            continue;

         try
         {
            return sendRequest (server, this.getRequestAsString());
         }
         catch (final CardEaseXMLCommunicationException ce)
         {
            // Record the exception...
            caughtException = ce;
         }
      }

      // if we're here then we couldn't get a response from any server...
      if (caughtException != null)
         throw caughtException;   // re-throw the last caught exception

      return this.response;
   }

   /**
    * The ServerURL constructor may reject the URL with a communication exception, in which case
    * nothing is added.
    */
   public void addServerURL(final String url, final int timeout) throws CardEaseXMLCommunicationException
   {
      if (this.serverURLs == null)
         this.serverURLs = new ArrayList<ServerURL>();
      this.serverURLs.add(new ServerURL(url, timeout));
   }

   public void addServerURL(URL url, int timeout) throws CardEaseXMLCommunicationException
   {
      if (this.serverURLs == null)
         this.serverURLs = new ArrayList<ServerURL>();
      this.serverURLs.add(new ServerURL(url, timeout));
   }

   /**
    * The raw string is sent without validation. kevlarState is reset to None first, and header
    * values come from parsing the string.
    */
   public Response processRequest(String requestString) throws CardEaseXMLCommunicationException,
           CardEaseXMLRequestException,
           CardEaseXMLResponseException
   {
      CardEaseXMLCommunicationException caughtException = null;
      this.response = null;
      this.kevlarState = KevlarState.None;

      if (requestString == null)
      {
         throw new CardEaseXMLRequestException("No request to process");
      }

      if (this.serverURLs == null || this.serverURLs.size() == 0)
      {
         throw new CardEaseXMLCommunicationException("No servers to contact");
      }

      this.requestFromObject = false;         // this request was derived from a raw string
      for (final ServerURL server : this.serverURLs)
      {
         if (server == null)
            continue;

         try
         {
            return sendRequest (server, requestString);
         }
         catch (final CardEaseXMLCommunicationException ce)
         {
            // Record the exception...
            caughtException = ce;
         }
      }

      // if we're here then we couldn't get a response from any server...
      if (caughtException != null)
         throw caughtException;   // re-throw the last caught exception

      return this.response;
   }
}
