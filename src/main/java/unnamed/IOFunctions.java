/*
 * Composes Commons IO functions with other functions, consumers and suppliers. Each factory that
 * takes a second piece rejects a null one at once with NullPointerException, then returns a
 * composite object or a lambda. The apply and accept methods run the two pieces in sequence,
 * passing the first one's result as the second one's input. An IOException from an IO piece
 * propagates to the caller.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public abstract class IOFunctions {
    public static IOConsumer andThenConsumer(IOFunction iOFunction, Consumer consumer) {
        // The null check runs here, so a missing consumer fails at build time rather than on first
        // use.
        Objects.requireNonNull(consumer);
        return new IOConsumerComposite(iOFunction, consumer);
    }

    public static IOConsumer andThenIOConsumer(IOFunction iOFunction, IOConsumer iOConsumer) {
        Objects.requireNonNull(iOConsumer);
        return new ChainedIOConsumer(iOFunction, iOConsumer);
    }

    public static IOFunction andThenFunction(IOFunction iOFunction, Function function) {
        Objects.requireNonNull(function);
        return new IOFunctionComposite(iOFunction, function);
    }

    public static IOFunction andThenIOFunction(IOFunction iOFunction, IOFunction after) {
        Objects.requireNonNull(after);
        return new ChainedIOFunction(iOFunction, after);
    }

    public static IOFunction composeFunction(IOFunction iOFunction, Function function) {
        Objects.requireNonNull(function);
        // Unlike its neighbours this returns a lambda; each call runs function first and then
        // iOFunction through applyComposeFunction.
        return value -> applyComposeFunction(iOFunction, function, value);
    }

    public static IOFunction composeIOFunction(IOFunction iOFunction, IOFunction before) {
        Objects.requireNonNull(before);
        return new ComposedIOFunction(iOFunction, before);
    }

    public static IOSupplier andThenSupplier(IOFunction iOFunction, Supplier supplier) {
        Objects.requireNonNull(supplier);
        // The supplier is read through io.sentry.l1.a each time the returned supplier's get runs,
        // and that result is what iOFunction receives.
        return () -> iOFunction.apply(io.sentry.l1.a(supplier));
    }

    public static IOSupplier andThenIOSupplier(IOFunction iOFunction, IOSupplier iOSupplier) {
        Objects.requireNonNull(iOSupplier);
        // iOSupplier.get runs on every call, so nothing is cached between calls.
        return () -> iOFunction.apply(iOSupplier.get());
    }

    public static Object applyAndThenIO(IOFunction iOFunction, IOFunction after, Object value) throws IOException {
        // Applies iOFunction first and then after; for example, f(x)=x+1 then g(x)=x*2 turns
        // 3 into 8.
        return after.apply(iOFunction.apply(value));
    }

    public static Object applyAndThenFunction(IOFunction iOFunction, Function function, Object value) throws IOException {
        // function runs through FunctionCalls.apply after iOFunction has produced its result.
        return FunctionCalls.apply(function, iOFunction.apply(value));
    }

    public static void acceptAndThenIO(IOFunction iOFunction, IOConsumer iOConsumer, Object value) throws IOException {
        // iOFunction's result is handed straight to the consumer; nothing is returned.
        iOConsumer.accept(iOFunction.apply(value));
    }

    public static void acceptAndThenConsumer(IOFunction iOFunction, Consumer consumer, Object value) throws IOException {
        consumer.accept(iOFunction.apply(value));
    }

    public static Object applyComposeIO(IOFunction iOFunction, IOFunction before, Object value) throws IOException {
        // The reverse order of applyAndThenIO: before runs first, so the same f and g turn 3
        // into 7.
        return iOFunction.apply(before.apply(value));
    }

    public static Object applyComposeFunction(IOFunction iOFunction, Function function, Object value) throws IOException {
        return iOFunction.apply(FunctionCalls.apply(function, value));
    }

    /**
     * Returns a new IdentityIOFunction object on each call.
     */
    public static IOFunction identityFunction() {
        return new IdentityIOFunction();
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static Object identity(Object value) {
        return value;
    }
}
