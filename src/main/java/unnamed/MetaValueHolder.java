/*
 * Implements the two getters by delegating to MetaNullResults with this instance, and invoke
 * passes its argument straight to l.b.
 */
package unnamed;

import io.renbeza.client.meta.remote.l;

public final class MetaValueHolder implements io.renbeza.client.meta.r.r {
    
    @Override
    public Object a() {
        return MetaNullResults.metaValueOrNull(this);
    }
    
    @Override
    public Object e() {
        return MetaNullResults.metaDefaultOrNull(this);
    }
    
    @Override
    final public void invoke(Object it) {
        l.b(it);
    }
    
}
