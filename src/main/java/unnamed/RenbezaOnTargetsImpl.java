/*
 * Holds a set fixed at construction and serves two target callbacks: the Set overload hands this
 * object and its arguments to RenbezaOnTargetsDefaults.onTargets, while the Map overload passes
 * the stored set, context, map and callback to ClientSuspendSamples.a.
 */
package unnamed;

import android.content.Context;

import io.renbeza.client.RenbezaOnTargets;
import io.renbeza.client.RenbezaOnTargetsCallback;
import io.renbeza.client.samples.ClientSuspendSamples;

import java.util.Map;
import java.util.Set;

public final class RenbezaOnTargetsImpl implements RenbezaOnTargets {
    public final Set targets;

    public RenbezaOnTargetsImpl(Set set) {
        this.targets = set;
    }

    @Override // io.renbeza.client.RenbezaOnTargets
    public void onTargets(Context context, Set set, RenbezaOnTargetsCallback renbezaOnTargetsCallback) {
        RenbezaOnTargetsDefaults.onTargets(this, context, set, renbezaOnTargetsCallback);
    }

    @Override // io.renbeza.client.RenbezaOnTargets
    public final void onTargets(Context context, Map map, RenbezaOnTargetsCallback renbezaOnTargetsCallback) {
        ClientSuspendSamples.a(this.targets, context, map, renbezaOnTargetsCallback);
    }
}
