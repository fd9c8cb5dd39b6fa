/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding and exchanges the ciphertext as hex.
 * encrypt takes UTF-8 plaintext and returns uppercase hex, and decrypt reverses it. The key
 * string's UTF-8 bytes serve both as the DES key and as the IV, so both sides must pass the same
 * key string.
 */
package cn.com.daltalix.oxygen.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class DesUtils {
	public static String decrypt(String src, String abskey)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] ciphertext = hexToBytes(src);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec reads the first 8 bytes and throws InvalidKeyException when fewer are given.
		// The same bytes also form the IV, which DES in CBC mode requires to be 8 bytes long, so
		// the key string must be exactly 8 UTF-8 bytes.
		DESKeySpec desKeySpec = new DESKeySpec(abskey.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		IvParameterSpec iv = new IvParameterSpec(abskey.getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		byte[] decryptedBytes = cipher.doFinal(ciphertext);
		// Decodes with the platform default charset, whereas encrypt encodes with UTF-8.
		return new String(decryptedBytes);
	}

	public static String encrypt(String src, String dkey)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec desKeySpec = new DESKeySpec(dkey.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		IvParameterSpec iv = new IvParameterSpec(dkey.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		byte[] encrypedPwdBytes = cipher.doFinal(src.getBytes("UTF-8"));
		String encode = bytesToHex(encrypedPwdBytes).toUpperCase(
				Locale.ENGLISH);
		return encode;
	}

	private static byte[] hexToBytes(String hexString) {
		// An odd-length string loses its last digit, so "ABC" yields the single byte 0xAB. A
		// non-hex pair throws NumberFormatException, and both letter cases are accepted.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(
					hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String bytesToHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF maps negative bytes into 0..255, so each byte gives at most two
			// digits and -1 becomes "ff". A single digit gets a leading 0, so 10 becomes "0a".
			String hex = Integer.toHexString(0xFF & data[i]);
			if (hex.length() < 2) {
				sb.append(0);
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
