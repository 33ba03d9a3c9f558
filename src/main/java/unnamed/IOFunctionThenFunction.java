/*
 * Pairs an IOFunction, first, with a plain Function, second. apply passes both and the input to
 * IOFunctions.applyAndThenFunction, and the other andThen and compose overloads hand this instance
 * to IOFunctions helpers. Unlike first, second cannot throw a checked IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class IOFunctionThenFunction implements IOFunction {
    public final Function second;
    public final IOFunction first;

    /**
     * The argument named then is stored in second; both fields are set once and are not
     * null-checked.
     */
    public IOFunctionThenFunction(final IOFunction first, final Function then) {
        this.first = first;
        this.second = then;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return IOFunctions.andThenConsumer(this, consumer);
    }

    @Override
    public final Object apply(Object value) throws IOException {
        return IOFunctions.applyAndThenFunction(first, second, value);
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
     * result, so an IOException from apply appears on get.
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
     * Same as above, except that supplier.get() may itself throw IOException, which propagates
     * unchanged.
     */
    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return () -> apply(supplier.get());
    }
}
