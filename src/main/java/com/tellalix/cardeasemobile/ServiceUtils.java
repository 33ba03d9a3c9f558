/*
 * Converts dates between the wire timestamp pattern and the display pattern, maps SOAP fault code
 * strings to SOAPErrorCode values, and hands results to an ISOAPListener on a fresh thread. All
 * formatting and parsing uses UTC and the US locale, so output does not depend on the device's
 * default zone or language. TransactionService relies on notifyError and the three notify methods
 * to report both data and failures.
 */
package com.tellalix.cardeasemobile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.SOAPErrorCode;
import com.tellalix.cardeasemobile.TransactionService.RequestType2;

abstract class ServiceUtils {

	public static String formatTimestamp(Date utcDate) {
		
		Calendar cal = Calendar.getInstance(utcTimeZone, usLocale);
		cal.setTime(utcDate);
		
		// A new SimpleDateFormat is built on each call because that class is not thread-safe, so
		// no formatter is shared between the listener threads.
		DateFormat formatter = new SimpleDateFormat(timeFormat, usLocale);
		formatter.setTimeZone(utcTimeZone);
		
		return formatter.format(cal.getTime());	
	}
	
	public static Date parseTimestamp(String text) {

		try {
			DateFormat formatter = new SimpleDateFormat(timeFormat, usLocale);
			formatter.setTimeZone(utcTimeZone);
			
			return formatter.parse(text);
			
		} catch (ParseException e) {
			// Parse failures surface as IllegalArgumentException, with the original ParseException
			// kept as the cause.
			throw new IllegalArgumentException("Date string must be in \""+timeFormat+"\" format, could not parse: " + text, e);
		}
	}

	/**
	 * Matching is case-sensitive; any unrecognised string falls back to SOAPError, and a null code
	 * throws NullPointerException from equals.
	 */
	public static SOAPErrorCode parseSoapErrorCode(String code) {
		
		if (code.equals("InvalidTimeZoneOffset"))
			return SOAPErrorCode.InvalidTimeZoneOffset;
		
        if (code.equals("LogOnDenied"))
        	return SOAPErrorCode.LogOnDenied;
        
        if (code.equals("LogOnManuallyDisabled"))
			return SOAPErrorCode.LogOnManuallyDisabled;
        
        if (code.equals("LogOnAutomaticallyDisabled"))
			return SOAPErrorCode.LogOnAutomaticallyDisabled;
        
        if (code.equals("LogOnLocked"))
			return SOAPErrorCode.LogOnLocked;
        
        if (code.equals("InvalidLoginPlatform"))
			return SOAPErrorCode.InvalidLoginPlatform;
		
		return SOAPErrorCode.SOAPError;
	}
	
	public static void notifyError(ISOAPListener listener,
									TransactionService.RequestType2 requestType, 
									CardEaseMobileErrorCode errorCode) 
	{
		// Each RequestType2 value is routed to the notify method whose listener callback it
		// expects, passing null data to signal the failure.
		if (requestType == RequestType2.TransactionStatistics)
		{
			notifyTransactionStatistics(listener, null, errorCode);
		}
		else if (requestType == RequestType2.Transactions)
		{
			notifyTransactions(listener, null, errorCode);
		}
		else if (requestType == RequestType2.ExtendedTransaction)
		{
			notifyTransaction(listener, null, errorCode);
		}
	}

	public static void notifyTransactionStatistics(final ISOAPListener listener, 
			final List<SOAPTransactionStatistic> statistics,
			final CardEaseMobileErrorCode errorCode)
	{
		// The callback runs on its own new thread, so the caller returns at once and the order of
		// callbacks from separate calls is not fixed.
		Thread thread = new Thread()
        {
        	@Override
        	public void run()
        	{
        		listener.retrievedTransactionStatistics(statistics, errorCode);
        	}
        };
        
        thread.start();
	}

	public static void notifyTransactions(final ISOAPListener listener,
			final List<SOAPTransaction> transactions,
			final CardEaseMobileErrorCode errorCode)
	{
		Thread thread = new Thread()
        {
        	@Override
        	public void run()
        	{
        		listener.retrievedTransactions(transactions, errorCode);
        	}
        };
        
        thread.start();
	}
	
	/*
	 * Throws if fromDate or toDate are not valid dates or do not form a valid range.
	 */
	public static void validateDateRange(String fromDate, String toDate) 
	{
		if (fromDate == null)
		{
			throw new IllegalArgumentException("fromDate should not be null");
		}
		else if (toDate == null)
		{
			throw new IllegalArgumentException("toDate should not be null");
		}
		
		// Both dates are parsed with displayFormat in UTC; a badly formatted string throws
		// IllegalArgumentException before any range check.
		Date start = parseDisplayDate(fromDate);
		Date end = parseDisplayDate(toDate);
		
		if (end.before(start))
		{
			throw new IllegalArgumentException("fromDate should be before toDate");
		}
		else if (end.equals(start))
		{
			throw new IllegalArgumentException("fromDate and toDate should be different");
		}
		
		// 86,400,000 fits in an int, so the product does not overflow before it is widened to
		// long.
		final long msInDay = 1000 * 60 * 60 * 24; 
		// Integer division drops partial days: a span of 31 days and 23 hours gives 31 and passes,
		// while a span of 32 days gives 32 and is rejected.
		long diff = end.getTime() - start.getTime();
		 
		//whole days only
		if (diff / msInDay > 31.0)
		{
			throw new IllegalArgumentException("The range between fromDate and toDate cannot be longer than 31 days");
		}
	}

	public static String formatDisplayDate(Date utcDate) {
		
		Calendar cal = Calendar.getInstance(utcTimeZone, usLocale);
		cal.setTime(utcDate);
		
		DateFormat formatter = new SimpleDateFormat(displayFormat, usLocale);
		formatter.setTimeZone(utcTimeZone);
		
		return formatter.format(cal.getTime());	
	}
	
	public static Date parseDisplayDate(String text) {

		try {
			DateFormat formatter = new SimpleDateFormat(displayFormat, usLocale);
			formatter.setTimeZone(utcTimeZone);
			
			return formatter.parse(text);
			
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date string must be in \""+displayFormat+"\" format, could not parse: " + text, e);
		}
	}
	
	public static String toDisplayDate(String dateString)
	{
		// Converts through a Date; both conversion directions throw IllegalArgumentException when
		// the input is in the wrong pattern.
		return formatDisplayDate(parseTimestamp(dateString));
	}
	
	public static String toTimestamp(String dateString)
	{
		return formatTimestamp(parseDisplayDate(dateString));	
	}
	
	public static void notifyTransaction(final ISOAPListener listener, 
										final SOAPExtendedTransaction transaction, 
										final CardEaseMobileErrorCode errorCode)
	{
		Thread thread = new Thread()
        {
        	@Override
        	public void run()
        	{
        		listener.retrievedTransaction(transaction, errorCode);
        	}
        };
        
        thread.start();
	}
	
	public static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
	public static final Locale usLocale = Locale.US;
	
	/**
	 * Both patterns carry second precision, so a round trip through toTimestamp and toDisplayDate
	 * loses nothing.
	 */
	private static final String timeFormat = "yyyy-MM-dd-HH-mm-ss";
	private static final String displayFormat = "dd/MM/yyyy HH:mm:ss";

}
