/*
 * A cancellation request that adds no fields to the base request.
 */
package pl.dortanex.mpos.tms.api;

public class POSCancellationRequest extends POSRequest {

    private static final long serialVersionUID = 1L;

}
