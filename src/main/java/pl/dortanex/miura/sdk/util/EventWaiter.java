/*
 * Lets one thread block until another thread delivers a single event. triggerEvent stores the data
 * and releases a one-shot latch, and await returns that data or throws WaitTimeout.
 */
package pl.dortanex.miura.sdk.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EventWaiter<T> implements EventCallback<T> {

	public CountDownLatch eventLatch = new CountDownLatch(1);
	public T eventData = null;

	public T await(long timeout, TimeUnit timeUnit) throws InterruptedException, WaitTimeout {
		if (eventLatch.await(timeout, timeUnit)) {
			return eventData;
		} else {
			throw new WaitTimeout("Wait timeout");
		}
	}

	@Override
	public void triggerEvent(T data) {
		this.eventData = data;
		this.eventLatch.countDown();
	}

}
