/*
 * Holds two IOFunctions and evaluates them through IOFunctions.applyComposeIO. Every andThen and
 * compose overload passes this object, as the receiver, to a static helper in IOFunctions, so
 * combining never changes this object's final fields.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class ComposedIOFunction implements IOFunction {
    public final IOFunction first;
    public final IOFunction second;

    /**
     * Stores both functions as given; neither is checked for null here.
     */
    public ComposedIOFunction(IOFunction first, IOFunction second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return IOFunctions.andThenConsumer(this, consumer);
    }

    @Override
    public final Object apply(Object value) throws IOException {
        // Passes first and second in field order; applyComposeIO decides which of them runs first.
        return IOFunctions.applyComposeIO(this.first, this.second, value);
    }

    /**
     * Each overload maps to a helper named after its parameter type, and overload resolution picks
     * the Function, IOFunction or Supplier variant from the argument's static type.
     */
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

    @Override
    public IOSupplier compose(Supplier supplier) {
        return IOFunctions.andThenSupplier(this, supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return IOFunctions.andThenIOFunction(this, function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return IOFunctions.andThenIOSupplier(this, supplier);
    }
}
