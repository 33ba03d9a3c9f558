/*
 * Static Android helpers: checks for telephony capability and phone numbers, reading a raw
 * resource into a String, and null-tolerant flush and close that print IOExceptions instead of
 * throwing them.
 */
package pl.dortanex.mpos.api.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	
	public static boolean canConnectPhoneNetwork(Context context){
		final PackageManager packageManager = context.getPackageManager();
		// Any one of the three telephony features is enough to return true.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) {	
			return true;
		} else {
			return false;
		} 
		
	}
	
    public static boolean validatePhoneNumber(String number){
		return PhoneNumberUtils.isGlobalPhoneNumber(number);
	}
	
	public static String readStringFromRes (Context context, int txtFileRes){
		InputStream pki = null;
        ByteArrayOutputStream s = null;
		// Copies the resource in 1024-byte chunks; available() only sets the initial buffer size.
		try {
			 pki = context.getResources().openRawResource(txtFileRes);
	         s = new ByteArrayOutputStream(pki.available());
             byte buf[] = new byte[1024];
             int l=0;
             while ( (l = pki.read(buf)) != -1 ) {
	                  s.write(buf,0,l); 
             }
		} catch (Exception e){
			// ignored; whatever was read so far is returned
		} finally {
			closeQuietly(pki);
			flushQuietly(s);
		    closeQuietly(s);
		}
		// Bytes are decoded with the platform default charset.
		return new String(s.toByteArray());
	}
	/**
	 * A null argument does nothing; an IOException is printed and swallowed, and closeQuietly
	 * below follows the same rule.
	 */
	public static void flushQuietly(Flushable closeable) {
		if (closeable != null) {
			try {
				closeable.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
