/*
 * Builds SOAP envelope strings for a CallNameValue operation. Each envelope names a server class
 * and method and passes its arguments as a SOAP-encoded array of two-item string arrays, a
 * parameter name followed by its value. Every caller-supplied value goes through escapeXml before
 * it is concatenated in; parameter names, class and method names and the NewSearch flag are fixed
 * literals. Nothing here sends a request or parses a reply, so the builders depend only on their
 * arguments.
 */
package com.tellalix.cardeasemobile;

abstract class SoapRequests
{
    // escapes XML special characters so values cannot alter the request structure
    private static String escapeXml(String value)
    {
        // Null passes through as null, and string concatenation then writes the four characters
        // null into the element, so callers must pass a value to send anything else.
        if (value == null)
            return null;

        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c", whereas replacing & last would turn &lt;
        // into &amp;lt;.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * IsLoggedOn takes no arguments, so args is sent as a nil element instead of an array.
     */
    public static String buildIsLoggedOnRequest()
    {
        // The envelope declares the xsi, xsd, soap, soap1 and soapenc namespaces; the body uses
        // soap1 for the call element, xsi:nil for the empty args and soapenc for array types.
        return  "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:soap1=\"http://soap.tellalix.com\" " +
                "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<soap:Body>"+
                "<soap1:CallNameValue>" +
                "<className>WebServiceUser</className>" +
                "<methodName>IsLoggedOn</methodName>" +
                "<args xsi:nil=\"true\"/>" +
                "</soap1:CallNameValue>" +
                "</soap:Body>" +
                "</soap:Envelope>";
    }
    /**
     * Sends EmailAddress and Password pairs in that order; both values are escaped, so characters
     * such as < or & in a password reach the server as entities that decode back to the original
     * text.
     */
    public static String buildLogOnRequest(String username, String password)
    {
        // args declares an array of two entries, matching the two pairs that follow.
        return  "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap1=\"http://soap.tellalix.com\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                        "<soap:Body>" +
                        "<soap1:CallNameValue>" +
                        "<className>WebServiceUser</className>" +
                        "<methodName>LogOn</methodName>" +
                        "<args soapenc:arrayType=\"soap1:ArrayOfString[2]\">" +
                        "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                        "<item>EmailAddress</item>" +
                        "<item>" + escapeXml(username) + "</item>" +
                        "</item>" +
                        "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                        "<item>Password</item>" +
                        "<item>" + escapeXml(password) + "</item>" +
                        "</item>" +
                        "</args>" +
                        "</soap1:CallNameValue>" +
                        "</soap:Body>" +
                "</soap:Envelope>";
    }
    /**
     * Sends FromUtc, ToUtc and a fixed NewSearch of true; the two date strings are inserted
     * escaped but otherwise unchecked, so their format is whatever the caller supplies.
     */
    public static String buildGetTransactionsRequest(String fromDateTime, String toDateTime)
    {
        // Declares three entries, one per pair below.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:soap1=\"http://soap.tellalix.com\" " +
                "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<soap:Body>" +
                "<soap1:CallNameValue>" +
                "<className>WebServiceMerchantDashboard</className>" +
                "<methodName>GetTransactions</methodName>" +
                "<args soapenc:arrayType=\"soap1:ArrayOfString[3]\">" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>FromUtc</item>" +
                "<item>" + escapeXml(fromDateTime) + "</item>"+
                "</item>" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>ToUtc</item>" +
                "<item>" + escapeXml(toDateTime) + "</item>"+
                "</item>" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>NewSearch</item>" +
                "<item>true</item>"+
                "</item>" +
                "</args>" +
                "</soap1:CallNameValue>" +
                "</soap:Body>" +
                "</soap:Envelope>";
    }
    /**
     * Same FromUtc and ToUtc pairs as the transaction list request, without the NewSearch pair,
     * sent to GetTransactionsStats.
     */
    public static String buildGetTransactionsStatsRequest(String fromDateTime, String toDateTime)
    {
        return  "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:soap1=\"http://soap.tellalix.com\" " +
                "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<soap:Body>" +
                "<soap1:CallNameValue>" +
                "<className>WebServiceMerchantDashboard</className>" +
                "<methodName>GetTransactionsStats</methodName>" +
                "<args soapenc:arrayType=\"soap1:ArrayOfString[3]\">" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>FromUtc</item>" +
                "<item>" + escapeXml(fromDateTime) + "</item>"+
                "</item>" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>ToUtc</item>" +
                "<item>" + escapeXml(toDateTime) + "</item>"+
                "</item>" +
                "</args>" +
                "</soap1:CallNameValue>" +
                "</soap:Body>" +
                "</soap:Envelope>";
    }
    /**
     * Looks up one transaction by its UTC time and reference; the reference is sent under the
     * parameter name Guid.
     */
    public static String buildGetTransactionRequest(String dateTimeUtc, String cardEaseReference)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:soap1=\"http://soap.tellalix.com\" " +
                "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<soap:Body>" +
                "<soap1:CallNameValue>" +
                "<className>WebServiceMerchantDashboard</className>" +
                "<methodName>GetTransaction</methodName>" +
                "<args soapenc:arrayType=\"soap1:ArrayOfString[3]\">" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>DateTimeUtc</item>" +
                "<item>" + escapeXml(dateTimeUtc) + "</item>"+
                "</item>" +
                "<item xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[2]\">" +
                "<item>Guid</item>" +
                "<item>" + escapeXml(cardEaseReference) + "</item>"+
                "</item>" +
                "</args>" +
                "</soap1:CallNameValue>" +
                "</soap:Body>" +
                "</soap:Envelope>";
    }
}
