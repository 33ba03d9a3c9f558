/*
 * Exposes bonding observer registration by passing every add and remove call to a
 * BondingController built from the given context.
 */
package pl.dortanex.mpos.communication.bluetooth.android.bonding;

import android.content.Context;

import pl.dortanex.mpos.communication.bluetooth.android.observers.ObservableManager;

public class BondingManager extends ObservableManager<BondingObserver> {
    public BondingManager(Context context) {
        super(new BondingController(context));
    }
}
