/*
 * An IOFunction whose apply hands the value to IOFunctions.identity and returns what comes back.
 * Each composition overload passes this instance and its argument to the IOFunctions helper of the
 * same shape, the same routing the composite class uses, so either kind can be chained with the
 * other. The class has no fields, so one instance can be shared freely.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class IOFunctionImpl implements IOFunction {
    @Override // org.apache.commons.io.function.IOFunction
    public IOSupplier compose(IOSupplier iOSupplier) {
        return IOFunctions.andThenIOSupplier(this, iOSupplier);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOConsumer andThen(IOConsumer iOConsumer) {
        return IOFunctions.andThenIOConsumer(this, iOConsumer);
    }

    /**
     * Dropping the throws clause is allowed when overriding, so callers holding this concrete type
     * need no IOException handler; code holding the IOFunction interface type must still handle
     * it.
     */
    @Override // org.apache.commons.io.function.IOFunction
    public final Object apply(Object value) {
        return IOFunctions.identity(value);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOSupplier compose(Supplier supplier) {
        return IOFunctions.andThenSupplier(this, supplier);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOFunction andThen(IOFunction iOFunction) {
        return IOFunctions.andThenIOFunction(this, iOFunction);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOConsumer andThen(Consumer consumer) {
        return IOFunctions.andThenConsumer(this, consumer);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOFunction compose(IOFunction iOFunction) {
        return IOFunctions.composeIOFunction(this, iOFunction);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOFunction andThen(Function function) {
        return IOFunctions.andThenFunction(this, function);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOFunction compose(Function function) {
        return IOFunctions.composeFunction(this, function);
    }
}
