/*
 * Encrypts and decrypts strings with AES-256 in CBC mode; the constructor derives the key once,
 * and each call builds its own Cipher with the same IV.
 */
package jin.example.migj.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES/CBC/PKCS5Padding加解密，密文为Base64（NO_WRAP）。
 * 密钥为固定口令的SHA-256，IV为固定16字节。
 */
public class AESCrypt {

	private static final String PASSPHRASE = "migj-tenant-aes-key";
	private static final byte[] IV = "migj0tenant0iv16".getBytes();

	private final SecretKeySpec key;

	public AESCrypt() throws Exception {
		// The 32-byte SHA-256 digest is used directly as the AES key, which makes it AES-256.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes("UTF-8"));
		key = new SecretKeySpec(digest, "AES");
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
		// Surrounding whitespace is trimmed before Base64 decoding; malformed or wrongly keyed
		// input fails with an exception from decode or doFinal.
		byte[] data = cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}
}
