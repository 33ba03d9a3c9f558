/*
 * Parses an XML document of merchant accounts and picks one for a payment. parse fills the list
 * through parseMerchantAccounts, which hands each MerchantAccount start tag to
 * MerchantAccount.parseMerchantAccount, and it returns null if any account or the document fails
 * to parse. The finder methods scan the accounts in document order, matching on payment method,
 * card scheme, merchant number and currency, and selectAccount falls back to the first account.
 * getCurrenciesByMethod gathers, for card, cash and cheque, the currencies of every account that
 * offers that method.
 */
package com.tellalix.cardeasemobile;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class MerchantAccountConfig
{

	public ArrayList merchantAccounts;

	public MerchantAccountConfig()
	{
		merchantAccounts = new ArrayList();
	}

	public static MerchantAccountConfig parse(String xml)
	{

		MerchantAccountConfig res = new MerchantAccountConfig();
		if (res.parseMerchantAccounts(xml))
			return res;
		else
			return null;
	}

	/**
	 * Returns the first account in list order that offers the method; a null currency matches any
	 * such account, otherwise the currency must be listed on it.
	 */
	public MerchantAccount findAccount(PaymentMethod method, Currency currency)
	{

		for (int i = 0; i < merchantAccounts.size(); i++)
		{
			MerchantAccount acc = (MerchantAccount) merchantAccounts.get(i);
			if (acc.supportsPaymentMethod(method))
			{
				if (currency == null || acc.supportsCurrency(currency))
					return acc;
			}
		}

		return null;
	}

	/**
	 * The account of the given merchant number that takes the payment method and currency; else
	 * the first account that does.
	 */
	public MerchantAccount findMerchantAccount(String merchantId, String reference, PaymentMethod method, Currency currency)
	{
		for (int i = 0; i < merchantAccounts.size(); i++)
		{
			MerchantAccount acc = (MerchantAccount) merchantAccounts.get(i);
			// A null merchantId matches nothing here, so the search goes straight to findAccount.
			if (merchantId != null && acc.getMerchant() != null && merchantId.equals(acc.getMerchant().getNumber())
					&& acc.supportsPaymentMethod(method) && (currency == null || acc.supportsCurrency(currency)))
				return acc;
		}
		return findAccount(method, currency);
	}

	public MerchantAccount findAccountByScheme(String cardSchemeName, String cardSchemeCode, Currency currency)
	{
		// Keeps the latest account offering the scheme by name or code and stops once it also
		// offers the currency, or at once when no currency is given. For example, with accounts A
		// (scheme, no EUR), B (no scheme) and C (scheme, EUR) and currency EUR, match becomes A,
		// stays A through B, then becomes C and stops; without C, A is returned even though it
		// lacks EUR.
		MerchantAccount match = null;
		for (int i = 0; i < merchantAccounts.size(); i++)
		{
			MerchantAccount acc = (MerchantAccount) merchantAccounts.get(i);
			if (acc.hasCardSchemeByName(cardSchemeName) || acc.hasCardSchemeCode(cardSchemeCode))
				match = acc;
			if (match != null)
			{

				if (currency != null && match.supportsCurrency(currency))
					break;
				else if (currency == null)
					break;
			}
		}
		return match;
	}

	public MerchantAccount selectAccount(String cardSchemeName, String cardSchemeCode, PaymentMethod method, Currency currency)
	{

		MerchantAccount match = null;
		// If there is just one merchant account, always use it
		if (merchantAccounts.size() == 1)
			return (MerchantAccount) (merchantAccounts.get(0));
		else
		{
			for (int i = 0; i < merchantAccounts.size(); i++)
			{
				MerchantAccount acc = (MerchantAccount) merchantAccounts.get(i);
				// Card payments are matched by scheme, cash and cheque payments by payment method
				// alone.
				if (method == PaymentMethod.Card)
					match = findAccountByScheme(cardSchemeName, cardSchemeCode, currency);

				else
					match = findAccount(method, currency);

				if (match != null)
				{
					if (currency != null && match.supportsCurrency(currency))
						break;
					else if (currency == null)
						break;
				}
			}

			// When nothing matched, the first account is used; a match that lacks the currency is
			// still returned.
			if (match == null)
				return (MerchantAccount) (merchantAccounts.get(0));

			return match;
		}
	}

	public HashMap getCurrenciesByMethod()
	{

		// All three methods are always keys in the result, each with a list that stays empty when
		// no account offers that method.
		HashMap res = new HashMap();
		res.put(PaymentMethod.Card, new ArrayList());
		res.put(PaymentMethod.Cash, new ArrayList());
		res.put(PaymentMethod.Cheque, new ArrayList());

		// Return empty hashmap if no merchant accounts exist
		if (merchantAccounts == null || merchantAccounts.size() < 1)
			return res;

		for (MerchantAccount account : (ArrayList<MerchantAccount>) merchantAccounts)
		{
			// skip accounts without currencies or card schemes
			if (account.currencies == null || account.currencies.size() < 1)
				continue;
			if (account.cardSchemes == null || account.cardSchemes.size() < 1)
				continue;
			// The flags make each method take an account's currencies at most once, however many
			// schemes of that kind the account has; every scheme other than cash or cheque counts
			// as card.
			boolean cash = false, card = false, cheque = false;
			for (int i = 0; i < account.cardSchemes.size(); i++)
			{
				if (((CardScheme2) account.cardSchemes.get(i)).getCardScheme() == CardSchemeID.Cash)
				{
					if (!cash)
					{
						// The running list is copied into a set, extended with this account's
						// currencies and stored back as a new list, so duplicates are dropped by
						// Currency equality and the order across accounts is not kept.
						HashSet tempList = collectCurrencies(PaymentMethod.Cash, account, new HashSet((ArrayList<Currency>) res.get(PaymentMethod.Cash)));
						res.put(PaymentMethod.Cash, new ArrayList(tempList));
						cash = true;
					}
				}
				else if (((CardScheme2) account.cardSchemes.get(i)).getCardScheme() == CardSchemeID.Cheque)
				{
					if (!cheque)
					{

						HashSet tempList = collectCurrencies(PaymentMethod.Cheque, account, new HashSet((ArrayList<Currency>) res.get(PaymentMethod.Cheque)));
						res.put(PaymentMethod.Cheque, new ArrayList(tempList));
						cheque = true;
					}
				}
				else if (!card)
				{
					HashSet tempList = collectCurrencies(PaymentMethod.Card, account, new HashSet((ArrayList<Currency>) res.get(PaymentMethod.Card)));
					res.put(PaymentMethod.Card, new ArrayList(tempList));
					card = true;
				}
			}
		}

		return res;
	}

	/**
	 * Adds the account's currencies to the given set and returns that same set.
	 */
	public final HashSet collectCurrencies(PaymentMethod method, MerchantAccount account, HashSet tempList)
	{

		for (Currency cur : (ArrayList<Currency>) account.currencies)
		{
			if (!tempList.contains(cur))
				tempList.add(cur);
		}
		return tempList;
	}

	public boolean parseMerchantAccounts(String xml)
	{

		try
		{
			// The list is reset first, so a failed parse keeps only the accounts read before the
			// failure; parse then discards the whole object.
			merchantAccounts = new ArrayList();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{

				// Each account parse stops on its own end tag, so the next() below moves past it
				// to the following element.
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("MerchantAccount"))
				{
					MerchantAccount acc = new MerchantAccount();
					if (acc.parseMerchantAccount(xpp))
						merchantAccounts.add(acc);
					else
						return false;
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
}
