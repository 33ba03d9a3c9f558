/*
 * Holds a name, address parts, nip, phone, payment term, and invoice number prefix and format, and
 * stores them in the invoice_settings table through the generated InvoiceSettingsTableWelroRia
 * helper. The has methods treat null and empty strings alike as absent, and getFullStreet uses
 * them to assemble a single street line. Persist and update log SQLException rather than throw it.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.InvoiceSettingsTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "invoice_settings")
public class InvoiceSettings extends AbstractBean implements WelroRiaInterface
{
	public String name;
	
	public String street;
	
	public String buildingNumber;
	
	public String apartamentNumber;
	
	public String city;
	
	public String floorNumber;
	
	public String postCode;
	
	public String nip;
	
	public String phone;
	
	public int paymentTerm;
	
	public String prefix;
	
	public String numberFormat;
	
	public InvoiceSettings()
	{
		// default constructor
	}
	
	/**
	 * Sets only the id; every other field keeps its Java default until a setter fills it.
	 */
	public InvoiceSettings(UUID id)
	{
		this.id = id;
	}
	
	public String getApartamentNumber()
	{
		return apartamentNumber;
	}
	
	public String getBuildingNumber()
	{
		return buildingNumber;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public String getFloorNumber()
	{
		return floorNumber;
	}
	
	/**
	 * Joins the non-empty parts in order, each followed by a space except the floor, which is
	 * wrapped in parentheses. For example, street "Main", building "5", apartment "2" and floor
	 * "3" give "Main 5/2 (3)", the same values without a floor give "Main 5/2 " with a trailing
	 * space, and with every part empty the result is "".
	 */
	public String getFullStreet()
	{
		String result = "";
		
		if (hasStreet())
		{
			result += street + " ";
		}
		
		// A building with an apartment is written as building/apartment; if only one of the two is
		// present, it appears alone.
		if (hasBuilding() && hasApartment())
		{
			result += buildingNumber + "/" + apartamentNumber + " ";
		}
		else if (hasBuilding())
		{
			result += buildingNumber + " ";
		}
		else if (hasApartment())
		{
			result += apartamentNumber + " ";
		}
		
		if (hasFloor())
		{
			result += "(" + floorNumber + ")";
		}
		
		return result;
	}
	
	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException
	{
		return InvoiceSettingsTableWelroRia.getJSONObject(this, dateInferface);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getNip()
	{
		return nip;
	}
	
	public String getNumberFormat()
	{
		return numberFormat;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null and is 0 when no term was set.
	 */
	public Integer getPaymentTerm()
	{
		return paymentTerm;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public String getPostCode()
	{
		return postCode;
	}
	
	public String getPrefix()
	{
		return prefix;
	}
	
	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException
	{
		return InvoiceSettingsTableWelroRia.getPushableRow(this, dateInferface);
	}
	
	public String getStreet()
	{
		return street;
	}
	
	public boolean hasApartment()
	{
		// Like the other has methods, this counts a value as present when it is non-null and
		// non-empty, so a string of only spaces counts as present.
		return apartamentNumber != null && apartamentNumber.length() > 0;
	}
	
	public boolean hasBuilding()
	{
		return buildingNumber != null && buildingNumber.length() > 0;
	}
	
	public boolean hasCity()
	{
		return city != null && city.length() > 0;
	}
	
	public boolean hasFloor()
	{
		return floorNumber != null && floorNumber.length() > 0;
	}
	
	public boolean hasName()
	{
		return name != null && name.length() > 0;
	}
	
	public boolean hasNip()
	{
		return nip != null && nip.length() > 0;
	}
	
	public boolean hasPostalCode()
	{
		return postCode != null && postCode.length() > 0;
	}
	
	public boolean hasStreet()
	{
		return street != null && street.length() > 0;
	}
	
	@Override
	public void persist()
	{
		try
		{
			// A failed insert is logged and ignored, so callers get no error signal.
			InvoiceSettingsTableWelroRia.persist(this);
		}
		catch (SQLException e)
		{
			Log.e(InvoiceSettings.class.getSimpleName(), e.toString(), e);
		}
	}
	
	@Override
	public void refresh()
	{
		InvoiceSettingsTableWelroRia.refresh(this);
	}
	
	public void setApartamentNumber(String apartamentNumber)
	{
		this.apartamentNumber = apartamentNumber;
	}
	
	public void setBuildingNumber(String buildingNumber)
	{
		this.buildingNumber = buildingNumber;
	}
	
	public void setCity(String city)
	{
		this.city = city;
	}
	
	public void setFloorNumber(String floorNumber)
	{
		this.floorNumber = floorNumber;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setNip(String nip)
	{
		this.nip = nip;
	}
	
	public void setNumberFormat(String numberFormat)
	{
		this.numberFormat = numberFormat;
	}
	
	public void setPaymentTerm(int paymentTerm)
	{
		this.paymentTerm = paymentTerm;
	}
	
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	public void setPostCode(String postCode)
	{
		this.postCode = postCode;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	public void setStreet(String street)
	{
		this.street = street;
	}
	
	@Override
	public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder)
	{
		try
		{
			// As in persist, an SQLException is only logged.
			InvoiceSettingsTableWelroRia.update(welroRiaUpdateBuilder, this);
		}
		catch (SQLException e)
		{
			Log.e(InvoiceSettings.class.getSimpleName(), e.toString(), e);
		}
	}
}
