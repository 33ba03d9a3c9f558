/*
 * Supplies card reader prompt texts from Android string resources, looked up by each message's
 * key, and reports a fixed ISO8859-2 encoding.
 */
package pl.dortanex.mpos.api.android;

import android.content.Context;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.PinpadMessage;

public class PinpadMessageFromResourcesProvider implements CardReaderMessageProvider {
	
	

	private Context context;

	public PinpadMessageFromResourcesProvider (Context context) {
		this.context = context;
	}
	
	@Override
	public String getMessage(PinpadMessage message) {
		// getIdentifier returns 0 for an unknown key, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(message.getKey(), 
				"string", context.getPackageName()));		
	}

	@Override
    public String getEncoding() {
	    return "ISO8859-2";
    }
	

	

}
