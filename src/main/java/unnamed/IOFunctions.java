package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * Helpers for chaining IO functions; the andThen forms apply the given function first, the compose
 * forms apply the argument first.
 */
public abstract class IOFunctions {
    public static IOConsumer andThenConsumer(IOFunction iOFunction, Consumer consumer) {
        // Each builder rejects a null second stage right away, so the failure shows up at build
        // time, not on first use.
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

    public static IOFunction andThenIOFunction(IOFunction iOFunction, IOFunction iOFunction2) {
        Objects.requireNonNull(iOFunction2);
        return new ChainedIOFunction(iOFunction, iOFunction2);
    }

    public static IOFunction composeFunction(IOFunction iOFunction, Function function) {
        Objects.requireNonNull(function);
        return obj -> applyComposeFunction(iOFunction, function, obj);
    }

    public static IOFunction composeIOFunction(IOFunction iOFunction, IOFunction iOFunction2) {
        Objects.requireNonNull(iOFunction2);
        return new ComposedIOFunction(iOFunction, iOFunction2);
    }

    public static IOSupplier andThenSupplier(IOFunction iOFunction, Supplier supplier) {
        Objects.requireNonNull(supplier);
        // The supplier is evaluated lazily through the helper, and only when get() is called.
        return () -> iOFunction.apply(io.sentry.l1.a(supplier));
    }

    public static IOSupplier andThenIOSupplier(IOFunction iOFunction, IOSupplier iOSupplier) {
        Objects.requireNonNull(iOSupplier);
        // The supplier's IOException passes straight out of get() unchanged.
        return () -> iOFunction.apply(iOSupplier.get());
    }

    public static Object applyAndThenIO(IOFunction iOFunction, IOFunction iOFunction2, Object obj) throws IOException {
        // Applies iOFunction first and then iOFunction2; for example, f(x)=x+1 then g(x)=x*2 turns
        // 3 into 8.
        return iOFunction2.apply(iOFunction.apply(obj));
    }

    public static Object applyAndThenFunction(IOFunction iOFunction, Function function, Object obj) throws IOException {
        return FunctionCalls.apply(function, iOFunction.apply(obj));
    }

    public static void acceptAndThenIO(IOFunction iOFunction, IOConsumer iOConsumer, Object obj) throws IOException {
        iOConsumer.accept(iOFunction.apply(obj));
    }

    public static void acceptAndThenConsumer(IOFunction iOFunction, Consumer consumer, Object obj) throws IOException {
        consumer.accept(iOFunction.apply(obj));
    }

    public static Object applyComposeIO(IOFunction iOFunction, IOFunction iOFunction2, Object obj) throws IOException {
        // The reverse order of applyAndThenIO: iOFunction2 runs first, so the same f and g turn 3
        // into 7.
        return iOFunction.apply(iOFunction2.apply(obj));
    }

    public static Object applyComposeFunction(IOFunction iOFunction, Function function, Object obj) throws IOException {
        // The plain function runs before the IO function.
        return iOFunction.apply(FunctionCalls.apply(function, obj));
    }

    /**
     * A new identity instance is created on every call.
     */
    public static IOFunction identityFunction() {
        return new IdentityIOFunction();
    }

    public static Object identity(Object obj) {
        return obj;
    }
}
