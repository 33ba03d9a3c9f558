/*
 * Implements a0 around a Function0 supplier. b hands the supplier and key to y.a, while clear and
 * a defer to MetaHandlers2 and pass this instance.
 */
package unnamed;

import io.renbeza.client.meta.format.a0;
import io.renbeza.client.meta.format.q;
import io.renbeza.client.meta.format.y;
import io.renbeza.client.meta.format2.e0;

import kotlin.jvm.functions.Function0;

public final class LazyCharSequenceSource implements a0 {
    public final Function0 supplier;

    @Override
    public final CharSequence b(final q key) {
        return y.a(supplier, key);
    }

    @Override
    public void clear() {
        MetaHandlers2.reset(this);
    }

    @Override
    public e0 a(q key) {
        return MetaHandlers2.resolve(this, key);
    }

    public LazyCharSequenceSource(Function0 supplier) {
        this.supplier = supplier;
    }
}
