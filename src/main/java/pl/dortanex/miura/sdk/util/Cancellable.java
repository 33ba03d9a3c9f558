/*
 * Contract for an operation that can be stopped and says whether stopping is supported.
 */
package pl.dortanex.miura.sdk.util;

public interface Cancellable {

	void cancel() throws Exception;

	boolean canCancel();

}
