/*
 * A bi-consumer that casts its first argument to Appendable and passes it, with the value, to
 * TypeUtils.e. andThen chains through FailableBiConsumers.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class ObjectAppender implements FailableBiConsumer {

    @Override
    public final void accept(Object appendable, Object value) {
        TypeUtils.e((Appendable) appendable, value);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer consumer) {
        return FailableBiConsumers.andThen(this, consumer);
    }

}
