package pl.dortanex.mpos.tms.api.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;

@SuppressWarnings("static-access")
public class HostCommunicationFactory {

	private static final Logger log = LoggerFactory.getLogger(HostCommunicationFactory.class); 
	
	private HostCommunicationFactory() {
	}
	
	
	public static FullHostCommunication createHostCommnucation(Properties properties) throws Exception {		
		// The key store may come back null when the resource is absent; it is passed on unchanged.
		KeyStore keyStore = loadKeystoreFromResources(properties);
		return createHostCommnucation(properties, keyStore);
	}
	
	
	public static FullHostCommunication createHostCommnucation(Properties properties, KeyStore keyStore) throws Exception {
		FullHostCommunication hostCommunication;
		
		// Boolean.valueOf treats a missing or non-"true" value as false, so the HTTPS client is
		// the default.
		if (Boolean.valueOf(properties.getProperty("HOST_MOCK"))) {
			hostCommunication = new DummyHostCommunication();
		
		} else {
			String hostUrl = properties.getProperty("HOST_URL");
			String appVer = properties.getProperty("APP_VERSION");
			String operatingSystem = properties.getProperty("OPERATING_SYSTEM");
			String brand = properties.getProperty("BRAND");
			
			HttpsHostCommunication httpsHostCommunication = new HttpsHostCommunication(hostUrl, keyStore);
			
			String username = properties.getProperty("API_USER");
			// A non-empty username selects user/password login; otherwise the token is used, even
			// if it is null.
			if (!Strings.isNullOrEmpty(username)) {
				httpsHostCommunication.setUsername(username);
				httpsHostCommunication.setPassword(properties.getProperty("API_PASSWORD"));
			} else {
				httpsHostCommunication.setToken(properties.getProperty("API_TOKEN"));
			}
			
			httpsHostCommunication.setAppVer(appVer);
			httpsHostCommunication.setOperatingSystem(operatingSystem);
			httpsHostCommunication.setBrand(brand);
			
			hostCommunication = httpsHostCommunication;
		}
		
		// The async wrapper is applied after either choice, so it can wrap the dummy as well as
		// the HTTPS client.
		if (Boolean.valueOf(properties.getProperty("HOST_ASYNC"))) {
			hostCommunication = new AsyncHttpsHostCommunication(hostCommunication);
		}
		
		return hostCommunication;
	}
	
	
	/** Create keystore object basing on content stored in resources of this library
	 * 
	 * @param password password of keystore, never {@code null}
	 * @param filename file name which will be found in resources
	 * @return keystore object, or {@code null} if the resource is not found
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws KeyStoreException
	 */
	public static KeyStore loadKeystoreFromResources(String filename, String password) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
		Preconditions.checkArgument(filename != null, "Filename is required");
		Preconditions.checkArgument(password != null, "Password is requred");

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		
		
		// The name is resolved on the class path of this library, not the file system.
		InputStream keyStoreStream = HostCommunicationFactory.class.getClassLoader().getResourceAsStream(filename);
		if (keyStoreStream == null) {
			log.warn("Keystore not found. Not using key store");
			return null;
		}
		
		try {
			keyStore.load(keyStoreStream, password.toCharArray());
		} catch (IOException ex) {
			log.error("Error during loading keystore", ex);
			// Rethrown after logging so callers still see the failure; the stream is closed in
			// every case by the finally block.
			throw ex;
		} finally {
			keyStoreStream.close();
		}
		
		return keyStore;
	}
	
	
	/** Create keystore object basing on content stored in resources of this library
	 * 
	 * @param properties configuration properties, never {@code null}
	 * @return keystore object, or {@code null} if the resource is not found
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws KeyStoreException
	 */
	public static KeyStore loadKeystoreFromResources(Properties properties) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
		// Both properties are required by the overload called below, which rejects null values
		// with IllegalArgumentException.
		Preconditions.checkArgument(properties != null, "configuration is requred");
		String keyStoreFile = properties.getProperty("HOST_KEYSTORE");
	    String keyStorePassword = properties.getProperty("HOST_KEYSTORE_PASSWORD");
		return loadKeystoreFromResources(keyStoreFile, keyStorePassword);
	}
	
}
