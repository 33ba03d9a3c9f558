/*
 * Composes two IOFunctions held in first and second. apply passes both and the input to
 * IOFunctions.applyAndThenIO, and the andThen and compose overloads that take functions or
 * consumers pass this instance to IOFunctions helpers. Only the two compose methods that take a
 * supplier are written inline.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class ChainedIOFunction implements IOFunction {
    public final IOFunction first;
    public final IOFunction second;

    /**
     * The argument named after is stored in second; neither field is null-checked or changed
     * later.
     */
    public ChainedIOFunction(final IOFunction first, final IOFunction after) {
        this.first = first;
        this.second = after;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return IOFunctions.andThenConsumer(this, consumer);
    }

    @Override
    public final Object apply(Object value) throws IOException {
        return IOFunctions.applyAndThenIO(first, second, value);
    }

    @Override
    public IOFunction compose(Function function) {
        return IOFunctions.composeFunction(this, function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return IOFunctions.andThenIOConsumer(this, consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return IOFunctions.composeIOFunction(this, function);
    }

    @Override
    public IOFunction andThen(Function function) {
        return IOFunctions.andThenFunction(this, function);
    }

    /**
     * The supplier is lazy: each get calls supplier.get() again and applies this function to the
     * result, so an IOException from apply surfaces from get.
     */
    @Override
    public IOSupplier compose(Supplier supplier) {
        return () -> apply(supplier.get());
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return IOFunctions.andThenIOFunction(this, function);
    }

    /**
     * Like the Supplier form, except that an IOException thrown by supplier.get() also propagates
     * out of get.
     */
    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return () -> apply(supplier.get());
    }
}
