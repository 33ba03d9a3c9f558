/*
 * An IOConsumer built from an IOFunction and a plain Consumer: accept passes both parts and the
 * value to IOFunctions.acceptAndThenConsumer, and andThen chains further consumers through
 * IoConsumers.compose.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;

public final class IOConsumerComposite implements IOConsumer {
    public final IOFunction source;
    public final Consumer action;

    public IOConsumerComposite(IOFunction source, Consumer action) {
        this.source = source;
        this.action = action;
    }

    @Override // org.apache.commons.io.function.IOConsumer
    public IOConsumer andThen(IOConsumer iOConsumer) {
        return IoConsumers.compose(this, iOConsumer);
    }

    @Override // org.apache.commons.io.function.IOConsumer
    public final void accept(Object value) throws IOException {
        // An IOException from that call propagates unchanged, as accept declares it.
        IOFunctions.acceptAndThenConsumer(this.source, this.action, value);
    }
}
