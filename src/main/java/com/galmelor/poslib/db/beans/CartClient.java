/*
 * Holds one customer's contact, address and registration fields as a persistable bean, and builds
 * display strings from them. Every database and JSON operation is handed to the generated
 * CartClientTableWelroRia helper. The has* checks feed getAddress, which in turn feeds hasAddress,
 * getStreetAndPhone and the fallback chain in getNameOrEmailOrStreetOrNoteOrPhoneOrCity. The
 * sanitized getters pass these same strings through PBLStringUtils.sanitizeFiscalWithCyrillic.
 * Identity rests only on the id, given by the UUID constructor or setId.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.utils.PBLStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartClientTableWelroRia;

/**
 * Persisted through the generated CartClientTableWelroRia helper into the "user_addresses" table;
 * identity is the UUID id alone, so two clients with identical fields but different ids are
 * unequal.
 */
@WelroRiaTable(tableName = "user_addresses", superClass = "PushableAbstractBean")
public class CartClient extends PushableAbstractBean
{
    public String name;
    public OrderClient.OrderClientType type;

    public String street;

    public String buildingNumber;

    public String apartmentNumber;

    public String city;

    public String floorNumber;

    public String phone;

    public String email;

    public String krsNumber;

    public String postCode;

    public String postOffice;

    public String regonNumber;

    public String nip;

    public String accountNumber;

    /**
     * Boxed, like latitude, so an unknown position can stay null rather than defaulting to 0.0.
     */
    public Double longitude;

    public Double latitude;

    /**
     * Leaves id null, so this instance compares equal only to itself until setId gives it one.
     */
    public CartClient()
    {}

    public CartClient(UUID uuid)
    {
        this.id = uuid;
    }

    /**
     * Compares ids only; an instance with no id yet is equal only to itself, consistent with
     * hashCode, which maps a null id to 0.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof CartClient)
        {
            return id != null ? id.equals(((CartClient) obj).getId()) : this == obj;
        }

        return false;
    }

    public String getAccountNumber()
    {
        return this.accountNumber;
    }

    /**
     * Joins the filled parts in this order: street, then building/apartment, then floor in
     * parentheses. With street "Main", building "5", apartment "2" and floor "3" it returns "Main
     * 5/2 (3)". Without the floor it returns "Main 5/2 " with a trailing space. With nothing set
     * it returns an empty string, never null.
     */
    public String getAddress()
    {
        String result = "";
        if (hasStreet())
        {
            result += this.street;
            result += " ";
        }

        // A slash joins building and apartment only when both are present; either one alone is
        // written bare.
        if (hasBuilding() && hasApartment())
        {
            result += this.buildingNumber;
            result += "/";
            result += this.apartmentNumber;
            result += " ";
        }
        else if (hasBuilding())
        {
            result += this.buildingNumber;
            result += " ";
        }
        else if (hasApartment())
        {
            result += this.apartmentNumber;
            result += " ";
        }

        if (hasFloor())
        {
            result += "(";
            result += this.floorNumber;
            result += ")";
        }

        return result;
    }

    public String getApartmentNumber()
    {
        return this.apartmentNumber;
    }

    public String getBuildingNumber()
    {
        return this.buildingNumber;
    }

    public String getCity()
    {
        return this.city;
    }

    public String getEmail()
    {
        return email;
    }

    public String getFloorNumber()
    {
        return this.floorNumber;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface i) throws JSONException
    {
        return CartClientTableWelroRia.getJSONObject(this, i);
    }

