/*
 * A one-method callback that receives one event payload of type T.
 */
package pl.dortanex.miura.sdk.util;

public interface EventCallback<T> {

	void triggerEvent(T data);

}
