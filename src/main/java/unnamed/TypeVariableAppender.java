/*
 * A bi-consumer that casts its arguments to Appendable and TypeVariable and passes them to
 * TypeUtils.a. A wrong argument type throws ClassCastException. andThen chains through
 * FailableBiConsumers.
 */
package unnamed;

import java.lang.reflect.TypeVariable;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class TypeVariableAppender implements FailableBiConsumer {

    @Override
    public final void accept(Object appendable, Object typeVariable) {
        TypeUtils.a((Appendable) appendable, (TypeVariable) typeVariable);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer consumer) {
        return FailableBiConsumers.andThen(this, consumer);
    }

}
