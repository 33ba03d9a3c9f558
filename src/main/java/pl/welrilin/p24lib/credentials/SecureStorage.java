package pl.welrilin.p24lib.credentials;

import android.content.Context;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import pl.welrilin.p24lib.codec.Codec;
import pl.welrilin.p24lib.tools.CryptoUtils;
import pl.welrilin.p24lib.tools.Logger;
import pl.welrilin.p24lib.tools.StreamUtils;
import pl.welrilin.p24lib.util.UrlConstants;

public class SecureStorage {
	public static final String TAG = "c";

	public static String getSecretSeed() {
		// zakodowane ziarno klucza - do uzupelnienia
		long[] temp = {0L, 0L, 0L, 0L, 0L, 0L, 0L};

		StringBuilder buf = new StringBuilder(7 * temp.length);
		for (int i = temp.length - 1; i >= 0; i--) {
			long value = temp[i];
			while (value > 0) {
				char c = (char) (value % 255);
				buf.insert(0, c);
				value /= 0xff;
			}
		}

		return buf.toString();
	}

	public static String getDeviceId(Context context) {
		String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (result != null) {
			return result;
		}
		return UrlConstants.DEFAULT_KEY_SALT.toString();
	}

	public static String hashName(String configId) {
		return CryptoUtils.hash(configId);
	}

	public static String encryptData(String data, String mask) {
		Key key = deriveKey(getSecretSeed(), mask, UrlConstants.STORE_ALGORITHM.toString());
		try {
			return CryptoUtils.encrypt(data, key);
		} catch (Exception e) {
		}
		return null;
	}


	public static Key deriveKey(String original, String deviceId, String algorithm) {
		byte[] bytesOriginal = Codec.decode(original);
		byte[] bytesId = deviceId.getBytes();
		for (int i = 0; (i < bytesId.length) && (i < (bytesOriginal.length / 2)); i++) { //only half of the key is effectively modified with device id
			bytesOriginal[i] = (byte) (bytesOriginal[i] ^ bytesId[i]);
		}
        return createKeySpec(bytesOriginal, algorithm);
	}

    public static Key createKeySpec(byte[] bytesSecret, String algorithm) {
        return new SecretKeySpec(bytesSecret, 0, bytesSecret.length, algorithm);
    }
	
	public static LineMessage loadUnit(String bank, Context context) {
		String hashName = SecureStorage.hashName(bank);
		FileInputStream fi = null;
		try {


            Logger.log(TAG, "próbuję odczytać zapisane dane logowania dla " + bank);
			fi = context.openFileInput(hashName);

			byte[] buf = StreamUtils.readFully(fi);
			String encrypted = new String(buf);
			String mask = getDeviceId(context);
			String decrypted = decryptData(encrypted, mask);
			LineMessage more = LineMessage.parse(decrypted);
			return more;

		} catch (FileNotFoundException e) {
            Logger.log(TAG, "nie odnaleziono zapisanych danych logowania dla '" + bank +"'");
		} catch (Exception e) {
            Logger.logException(e.getLocalizedMessage(), e);
            Logger.log(TAG, "błąd podczas szukania hasła w bankCofig: " + e.getLocalizedMessage());
		} finally {
			StreamUtils.closeQuietly(fi);
		}
		return null;
	}

	public static String decryptData(String encrypted, String mask) {
		Key key = deriveKey(getSecretSeed(), mask, UrlConstants.STORE_ALGORITHM.toString());
		try {
			return CryptoUtils.decrypt(encrypted, key);
		} catch (Exception e) {
			Logger.log(TAG, "decrypt error: " + e.getClass().getSimpleName() + " " + e.getLocalizedMessage());
		}
		return null;
	}

	public static void saveUnit(String config, LineMessage password, Context context) {
		Logger.log(TAG, "saveStoreUnit()");

		String file = hashName(config);
		String plainData = password.toText();
		String mask = getDeviceId(context);
		String data = encryptData(plainData, mask);

		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);

			fos.write(data.getBytes());
			Logger.log(TAG, "zapisano bank config, plik '" + file + "'");
		} catch (Exception e) {
			Logger.logException(e.getLocalizedMessage(), e);
		} finally {
			StreamUtils.closeQuietly(fos);
		}
	}

	public static void deleteUnit(String bankId, Context context) {
		context.deleteFile(hashName(bankId));
	}

	public static boolean hasUnit(String bankId, Context context) {
		return loadUnit(bankId, context) != null;
	}

}
