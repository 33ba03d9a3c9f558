/*
 * Generates an RSA key pair and a 256-bit AES session key when constructed, and encrypts or
 * decrypts UTF-8 text with AES in CTR mode, with the counter block derived from an order number
 * and the ciphertext carried as Base64. The session key is sent to a peer by RSA-encrypting it
 * under a public key rebuilt from a modulus and exponent. A key received the same way is recovered
 * with rsaDecrypt using the local private key and can be installed through setSessionKey. Static
 * helpers compute a CRC-16, turn strings into numbers, map integers to and from a 50-symbol
 * alphabet, and reorder barcode characters. The encryption and decryption methods catch any
 * exception, log it and return null instead of throwing.
 */
package com.galmelor.poslib.utils;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PBLCipherUtils {

	/**
	 * All five key fields are filled by generateKeys; modulus and exponent are the components of
	 * publicKey, exposed so a peer can rebuild that key with buildPublicKey.
	 */
	public Key publicKey;
	public Key privateKey;
	public BigInteger modulus;
	public BigInteger exponent;
	/**
	 * AES key used by encrypt and by rsaEncrypt; setSessionKey can replace it, for example with a
	 * key returned by rsaDecrypt.
	 */
	public SecretKey sessionKey;
	
	/**
	 * If key generation throws, the error is only logged, so the fields stay null and later cipher
	 * calls log and return null.
	 */
	public PBLCipherUtils() {
		this.generateKeys();
	}
	
	
	//======================================================
	// public method
	//======================================================
	public byte[] encryptWithKey(String data, Key key, int orderNumber) {
		try {
			Cipher aesCipher = Cipher.getInstance("AES/CTR/NoPadding");
			// Counter block of 16 bytes: four copies of the low byte of orderNumber, eight of the
			// low byte of 256 - orderNumber, then four more of orderNumber; for orderNumber 5 that
			// is 05 05 05 05, eight FB, 05 05 05 05. Only the low 8 bits count, so 261 yields the
			// same block as 5, and decrypt must be given the same order number to get the text
			// back.
			byte[] iv = new byte[] { (byte)orderNumber, (byte)orderNumber, (byte)orderNumber, (byte)orderNumber, (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)orderNumber, (byte)orderNumber, (byte)orderNumber, (byte)orderNumber };
			aesCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			// CTR with NoPadding keeps the ciphertext the same length as the UTF-8 input; the
			// returned bytes are its Base64 text with flag 0 (DEFAULT).
			return encryptToBase64(data, aesCipher);			
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}	
	}
	
	/**
	 * Shortcut that encrypts with the current sessionKey.
	 */
	public byte[] encrypt(String data, int orderNumber) {
		return encryptWithKey(data, sessionKey, orderNumber);	
	}
	
	/**
	 * Mirror of encryptWithKey: rebuilds the same counter block and expects the Base64 bytes that
	 * method produced.
	 */
	public String decrypt(byte[] data, Key key, int orderNumber) {
		try {
			Cipher aesCipher = Cipher.getInstance("AES/CTR/NoPadding");
			byte[] iv = new byte[] { (byte)orderNumber, (byte)orderNumber, (byte)orderNumber, (byte)orderNumber, (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)(256 - orderNumber), (byte)orderNumber, (byte)orderNumber, (byte)orderNumber, (byte)orderNumber };			
			aesCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			return decryptToString(data, aesCipher);			
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}	
    }
	
	/**
	 * The RSA plaintext is wrapped as AES key material with no length check here; a length AES
	 * cannot use only fails later, when encryptWithKey or decrypt logs it and returns null.
	 */
	public Key rsaDecrypt(byte[] encoded) {
		try {
			Cipher rsaCipher = Cipher.getInstance("RSA");
			rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
			return new SecretKeySpec(rsaCipher.doFinal(encoded), "AES");
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}
	}
	
	/**
	 * Same RSA decryption as rsaDecrypt, but the plaintext bytes are returned as a UTF-8 string.
	 */
	public String rsaDecryptNumber(byte[] encoded) {
		try {
			Cipher rsaCipher = Cipher.getInstance("RSA");
			rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(rsaCipher.doFinal(encoded), "UTF-8");
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}
	}

	/**
	 * one is passed as the modulus and two as the public exponent; the result is the raw RSA
	 * ciphertext of the encoded session key, with no Base64 step.
	 */
	public byte[] rsaEncrypt(BigInteger one, BigInteger two) {
		try {
			PublicKey remotePublicKey = buildPublicKey(one, two);
			// RSA encrypt the session key
			Cipher rsaCipher = Cipher.getInstance("RSA");
			rsaCipher.init(Cipher.ENCRYPT_MODE, remotePublicKey);
			return rsaCipher.doFinal(sessionKey.getEncoded());
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}
	}
	
	
	//======================================================
	// helper method
	//======================================================
	public final void generateKeys() {
		try {
			// get an RSA cipher object
			KeyPairGenerator rsaKeyPairGenerator = KeyPairGenerator.getInstance("RSA");
			rsaKeyPairGenerator.initialize(2048);
			KeyPair rsaKeyPair = rsaKeyPairGenerator.genKeyPair();
			publicKey = rsaKeyPair.getPublic();
			privateKey = rsaKeyPair.getPrivate();
			
			KeyFactory kf = KeyFactory.getInstance("RSA");
			// Reads the modulus and exponent back out of the generated public key so they can be
			// published separately.
			RSAPublicKeySpec rsaPubKeySpec = kf.getKeySpec(publicKey, RSAPublicKeySpec.class);
			modulus = rsaPubKeySpec.getModulus();
			exponent = rsaPubKeySpec.getPublicExponent();
		
			// this is our AES symmetric session key ("SecretKey" in JCE terminology)
			KeyGenerator sessionKeyGenerator = KeyGenerator.getInstance("AES");
			sessionKeyGenerator.init(256);
			sessionKey = sessionKeyGenerator.generateKey();
			
			// test to make sure buildPublicKey is working
			buildPublicKey(modulus, exponent);
			
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
		}


	}
	
	public final String decryptToString(byte[] data, Cipher cipher) {
		try {
			// The input is Base64-decoded before the cipher runs, matching the output format of
			// encryptToBase64.
			byte[] encrypted = cipher.doFinal(Base64.decode(data, 0));
			return new String(encrypted, "UTF-8");
			
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}
	}
	
	public final byte[] encryptToBase64(String data, Cipher cipher) {
		try {
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encode(encrypted, 0);
		} catch (Exception e) {
			Log.e(PBLCipherUtils.class.getName(), e.toString(), e);
			return null;
		}

	}
	
	/**
	 * Unlike the instance methods, this throws its checked exceptions to the caller instead of
	 * logging them.
	 */
	public static PublicKey buildPublicKey(BigInteger modulus, BigInteger exponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, exponent);
		return keyFactory.generatePublic(pubKeySpec);
	}
	
	
	//======================================================
	// public static method
	//======================================================
	public static int crc16(byte[] bytes) {
		
		// Table-free, byte-at-a-time CRC-16 update in the shift-and-xor form of the CCITT
		// polynomial 0x1021, starting from 0xFFFF; an empty array returns 0xFFFF.
		int crc = 0xFFFF;          // initial value
		
	    for (byte b : bytes) {
	        // Swaps the two bytes of the running value; the mask on the next line drops the bits
	        // that the left shift pushes above 16.
	        crc = (crc << 8) | (crc >>> 8);
	        crc &= 0xFFFF;
	        crc ^= b & 0xFF;   // byte value as unsigned
	        crc ^= (crc & 0xff) >> 4;
	        crc ^= crc << 12;
	        crc &= 0xFFFF;
	        crc ^= (crc & 0xff) << 5;
	        crc &= 0xFFFF;
	    }
	    
	    return crc & 0xffff;
	}
	
	/**
	 * Digits are kept and any other character is replaced by its decimal char code, so "A12"
	 * becomes "6512" and returns 6512; an empty string, or a result beyond int range such as
	 * several letters, makes Integer.valueOf throw NumberFormatException.
	 */
	public static int stringToInt(String msgNumberStr) {
		StringBuilder msgNumberAsInt = new StringBuilder();
		for (int i = 0; i < msgNumberStr.length(); i++) {
			char character = msgNumberStr.charAt(i);
			if (character >= '0' && character <= '9') {
				msgNumberAsInt.append(character);	
			} else {
				msgNumberAsInt.append((int)character);
			}
		}
		
		return Integer.valueOf(msgNumberAsInt.toString());
	}
	
	/**
	 * Writes data as exactly dataLength base-50 digits, most significant first, each digit picking
	 * a character of chars by index; values of 50^dataLength or more are first reduced modulo it.
	 * Example: 2551 with length 3 gives digits 1, 1, 1 (2500 + 50 + 1).
	 */
	public static String encodeBase50(int data, int dataLength) {
		StringBuilder sb = new StringBuilder();
		String chars = "bcdfghjk#mnpqrstvwxzBCDFGHJKLMNPRSTWXYZV!+23456789";
		if (data >= (int) Math.pow(50, dataLength)) {
			data = data % (int) Math.pow(50, dataLength);
		}
		int jnum = 0;
		int curr = 0;
		for (int i = dataLength - 1; i > -1; i--){
			curr = data;
			jnum = (int) Math.pow(50, i);
			// Keeps the remainder for the lower digits while curr becomes the current digit; a
			// digit of 50 or more is written as "?".
			data = curr - (data/jnum) * jnum;
			curr = curr/jnum;
			if (curr < 50) {
				char chr = chars.charAt(curr);
				sb.append(chr);
			} else {
				sb.append("?"); 
			}
		}
		return sb.toString();
	}
	
	/**
	 * Inverse of encodeBase50: each character's index in the same alphabet is weighted by a power
	 * of 50, the first character being most significant, so three characters of index 1 give 2500
	 * + 50 + 1 = 2551; a character outside the alphabet has index -1 and lowers the sum.
	 */
	public static int decodeBase32(String data) {
		int cnum = 0;
		int jnum;
		int charpos;
		char ch;
		int dataLength = data.length();
		String chars = "bcdfghjk#mnpqrstvwxzBCDFGHJKLMNPRSTWXYZV!+23456789";
		// Reversing the string lets index i carry weight 50^i in the loop below.
		data = new StringBuilder(data).reverse().toString();
		for (int i = dataLength - 1; i > -1; i--) {
			ch = data.charAt(i);
			charpos = chars.indexOf(ch);
			jnum = (int) Math.pow(50, i);
			cnum += (int) (charpos * jnum);
		}
		
		return cnum;
	}
	
	/**
	 * Returns a 10-character string: last character, chars 0-1, second-to-last, chars 2-3,
	 * third-to-last, chars 4-6; "ABCDEFGHIJ" becomes "JABICDHEFG". Inputs shorter than 7
	 * characters throw StringIndexOutOfBoundsException, and with exactly 7 the last three overlap
	 * chars 4-6.
	 */
	public static String mixBarcode(String orderNumBarcode) {
		char a;
		char b;
		char c;
		char[] charArray = orderNumBarcode.substring(orderNumBarcode.length() - 3, orderNumBarcode.length()).toCharArray();
		c = charArray[2];
		b = charArray[1];
		a = charArray[0];
		String mixBarcodeOrder =  "" + c + orderNumBarcode.charAt(0) +orderNumBarcode.charAt(1) + b + orderNumBarcode.charAt(2) + orderNumBarcode.charAt(3) + a + orderNumBarcode.charAt(4) + orderNumBarcode.charAt(5) + orderNumBarcode.charAt(6);
		return mixBarcodeOrder;
	}

	
	
	//======================================================
	// accessors
	//======================================================
	public SecretKey getSessionKey() {
		return this.sessionKey;
	}

	public void setSessionKey(SecretKey sessionKey) {
		this.sessionKey = sessionKey;
	}

	public Key getPublicKey() {
		return publicKey;
	}

	public Key getPrivateKey() {
		return privateKey;
	}


	public BigInteger getModulus() {
		return modulus;
	}


	public BigInteger getExponent() {
		return exponent;
	}

}
