/*
 * Exposes the Commons Lang NOP object-and-int consumer singleton, and a static accept that ignores
 * both of its arguments.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableObjIntConsumer;

public abstract class ObjIntConsumers {
    static {
        FailableObjIntConsumer consumer = FailableObjIntConsumer.NOP;
    }

    public static FailableObjIntConsumer nop() {
        return FailableObjIntConsumer.NOP;
    }

    public static void accept(Object object, int value) {

    }
}
