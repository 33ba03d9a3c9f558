/*
 * A bi-consumer that casts its arguments to Appendable and Type and passes them to TypeUtils.c. A
 * wrong argument type throws ClassCastException. andThen chains through FailableBiConsumers.
 */
package unnamed;

import java.lang.reflect.Type;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class TypeAppender implements FailableBiConsumer {

    @Override
    public final void accept(Object appendable, Object type) {
        TypeUtils.c((Appendable) appendable, (Type) type);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer consumer) {
        return FailableBiConsumers.andThen(this, consumer);
    }

}
