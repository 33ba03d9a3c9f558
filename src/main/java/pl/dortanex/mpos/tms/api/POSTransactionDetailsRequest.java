/*
 * Request type with no fields of its own beyond what POSRequest carries.
 */
package pl.dortanex.mpos.tms.api;

public class POSTransactionDetailsRequest extends POSRequest  {

    private static final long serialVersionUID = -1068823416223530277L;

}
