/*
 * Base for request tasks that run on another thread as a Callable. Each task holds the XML
 * encoding, the parsed request header info and a KevlarState that starts at None. Client reads
 * that state through getState once the task finishes or fails. openConnection prepares an HTTPS
 * connection for a subclass: it sets timeouts, a text/xml content type that matches the encoding,
 * streaming for requests with a body, and a TLS socket factory. That factory is kept in a static
 * field and shared by every task.
 */
package com.tellalix;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * The general CardEaseCallable class that all the CardEase
 * classes that can be executed in a different {@link Thread}
 * should extend from.
 *
 * @param <V>
 *          the type of object that will be the result of calling the call method
 */
abstract class CardEaseCallable<V> implements Callable<V>
{
   public XMLEncoding encoding;

   /**
    * Public so that subclasses and callers can update it while a call runs. executeWithTimeout
    * uses its value at failure time to choose a recovery action.
    */
   public KevlarState state = KevlarState.None;

   public KevlarState getState()
   {
      return this.state;
   }

   public RequestInfo requestInfo;

   public CardEaseCallable(final XMLEncoding encoding, final RequestInfo requestInfo)
   {
      this.encoding = encoding;
      this.requestInfo = requestInfo;
   }

   /**
    * Created lazily on the first openConnection call, then reused by every connection from every
    * subclass instance.
    */
   public static TLSSocketFactory sslSocketFactory;

   /**
    * The caller supplies the read timeout, while the connect timeout is fixed at 10000 ms. With
    * doOutput false, no body or streaming settings are applied.
    */
   public HttpsURLConnection openConnection(final URL url, final int timeout, final Boolean doOutput) throws CardEaseXMLCommunicationException
   {
      HttpsURLConnection connection = null;

      try
      {
         final URLConnection con = url.openConnection();
         // Only a connection of type HttpsURLConnection passes this check, so any URL scheme that
         // yields another connection type is rejected here.
         if (! (con instanceof HttpsURLConnection))
         {
            throw new CardEaseXMLCommunicationException("Specified URL is not a HTTP/HTTPS URL");
         }

         connection = (HttpsURLConnection) con;
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(timeout);

         if (doOutput)
         {
            connection.setDoOutput(doOutput);
         }

         // An encoding other than these three leaves CONTENT-TYPE unset.
         if (this.encoding == XMLEncoding.UTF_8)
         {
            connection.setRequestProperty("CONTENT-TYPE", "text/xml; charset=utf-8");
         }
         else if (this.encoding == XMLEncoding.UTF_16)
         {
            connection.setRequestProperty("CONTENT-TYPE", "text/xml; charset=utf-16");
         }
         else if (this.encoding == XMLEncoding.US_ASCII)
         {
            connection.setRequestProperty("CONTENT-TYPE", "text/xml; charset=us-ascii");
         }

         if (doOutput)
         {
            // A chunk length of 0 selects the default chunk size, so the body is streamed rather
            // than buffered first to compute its length.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("connection", "close");
         }

         try
         {
            if (sslSocketFactory == null)
            {
               sslSocketFactory = new TLSSocketFactory();
            }
            connection.setSSLSocketFactory(sslSocketFactory);
         }
         catch (final Exception e)
         {
            throw new CardEaseXMLCommunicationException("Error setting SSL Sockets", e);
         }
      }
      catch (final MalformedURLException mue)
      {
         throw new CardEaseXMLCommunicationException("Specified URL is malformed", mue);
      }
      catch (final IOException ioe)
      {
         throw new CardEaseXMLCommunicationException("Specified URL cannot be opened", ioe);
      }

      return connection;
   }
}
