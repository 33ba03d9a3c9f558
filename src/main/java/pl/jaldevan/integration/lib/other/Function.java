package pl.jaldevan.integration.lib.other;

/**
 * Represents a function that accepts one argument and produces a result.
 *
 * <p>Its functional method is {@link #apply(Object)}.
 * This is a copy of {@link java.util.function.Function} with single method.
 *
 * @param <T> the type of the input to the function
 * @param <R> the type of the result of the function
 */
public interface Function<T, R> {
	R apply(T t);
}
