/*
 * Adapts a java.util.function.Function into a FailableConsumer. accept passes the function and the
 * input to FunctionApplier.apply, and andThen chains through FailableConsumers.
 */
package unnamed;

import java.util.function.Function;

import org.apache.commons.lang3.function.FailableConsumer;

public final class FunctionConsumer implements FailableConsumer {

    public final Function function;

    /**
     * The function is stored as given, with no null check.
     */
    public FunctionConsumer(Function function) {
        this.function = function;
    }

    @Override
    public final void accept(Object input) {
        FunctionApplier.apply(function, input);
    }

    @Override
    public FailableConsumer andThen(FailableConsumer consumer) {
        return FailableConsumers.andThen(this, consumer);
    }

}
