/*
 * POSAuthorizationRequest subtype that adds no fields or methods of its own.
 */
package pl.dortanex.mpos.tms.api;

public class POSTransactionRequest extends POSAuthorizationRequest {

    private static final long serialVersionUID = 1331972647080422724L;

}
