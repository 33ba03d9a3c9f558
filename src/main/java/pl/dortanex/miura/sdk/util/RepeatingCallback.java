/*
 * Wraps a callback so that early events go to an optional repeat handler and only a qualifying
 * event is passed to the underlying callback. Each triggerEvent call increments a counter. The
 * event goes to next once the counter reaches maxCounter, once maxTime has passed since
 * construction, or after cancel was called; otherwise it goes to onRepeat. Instances are built
 * directly or through the fluent builder, which passes its fields to the constructor.
 */
package pl.dortanex.miura.sdk.util;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class RepeatingCallback<T> implements EventCallback<T>, Cancellable {

	public static class RepeatingCallbackBuilder<T> {
		public EventCallback<T> next;
		public EventCallback<T> repeatHandler;
		
		public Integer maxCounter;
		public Duration maxTime;

		public RepeatingCallback<T> build() {
			return new RepeatingCallback<T>(next, repeatHandler, maxCounter, maxTime);
		}

		public RepeatingCallbackBuilder<T> maxCounter(Integer maxCounter) {
			this.maxCounter = maxCounter;
			return this;
		}

		public RepeatingCallbackBuilder<T> maxTime(Duration maxTime) {
			this.maxTime = maxTime;
			return this;
		}

		public RepeatingCallbackBuilder<T> next(EventCallback<T> next) {
			this.next = next;
			return this;
		}

		public RepeatingCallbackBuilder<T> repeatHandler(EventCallback<T> repeatHandler) {
			this.repeatHandler = repeatHandler;
			return this;
		}

		@Override
		public String toString() {
			return "RepeatingCallback.RepeatingCallbackBuilder(next=" + next + ", repeatHandler=" + repeatHandler
					+ ", maxCounter=" + maxCounter + ", maxTime=" + maxTime + ")";
		}
	}
	
	public static <T> RepeatingCallbackBuilder<T> builder() {
		return new RepeatingCallbackBuilder<T>();
	}
	
	private EventCallback<T> next;
	private EventCallback<T> repeatHandler;

	private Integer maxCounter;
	/**
	 * This is set once in the constructor, so maxTime is measured from creation and not from the
	 * first event.
	 */
	private DateTime startTime;
	private Duration maxTime;
	private int counter;
	
	private AtomicBoolean cancelled;
	
	public RepeatingCallback(EventCallback<T> next,
			EventCallback<T> repeatHandler,
			Integer maxCounter,
			Duration maxTime) {
		this.cancelled = new AtomicBoolean(false);
		
		Preconditions.checkArgument(next != null, "Must specify underlying handler");
		
		this.next = next;
		this.repeatHandler = repeatHandler;
		this.startTime = DateTime.now();
		this.maxTime = maxTime;
		this.maxCounter = maxCounter;
	}

	public int getCounter() {
		return counter;
	}

	public DateTime getStartTime() {
		return startTime;
	}

	public Integer getMaxCounter() {
		return maxCounter;
	}

	public void setMaxCounter(Integer maxCounter) {
		this.maxCounter = maxCounter;
	}

	public Duration getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(Duration maxTime) {
		this.maxTime = maxTime;
	}

	@Override
	public void triggerEvent(T data) {
		this.counter++;

		// Example: with maxCounter 3 and no maxTime, events one and two go to the repeat handler,
		// and event three and every later event go to next.
		if (cancelled.get() || counterElapsed() || timeElapsed()) {
			this.next.triggerEvent(data);
		} else {
			onRepeat(data);
		}
	}
	
	private boolean timeElapsed() {
		// A null maxTime turns off the time limit, and a null maxCounter below turns off the count
		// limit in the same way.
		return maxTime != null && startTime.plus(maxTime).isBeforeNow();
	}

	private boolean counterElapsed() {
		return maxCounter != null && counter >= maxCounter;
	}

	public void onRepeat(T data) {
		if (repeatHandler != null) {
			repeatHandler.triggerEvent(data);
		}
	}

	@Override
	public void cancel() throws Exception {
		// After this call, every later event goes straight to next.
		this.cancelled.set(true);
	}

	@Override
	public boolean canCancel() {
		return true;
	}

}
