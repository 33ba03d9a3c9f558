/*
 * An IOFunction that pairs a source IOFunction with a plain Function mapper: apply sends the value
 * and both parts to IOFunctions.applyAndThenFunction and declares IOException. Each of the eight
 * composition overloads passes this instance and its argument to an IOFunctions helper, so the
 * composite can itself be nested in longer chains. The overloads differ only in argument type and
 * in which helper they call.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class IOFunctionComposite implements IOFunction {
    /**
     * A plain Function cannot throw a checked IOException, so only the source step can fail that
     * way.
     */
    public final Function mapper;
    public final IOFunction source;

    /**
     * Arguments come as source then mapper, the reverse of the field declaration order, so call
     * sites must follow this signature rather than the fields.
     */
    public IOFunctionComposite(IOFunction source, Function mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOSupplier compose(IOSupplier iOSupplier) {
        return IOFunctions.andThenIOSupplier(this, iOSupplier);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public IOConsumer andThen(IOConsumer iOConsumer) {
        return IOFunctions.andThenIOConsumer(this, iOConsumer);
    }

    @Override // org.apache.commons.io.function.IOFunction
    public final Object apply(Object value) throws IOException {
        return IOFunctions.applyAndThenFunction(this.source, this.mapper, value);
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
