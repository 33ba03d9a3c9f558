package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Location;
import java.util.UUID;

/**
 * The client data shared by a stored client and the client copied onto an order.
 */
public interface ClientsBasicInterface {
    UUID getMajorId();

    Location getLocation();

    String getName();

    String getNote();

    String getCity();

    String getNip();

    String getPostOffice();

    String getPostCode();

    String getStreet();

    String getFullStreet();

    String getPhone();

    String getEmail();

    String getApartamentNumber();

    String getBuildingNumber();

    String getFloorNumber();

    String getCar();

    String getCarName();

    String getCarNumber();

    Double getLatitude();

    Double getLongitude();

    boolean hasName();

    boolean hasBuilding();

    boolean hasStreet();

    boolean hasFullStreet();

    boolean hasCity();

    boolean hasPhone();

    boolean hasNip();

    boolean hasNote();

    boolean hasEmail();

    boolean hasPostalCode();
}
