/*
 * Returns two complete HTML pages that show slide content inside a full-screen iframe. Both define
 * window.refreshSlide, which replaces the iframe's document with the given content. The local page
 * opens no connection of its own, so refreshSlide runs only when something calls it in the page.
 * The server page also opens a WebSocket on the page's port plus 100 and acts on incoming
 * messages. Both methods keep no state, so each call builds a new string.
 */
package org.velterix.galmelor.adapters.kitchen;

/**
 * Provides HTML page strings for presentations
 *
 */
public class PresentationHTMLHandler {

    /**
     * HTML used to display Local presentation when it's external
     */
    public static String getLocalHTML() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<!DOCTYPE html><html><head> <meta charset=\"utf-8\"> <meta name=\"viewport\" content=\"width=device-width\">");
        stringBuilder.append("<script>(function(){");
        // Calling open() before write() clears the iframe's previous document, so each call
        // replaces the slide instead of appending to it.
        stringBuilder.append("window.refreshSlide=function (content){iframe = document.getElementById('frame');iframe.contentWindow.document.open();iframe.contentWindow.document.write(content);};");
        stringBuilder.append("}).call(this);</script> </head>");
        // No margins, overflow hidden and an absolutely positioned 100% iframe make the slide fill
        // the whole view.
        stringBuilder.append("<body style=\"margin:0px;padding:0px;overflow:hidden\"><iframe id=\"frame\" frameborder=\"0\" style=\"position: absolute; height: 100%;width:100%; border: none\"></iframe></body></html>");
        return stringBuilder.toString();
    }

    /**
     * HTML file used to display Server presentation, contains Websocket connection to refresh it when needed.
     */
    public static String getServerHTML() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<!DOCTYPE html><html><head> <meta charset=\"utf-8\"> <meta name=\"viewport\" content=\"width=device-width\">");
        stringBuilder.append("<script>(function(){");
        stringBuilder.append("window.refreshSlide=function (content){iframe = document.getElementById('frame');iframe.contentWindow.document.open();iframe.contentWindow.document.write(content);};");
        stringBuilder.append("var reconnectInterval, posSocket, pingTimeout;");
        // This call comes before the function's declaration but still works, because function
        // declarations are hoisted within the enclosing function.
        stringBuilder.append("startWebSocket();");
        // Any existing socket is closed before a new one is created, so reconnects do not stack
        // open sockets.
        stringBuilder.append("function startWebSocket(){if (posSocket){posSocket.close();}");
        stringBuilder.append("posSocket=new WebSocket(\"ws://\" + document.location.hostname + \":\" + (parseInt(document.location.port) + 100));");
        stringBuilder.append("posSocket.onopen=function(){console.log('websocket opened');");
        // The first Ping is sent only when the socket is open and nothing is waiting in the send
        // buffer.
        stringBuilder.append("if (posSocket.readyState==1 && posSocket.bufferedAmount==0){posSocket.send(\"Ping\");}};");
        // NUL characters are stripped before the message is compared. "Pong" does nothing,
        // "Refresh" closes the socket and reloads the page, and any other text is run with eval.
        stringBuilder.append("posSocket.onmessage=function(event){answer=true;var str=event.data.toString().replace(/\\0/g, '');");
        stringBuilder.append("if (str==\"Pong\"){}");
        stringBuilder.append("else if (str==\"Refresh\"){posSocket.close();location.reload();}");
        stringBuilder.append("else{eval(str);}if (pingTimeout){clearTimeout(pingTimeout);}");
        // After each message the next Ping is sent 3 s later, and a new 6 s timer sets answer to
        // false unless the next message clears it first.
        stringBuilder.append("setTimeout(function(){posSocket.send(\"Ping\");}, 3000);");
        stringBuilder.append("pingTimeout=setTimeout(function(){answer=false;}, 6000);};");
        stringBuilder.append("posSocket.onerror=function(error){console.log('WebSocket Error %0', error);");
        // On error a reconnect is scheduled for 2 s later, but location.reload() runs straight
        // away.
        stringBuilder.append("setTimeout(function(){startWebSocket();console.log(\"Websocket is trying to connect\");}, 2000);location.reload();};");
        stringBuilder.append("posSocket.onclose=function(){console.log(\"Websocket closed\");");
        // On close, a reconnect is likewise scheduled for 2 s later before the page reloads.
        stringBuilder.append("setTimeout(function(){startWebSocket();console.log(\"Websocket is trying to connect\");}, 2000);");
        stringBuilder.append("location.reload();};}");
        stringBuilder.append("}).call(this);</script> </head>");
        stringBuilder.append("<body style=\"margin:0px;padding:0px;overflow:hidden\"><iframe id=\"frame\" frameborder=\"0\" style=\"position: absolute; height: 100%;width:100%; border: none\"></iframe></body></html>");
        return stringBuilder.toString();
    }
}
