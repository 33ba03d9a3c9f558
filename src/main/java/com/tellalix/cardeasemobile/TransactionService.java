package com.tellalix.cardeasemobile;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConnectionErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.SOAPErrorCode;

//The CardEaseMobile transaction service

class TransactionService
{
    private SoapConnection connection = null;
    private String userName = null;
    private String password = null;
    //the last login time
    private Date lastLoginTime = null;


    /**
     * The credentials are kept for the life of the service so that an expired session can be
     * rebuilt without asking the caller again.
     */
    public TransactionService(String serverURL, String appName, String version, String userName, String password)
    {
        // Each service owns one SoapConnection, and every request, login check and logon goes
        // through it.
        connection = new SoapConnection(serverURL, appName, version);
        this.userName = userName;
        this.password = password;
    }

    /**
     * Clearing the login time forces the next request down the full credential logon path, because
     * isSessionExpired treats a null time as expired.
     */
    public void clear()
    {
        lastLoginTime = null; //reset the login time
        connection.disconnect();
    }
    
    /**
     * The listener is always notified exactly once, either with a list and a null error code or
     * with null and DataNotAvailable.
     */
    private void deliverTransactions(final ISOAPListener listener, String responseText)
    {
    	//an empty response text indicates that data is not available
    	if ("".equals(responseText))
    	{
    		// Only an exactly empty string is treated this way; a null message falls through to
    		// the deserializer.
    		ServiceUtils.notifyTransactions(listener, null, SOAPErrorCode.DataNotAvailable);
    		return;
    	}
    	
    	List<SOAPTransaction> response;
    	
		try {
			response = SoapResponseDeserializer.deserializeTransactions(responseText);
		} 
		catch (IOException e) 
		{
			// A response that cannot be deserialized is reported the same way as an empty one, so
			// callers cannot tell the two cases apart.
			ServiceUtils.notifyTransactions(listener, null, SOAPErrorCode.DataNotAvailable);
			return;
		}
		
		ServiceUtils.notifyTransactions(listener, response, null);
    }
    
    public void getTransactionStatistics(ISOAPListener listener, String fromDate, String toDate) {
    	
    	String request = SoapRequests.buildGetTransactionsStatsRequest(fromDate, toDate);
    	
    	// The request XML is built before any login, so the same text is posted unchanged after a
    	// logon or a login check.
    	sendRequest(request, RequestType2.TransactionStatistics, listener);
    }

    private void deliverTransactionStatistics(ISOAPListener listener, String responseText)
    {
    	//an empty response text indicates that data is not available
    	if ("".equals(responseText))
    	{
    		ServiceUtils.notifyTransactionStatistics(listener, null, SOAPErrorCode.DataNotAvailable);
    		return;
    	}
    	
    	List<SOAPTransactionStatistic> response;
    	
		try 
		{
			response = SoapResponseDeserializer.deserializeTransactionStatistics(responseText);
		} 
		catch (IOException e) 
		{
			ServiceUtils.notifyTransactionStatistics(listener, null, SOAPErrorCode.DataNotAvailable);
			return;
		}
		
		ServiceUtils.notifyTransactionStatistics(listener, response, null);
    }
    
    //Sends a request, logging in again first if the session is expired or the login is stale
    private synchronized void sendRequest(String request, RequestType2 requestType, final ISOAPListener listener)
    {
    	//if there is no valid session, then attempt to reestablish one
        if (isSessionExpired())
        {
        	loginWithCredentials(request, requestType, listener);
        }
        else if (isLoginStale()) //do a relogin with the device credentials
        {
        	loginWithDevice(request, requestType, listener);
        }
        else //reuse the session
        {
        	postRequest(request, requestType, listener);
        }
        return;
    }
    
