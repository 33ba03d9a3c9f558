/*
 * Hands out the library's NOP object-double consumer and offers a method that ignores its object
 * and double.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableObjDoubleConsumer;

public abstract class NopObjDoubleConsumer {

    static {
        FailableObjDoubleConsumer failableObjDoubleConsumer = FailableObjDoubleConsumer.NOP;
    }

    public static void noOp(Object object, double value) {
    }

    public static FailableObjDoubleConsumer nop() {
        return FailableObjDoubleConsumer.NOP;
    }
}
