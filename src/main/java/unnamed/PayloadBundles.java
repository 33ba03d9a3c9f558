/*
 * Builds a PersistableBundle by calling messageGateway.a, with mask deciding whether the payload
 * is passed.
 */
package unnamed;

import android.os.PersistableBundle;

import io.renbeza.client.meta.dispatch.e;
import io.renbeza.client.meta.bundle2.g;
import io.renbeza.client.meta.message.n;
import io.renbeza.client.meta.message.s;
import io.renbeza.client.meta.message.y;

public abstract class PayloadBundles {
    public static PersistableBundle bundle(g messageGateway, n from, y envelope, e recipient, Object payload, s protocol, int mask, Object defaultFlag) {
        // A non-null defaultFlag throws before any bundle is built.
        if (defaultFlag != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toPayload");
        }
        // With mask 8 or 9 the payload becomes null, and with mask 0 or 1 it passes through; only
        // bit 8 is tested.
        return messageGateway.a(from, envelope, recipient, (mask & 8) != 0 ? null : payload, protocol);
    }
}
