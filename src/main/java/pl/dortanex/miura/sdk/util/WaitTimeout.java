/*
 * Checked exception that EventWaiter.await throws when its latch is not released before the
 * timeout ends.
 */
package pl.dortanex.miura.sdk.util;

public class WaitTimeout extends Exception {

	private static final long serialVersionUID = 1L;

	public WaitTimeout() {
		super();
	}
	
	public WaitTimeout(String message) {
		super(message);
	}
	
	public WaitTimeout(Throwable throwable) {
		super(throwable);
	}
	
	public WaitTimeout(String message, Throwable throwable) {
		super(message, throwable);
	}

}
