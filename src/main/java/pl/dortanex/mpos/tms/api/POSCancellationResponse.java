/*
 * A cancellation response that adds no fields to the base response.
 */
package pl.dortanex.mpos.tms.api;

public class POSCancellationResponse extends POSResponse {

    private static final long serialVersionUID = 1L;
}