    //Determines if the login should be checked again with the device
    private boolean isLoginStale()
    {
        if (lastLoginTime == null)
        {
        	return true;
        }
        
        // Integer division truncates, so 13 minutes 59 seconds counts as 13 minutes and is not yet
        // stale.
        long elapsedTimeInMinutes = (new Date().getTime() - lastLoginTime.getTime()) / 60000L; //milliseconds to minutes

        //the login is stale once the expiry time has passed
        long expiryTimeInMinutes = 13;
        return (elapsedTimeInMinutes > expiryTimeInMinutes);
    }

    
    private void loginWithDevice(final String request, final RequestType2 requestType, final ISOAPListener listener)
	{
		String xmlRequest = SoapRequests.buildIsLoggedOnRequest();

		connection.send(xmlRequest, new SoapConnection.ResponseCallback() {
			
			@Override
			public void onResponse(String responseText, CardEaseMobileErrorCode errorCode)
			{
				//on connection error
	        	if (errorCode != null) 
	        	{
	        		ServiceUtils.notifyError(listener, requestType, errorCode);
	        		return;
	        	}
	        	//parse the xml response
	        	SoapResponseParser parser = new SoapResponseParser();
				
	            if (!parser.parse(responseText)) 
	            {
	            	//error parsing response
	            	ServiceUtils.notifyError(listener, requestType, ConnectionErrorCode.ErrorParsingResponseXml);
	    			return;
	    		}
	
	            //if response is a soap exception response, then indicate the error code
	            String soapError = parser.getSoapError();
	            if (soapError != null)
	            {
	            	SOAPErrorCode error = ServiceUtils.parseSoapErrorCode(soapError);
	            	ServiceUtils.notifyError(listener, requestType, error);
	            	return;
	            }

	            //check to see if we are logged on
	            String isLoggedOnText = parser.getResponseValue();
	            // Any text other than a case-insensitive "true", including null, counts as not
	            // logged on and falls back to a full logon.
	            boolean isLoggedOn = Boolean.parseBoolean(isLoggedOnText);
	            
	            if (isLoggedOn) //retry request with the already established login
	            {
	            	// A positive check refreshes the login time, which restarts both the 13-minute
	            	// and the 15-minute windows.
	            	lastLoginTime = new Date();
	            	postRequest(request, requestType, listener);
	            }
	            else //attempt to recover the session with the username and password
	            {
	            	// On a failed logon the listener gets the error under the original request
	            	// type, so it never learns that a logon was attempted.
	            	loginWithCredentials(request, requestType, listener);
	            }
            }
		});
	}
    

    private void loginWithCredentials(final String request, final RequestType2 requestType, final ISOAPListener listener)
	{
		String xmlRequest = SoapRequests.buildLogOnRequest(userName, password);

		connection.send(xmlRequest, new SoapConnection.ResponseCallback() {
			
			@Override
			public void onResponse(String responseText, CardEaseMobileErrorCode errorCode)
			{
				//on connection error
	        	if (errorCode != null) 
	        	{
	        		ServiceUtils.notifyError(listener, requestType, errorCode);
	        		return;
	        	}
	        	//parse the xml response
	        	SoapResponseParser parser = new SoapResponseParser();
				
	            if (!parser.parse(responseText)) 
	            {
	            	//error parsing response
	            	ServiceUtils.notifyError(listener, requestType, ConnectionErrorCode.ErrorParsingResponseXml);
	    			return;
	    		}
	
	            //if response is a soap exception response, then indicate the error code
	            String soapError = parser.getSoapError();
	            if (soapError != null)
	            {
	            	SOAPErrorCode error = ServiceUtils.parseSoapErrorCode(soapError);
	            	ServiceUtils.notifyError(listener, requestType, error);
	            	return;
	            }

	            // Only a logon that parsed cleanly with no SOAP fault refreshes the login time
	            // before the original request is posted.
	            lastLoginTime = new Date();
	            postRequest(request, requestType, listener);
            }
		});
	}
    
