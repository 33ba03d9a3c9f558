package org.velterix.galmelor.activities.viewmodels;

import androidx.lifecycle.MutableLiveData;

import org.velterix.galmelor.utils.helpers.DriverCoordinates;

import java.util.ArrayList;

/**
 * The delivery settlement screen's state: besides the order screen's, the drivers' last known
 * positions, as the drivers task broadcasts them (the map shows them).
 */
public class DeliverySettlementViewModel extends BaseOrderViewModel {
    public final MutableLiveData<ArrayList<DriverCoordinates>> driverCoordinates = new MutableLiveData<>();

    public MutableLiveData<ArrayList<DriverCoordinates>> getDriverCoordinatesMutableLiveData() {
        return driverCoordinates;
    }

    public void changeDriversCoordinates(ArrayList<DriverCoordinates> list) {
        driverCoordinates.postValue(list);
    }
}