    public String getKrsNumber()
    {
        return krsNumber;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Returns the first present value in the order name, email, address, phone, nip, city, falling
     * back to note, which may itself be null. The address step goes through getAddress, so a floor
     * number alone is enough to win over the phone.
     */
    public String getNameOrEmailOrStreetOrNoteOrPhoneOrCity(Context context, String note)
    {
        String result = null;
        if (hasName())
        {
            result = this.name;
        }
        else if (hasEmail())
        {
            result = this.email;
        }
        else if (hasAddress())
        {
            result = getAddress();
        }
        else if (hasPhone())
        {
            result = this.phone;
        }
        else if (hasNip())
        {
            result = this.nip;
        }
        else if (hasCity())
        {
            result = this.city;
        }
        else
        {
            result = note;
        }

        return result;
    }

    public String getNip()
    {
        return this.nip;
    }

    public String getPhone()
    {
        return this.phone;
    }

    public String getPostCode()
    {
        return this.postCode;
    }

    public String getPostOffice()
    {
        return this.postOffice;
    }

    /**
     * No related rows are pushed alongside this one; callers receive null.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface i) throws JSONException
    {
        return CartClientTableWelroRia.getPushableRow(this, i);
    }

    public String getRegonNumber()
    {
        return regonNumber;
    }

    /**
     * Builds the whole address first and sanitizes the joined string, so the spaces, slash and
     * parentheses added by getAddress pass through the same filter.
     */
    public String getSanitizedAddress()
    {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(getAddress());
    }

    public String getSanitizedCity()
    {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(city);
    }

    public String getSanitizedName()
    {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(name);
    }

    public String getSanitizedNameOrEmailOrStreetOrNoteOrPhoneOrCity(Context context, String note)
    {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(getNameOrEmailOrStreetOrNoteOrPhoneOrCity(context, note));
    }

    public String getSanitizedPhone()
    {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(phone);
    }

    public String getSanitizedPostCode()
    {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(postCode);
    }

    public String getStreet()
    {
        return this.street;
    }

    /**
     * With address "Main 5 " and phone "555" this yields "Main 5 , 555", the space before the
     * comma coming from getAddress. With neither present it returns null instead of an empty
     * string.
     */
    public String getStreetAndPhone()
    {
        StringBuilder sb = new StringBuilder();

        if (hasAddress())
        {
            sb.append(getAddress());
        }

        if (hasPhone())
        {
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(getPhone());
        }

        return sb.toString().isEmpty() ? null : sb.toString();
    }

    public OrderClient.OrderClientType getType()
    {
        return type;
    }

    /**
     * True when any of street, building, apartment or floor is non-empty, since getAddress emits
     * text for each of them.
     */
    public boolean hasAddress()
    {
        String a = getAddress();
        return null != a && !a.isEmpty();
    }

    public boolean hasApartment()
    {
        return null != this.apartmentNumber && this.apartmentNumber.length() > 0;
    }

    public boolean hasBuilding()
    {
        return null != this.buildingNumber && this.buildingNumber.length() > 0;
    }

    /**
     * Only null counts as missing here, so an empty city still passes and can be returned as an
     * empty string by the fallback chain.
     */
    public boolean hasCity()
    {
        return city != null;
    }

    public boolean hasEmail()
    {
        return null != this.email && this.email.length() > 0;
    }

    public boolean hasFloor()
    {
        return null != this.floorNumber && this.floorNumber.length() > 0;
    }

    public boolean hasName()
    {
        return null != this.name && this.name.length() > 0;
    }

    public boolean hasNip()
    {
        return null != this.nip && this.nip.length() > 0;
    }

    public boolean hasPhone()
    {
        return null != this.phone && this.phone.length() > 0;
    }

    /**
     * Like hasCity, this treats an empty post code as present.
     */
    public boolean hasPostalCode()
    {
        return this.postCode != null;
    }

    /**
     * Tests the sanitized string rather than the raw fields, so the answer depends on what
     * sanitizeFiscalWithCyrillic returns for the joined address.
     */
    public boolean hasSanitizedAddress()
    {
        String sanitizedAddress = getSanitizedAddress();
        return null != sanitizedAddress && sanitizedAddress.length() > 0;
    }

    public boolean hasStreet()
    {
        return null != this.street && this.street.length() > 0;
    }

    /**
     * Matches equals: instances with the same id hash alike, and every id-less instance hashes to
     * 0.
     */
    @Override
    public int hashCode()
    {
        return this.id != null ? this.id.hashCode() : 0;
    }

    /**
     * An SQLException is logged under the full class name and swallowed, so callers get no signal
     * that the write failed.
     */
    @Override
    public void persist()
    {
        try
        {
            CartClientTableWelroRia.persist(this);
        }
        catch (SQLException e)
        {
            Log.e(CartClient.class.getName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist runs first so that whatever it stores from time is in place when persist
     * writes the row.
     */
    @Override
    public void persistWithTime(Date time)
    {
        setDataForPersist(time);

        persist();
    }

    /**
     * Delegates without any catch, unlike persist and update.
     */
    @Override
    public void refresh()
    {
        CartClientTableWelroRia.refresh(this);
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public void setApartmentNumber(String apartmentNumber)
    {
        this.apartmentNumber = apartmentNumber;
    }

    public void setBuildingNumber(String buildingNumber)
    {
        this.buildingNumber = buildingNumber;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setFloorNumber(String floorNumber)
    {
        this.floorNumber = floorNumber;
    }

    /**
     * The cast throws ClassCastException for any id that is not a UUID; null passes through and
     * clears the identity used by equals and hashCode.
     */
    @Override
    public void setId(Object id)
    {
        this.id = (UUID) id;
    }

    public void setKrsNumber(String krsNumber)
    {
        this.krsNumber = krsNumber;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNip(String nip)
    {
        this.nip = nip;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setPostCode(String postCode)
    {
        this.postCode = postCode;
    }

    public void setPostOffice(String postOffice)
    {
        this.postOffice = postOffice;
    }

    public void setRegonNumber(String regonNumber)
    {
        this.regonNumber = regonNumber;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setType(OrderClient.OrderClientType type)
    {
        this.type = type;
    }

    /**
     * Failures are logged under the simple class name, not the full name used by persist, and then
     * swallowed.
     */
    @Override
    public void update(WelroRiaUpdateBuilder u)
    {
        try
        {
            CartClientTableWelroRia.update(u, this);
        }
        catch (SQLException e)
        {
            Log.e(CartClient.class.getSimpleName(), e.toString(), e);
        }
    }

}