    //Determines if session is still valid
    private boolean isSessionExpired()
    {
    	//if there is no connection, we obviously do not have a valid session
    	if (!connection.isConnected())
    	{
    		return true;
    	}
    	
        if (lastLoginTime == null)
        {
        	return true;
        }

        long elapsedTimeInMinutes = (new Date().getTime() - lastLoginTime.getTime()) / 60000L; //milliseconds to minutes

        //the session is expired once the expiry time has passed
        long expiryTimeInMinutes = 15;
        return (elapsedTimeInMinutes > expiryTimeInMinutes);
    }
    
    
    private void postRequest(String request, final RequestType2 requestType, final ISOAPListener listener)
    {
		connection.send(request, new SoapConnection.ResponseCallback() 
		{
			
			@Override
			public void onResponse(String responseText, CardEaseMobileErrorCode errorCode)
			{
				//on connection error
	        	if (errorCode != null) 
	        	{
	        		ServiceUtils.notifyError(listener, requestType, errorCode);
	        		return;
	        	}
	        	//parse the xml response
	        	SoapResponseParser parser = new SoapResponseParser();
				
	            if (!parser.parse(responseText)) 
	            {
	            	//error parsing response
	            	ServiceUtils.notifyError(listener, requestType, ConnectionErrorCode.ErrorParsingResponseXml);
	    			return;
	    		}
	
	            //if response is a soap exception response, then indicate the error code
	            String soapError = parser.getSoapError();
	            if (soapError != null)
	            {
	            	SOAPErrorCode error = ServiceUtils.parseSoapErrorCode(soapError);
	            	ServiceUtils.notifyError(listener, requestType, error);
	            	return;
	            }

	            // Any successful reply extends the session window, not just a logon.
	            lastLoginTime = new Date(); //if successful message is received, then assume valid session
	            
	            String message = parser.getResponseValue();

                
                // A request type outside these three branches would get no listener callback at
                // all.
                if (requestType == RequestType2.TransactionStatistics)
                {
                	deliverTransactionStatistics(listener, message);
                }
                else if (requestType == RequestType2.Transactions)
                {
                	deliverTransactions(listener, message);
                }
                else if (requestType == RequestType2.ExtendedTransaction)
                {
                	deliverExtendedTransaction(listener, message);
                }
                
            }
		});
    }
    
	private void deliverExtendedTransaction(ISOAPListener listener, String responseText)
    {
		//an empty response text indicates that data is not available
		if ("".equals(responseText))
		{
			// A null message is not caught here and is passed on to the deserializer.
			ServiceUtils.notifyTransaction(listener, null, SOAPErrorCode.DataNotAvailable);
			return;
		}
		
		SOAPExtendedTransaction response;
		
		try 
		{
			response = SoapResponseDeserializer.deserializeExtendedTransaction(responseText);
		} 
		catch (IOException e) 
		{
			ServiceUtils.notifyTransaction(listener, null, SOAPErrorCode.DataNotAvailable);
			return;
		}
		
		ServiceUtils.notifyTransaction(listener, response, null);
    }
    
	public void getExtendedTransaction(ISOAPListener listener, String transactionId, String deviceId) 
	{	
		// Unlike the other getters, this one calls sendRequest directly and does no date-range
		// check.
		String request = SoapRequests.buildGetTransactionRequest(transactionId, deviceId);
		
		sendRequest(request, RequestType2.ExtendedTransaction, listener);
	}
    
	public void getTransactions(ISOAPListener listener, String fromDate, String toDate) 
	{
		String request = SoapRequests.buildGetTransactionsRequest(fromDate, toDate);
    	
    	sendRequest(request, RequestType2.Transactions, listener);
	}
	
	/**
	 * These values choose both the deliver method and the listener callback in
	 * ServiceUtils.notifyError.
	 */
	enum RequestType2
	{
		TransactionStatistics,
		Transactions,
		ExtendedTransaction
	}
}
