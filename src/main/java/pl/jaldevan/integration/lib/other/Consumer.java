package pl.jaldevan.integration.lib.other;

/**
 * Represents an operation that accepts a single input argument and returns no
 * result. Unlike most other functional interfaces, {@code Consumer} is expected
 * to operate via side-effects.
 *
 * <p>This is a copy of {@link java.util.function.Consumer} with single method.
 *
 * @param <T> the type of the input to the operation
 */
public interface Consumer<T> {
	void accept(T t);
}
