/*
 * isSuccessful accepts both SUCCESS and PREVIOUSLY_CONFIRMED, so a repeated confirmation still
 * counts as success.
 */
package pl.dortanex.mpos.tms.api;

public class POSConfirmationResponse extends POSResponse {
	private static final long serialVersionUID = 6460199878022165162L;

	public boolean isSuccessful() {
		return getResponseCode() == POSResponseCode.SUCCESS || getResponseCode() == POSResponseCode.PREVIOUSLY_CONFIRMED;
	}
}
