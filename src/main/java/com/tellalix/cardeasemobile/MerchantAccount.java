/*
 * Holds one merchant account read from XML: merchant, acquirer and provider details plus lists of
 * card schemes, transaction types and currencies. parseMerchantAccount walks a pull parser from a
 * MerchantAccount start tag to the matching end tag, and parseElement turns the text and
 * attributes of each child element into the matching object. The query methods scan those lists to
 * say whether a card scheme, payment method or currency is offered. As a Parcelable it writes
 * three objects and three lists in a fixed order that the Parcel constructor reads back.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MerchantAccount implements Parcelable, Serializable
{

	private static final long serialVersionUID = 6204085571128427604L;

	public CategorizedNumber merchant;

	public CodedReference acquirer;

	public IdentifiedItem provider;

	/**
	 * Holds CardScheme2 entries; findCardScheme, supportsPaymentMethod and MerchantAccountConfig
	 * cast each element to that type.
	 */
	public ArrayList cardSchemes;

	public ArrayList transactionTypes;

	public ArrayList currencies;

	public MerchantAccount()
	{
		cardSchemes = new ArrayList();
		transactionTypes = new ArrayList();
		currencies = new ArrayList();
	}

	public CategorizedNumber getMerchant()
	{
		return merchant;
	}

	public CodedReference getAcquirer()
	{
		return acquirer;
	}

	public IdentifiedItem getProvider()
	{
		return provider;
	}

	public boolean hasCardScheme(CardSchemeID cardScheme)
	{
		CardScheme2 scheme = findCardScheme(cardScheme);
		return scheme != null;
	}

	/**
	 * Linear search comparing scheme ids by reference; the first match wins, and a null id returns
	 * null without searching.
	 */
	public CardScheme2 findCardScheme(CardSchemeID cardScheme)
	{
		if (cardScheme == null)
			return null;

		for (int i = 0; i < cardSchemes.size(); i++)
		{
			CardScheme2 sch = (CardScheme2) cardSchemes.get(i);
			if (sch.getCardScheme() == cardScheme)
				return sch;
		}
		return null;
	}

	public boolean supportsCurrency(Currency currency)
	{
		if (currency == null)
			return false;
		// Currencies are matched by character code, so any Currency with the same code counts as
		// supported.
		Currency cur = CardEaseMobileUtils.findCurrencyByCode(currency.getCharCode(), currencies);
		return (cur != null);
	}

	/**
	 * Check if the MerchantAccount has any CardSchemes associated that
	 * correspond with the PaymentMethod passed in
	 * 
	 * @param method
	 *           the PaymentMethod (Card, Cash or Cheque) to check
	 * @return True if the Account contains any CardSchemes for the given
	 *         PaymentMethod, otherwise false
	 */
	public boolean supportsPaymentMethod(PaymentMethod method)
	{

		// Counts cash and cheque schemes so that any schemes left over mean card support. For
		// example, with Visa, Cash and Cheque and method Card, two are counted and 3 > 2 gives
		// true; with only Cash and Cheque, 2 > 2 is false.
		int paymentMethodScheme = 0;

		for (CardScheme2 scheme : (ArrayList<CardScheme2>) cardSchemes)
		{
			if (scheme.getCardScheme() == CardSchemeID.Cash)
			{
				if (method == PaymentMethod.Cash)
					return true;
				paymentMethodScheme++;
			}

			if (scheme.getCardScheme() == CardSchemeID.Cheque)
			{
				if (method == PaymentMethod.Cheque)
					return true;
				paymentMethodScheme++;
			}
		}

		// If there are more CardSchemes for the Merchant Account than there are
		// Cheque/Cash schemes, then the Account supports PaymentMethod.Card
		if (cardSchemes.size() > paymentMethodScheme && method == PaymentMethod.Card)
		{
			return true;
		}
		return false;
	}

	public boolean hasCardSchemeByName(String cardSchemeName)
	{

		// Both helpers give false when the lookup yields no id, because findCardScheme returns
		// null for a null id.
		CardScheme2 cardScheme = findCardScheme(CardSchemeID.findByAid(cardSchemeName));
		return null != cardScheme;
	}

	public boolean hasCardSchemeCode(String cardSchemeCode)
	{
		CardScheme2 cardScheme = findCardScheme(CardSchemeID.findByCardNumber(cardSchemeCode));
		return null != cardScheme;
	}

	public boolean parseMerchantAccount(XmlPullParser xpp)
	{
		try
		{
			int eventType = xpp.getEventType();
			// The parser must already sit on the MerchantAccount start tag; any other element
			// returns false and reads nothing.
			if (!xpp.getName().equalsIgnoreCase("MerchantAccount"))
				return false;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					parseElement(xpp);
				}
				else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("MerchantAccount"))
				{
					break;
				}
				eventType = xpp.next();
			}
			return true;

		} catch (XmlPullParserException e)
		{
			return false;
		} catch (IOException e)
		{
			return false;
		}
	}

	public void parseElement(XmlPullParser xpp) throws IOException, XmlPullParserException
	{

		// An element without attributes gets an empty map instead of a null one.
		HashMap attribs = new HashMap();
		if (xpp.getAttributeCount() > 0)
			attribs = readAttributes(xpp);

		// nextText reads the element's text and leaves the parser on its end tag; Currency is
		// built from attributes only, and unknown element names are ignored.
		if (xpp.getName().equalsIgnoreCase("Merchant"))
			merchant = new CategorizedNumber(xpp.nextText(), attribs);
		else if (xpp.getName().equalsIgnoreCase("Acquirer"))
			acquirer = new CodedReference(xpp.nextText(), attribs);
		else if (xpp.getName().equalsIgnoreCase("Provider"))
			provider = new IdentifiedItem(xpp.nextText(), attribs);
		else if (xpp.getName().equalsIgnoreCase("TransactionType"))
			transactionTypes.add(new ItemRecord(xpp.nextText(), attribs));
		else if (xpp.getName().equalsIgnoreCase("CardScheme"))
			cardSchemes.add(new CardScheme2(xpp.nextText(), attribs));
		else if (xpp.getName().equalsIgnoreCase("Currency"))
			currencies.add(new Currency(attribs));
	}

	public HashMap readAttributes(XmlPullParser reader)
	{
		HashMap res = new HashMap();
		for (int i = 0; i < reader.getAttributeCount(); i++)
		{
			res.put(reader.getAttributeName(i), reader.getAttributeValue(i));
		}
		return res;
	}

	public static Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public MerchantAccount createFromParcel(Parcel in)
		{
			return new MerchantAccount(in);
		}

		public MerchantAccount[] newArray(int size)
		{
			return new MerchantAccount[size];
		}
	};

	/**
	 * Reads in the same order that writeToParcel writes; the lists are created first because
	 * readList fills an existing list.
	 */
	private MerchantAccount(Parcel in)
	{
		merchant = in.readParcelable(CategorizedNumber.class.getClassLoader());
		acquirer = in.readParcelable(CodedReference.class.getClassLoader());
		provider = in.readParcelable(IdentifiedItem.class.getClassLoader());
		cardSchemes = new ArrayList();
		transactionTypes = new ArrayList();
		currencies = new ArrayList();
		in.readList(cardSchemes, CardScheme2.class.getClassLoader());
		in.readList(transactionTypes, ItemRecord.class.getClassLoader());
		in.readList(currencies, Currency.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(merchant, flags);
		dest.writeParcelable(acquirer, flags);
		dest.writeParcelable(provider, flags);
		dest.writeList(cardSchemes);
		dest.writeList(transactionTypes);
		dest.writeList(currencies);
	}
}
