/*
 * Lazily created shared client for querying transaction history over SOAP. The constructor reads
 * the stored properties, refuses to build when history is unsupported or the web MIS credentials
 * are not set, and chooses live or test credentials and endpoint from the mode. dispose clears the
 * client and drops the instance, so the next getInstance builds a fresh one from the current
 * properties. Each query checks its arguments on the calling thread, then runs the request on a
 * new thread and delivers results through the given listener.
 */
package com.tellalix.cardeasemobile;

public class SOAPTransactionHistory
{
	public static SOAPTransactionHistory instance;
	public TransactionService soapClient;

	public SOAPTransactionHistory()
	{
		CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
		
		if (!properties.isTransactionHistorySupported())
		{
			throw new IllegalStateException("Transaction history not supported");
		}
		
		if (!properties.isTransactionHistorySetUp())
		{
			throw new IllegalStateException("WebMIS Username or/and Password not set");
		}
		
		String merchantUsername = properties.getSoapUsername();
		String merchantPassword = properties.getSoapPassword();
		
		String soapURI;
		String webMISUsername;
		String webMISPassword;
		
		// The merchant SOAP credentials are the same in both modes; only the web MIS credentials
		// and the endpoint change.
		if (properties.isLiveMode())
		{
			webMISUsername = properties.getLiveWebMISUsername();
			webMISPassword = properties.getLiveWebMISPassword();
			soapURI = "https://soap.payments.example/SOAP.asmx";
		}
		else
		{
			webMISUsername = properties.getTestWebMISUsername();
			webMISPassword = properties.getTestWebMISPassword();
			soapURI = "https://testsoap.payments.example/SOAP.asmx";
		}
		
		soapClient = new TransactionService(soapURI,
				merchantUsername,
				merchantPassword,
				webMISUsername,
				webMISPassword);
	}
	
	public static TransactionService getSoapClient(SOAPTransactionHistory transactionHistory)
	{
		return transactionHistory.soapClient;
	}

	/**
	 * Does nothing when no instance exists.
	 */
	public static void dispose()
	{
		if (instance != null)
		{
			instance.soapClient.clear();
			instance = null;
		}
	}

	/**
	 * Builds on first use, so it can throw the constructor's IllegalStateException; later calls
	 * return the same instance until dispose.
	 */
	public static SOAPTransactionHistory getInstance()
	{
		if (instance == null)
		{
			instance = new SOAPTransactionHistory();
		}

		return instance;
	}

	/**
	 * Arguments are checked on the caller's thread before any request thread starts, so bad input
	 * throws to the caller; the result of parseDisplayDate is not kept.
	 */
	public void getTransaction(final String transactionDate, final String guid,
			final ISOAPListener listener)
	{
		if (transactionDate == null)
		{
			throw new IllegalArgumentException("transactionDate should not be null");
		}
		
		ServiceUtils.parseDisplayDate(transactionDate);
		
		if (guid == null)
		{
			throw new IllegalArgumentException("guid should not be null");
		}

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				TransactionService soapClient = getSoapClient(SOAPTransactionHistory.this);

				soapClient.getExtendedTransaction(listener, ServiceUtils.toTimestamp(transactionDate), guid);
			}
		};
		
		thread.start();
	}

	/**
	 * The range is validated before the request thread starts; both dates are converted to
	 * timestamps on the worker thread.
	 */
	public void getTransactions(final String startDate, 
			final String endDate,
			final ISOAPListener listener)
	{
		ServiceUtils.validateDateRange(startDate, endDate);
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				TransactionService soapClient = getSoapClient(SOAPTransactionHistory.this);

				soapClient.getTransactions(listener, ServiceUtils.toTimestamp(startDate), ServiceUtils.toTimestamp(endDate));
			}
		};

		thread.start();
	}

	/**
	 * Same flow as getTransactions, but asks for statistics over the range.
	 */
	public void getTransactionsStatistics(final String startDate, 
			final String endDate,
			final ISOAPListener listener)
	{
		ServiceUtils.validateDateRange(startDate, endDate);
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				TransactionService soapClient = getSoapClient(SOAPTransactionHistory.this);

				soapClient.getTransactionStatistics(listener, ServiceUtils.toTimestamp(startDate), ServiceUtils.toTimestamp(endDate));
			}
		};

		thread.start();
	}
}
