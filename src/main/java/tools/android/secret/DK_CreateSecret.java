/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding and returns the ciphertext as
 * lowercase hex.
 */
package tools.android.secret;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DK_CreateSecret {

	/**
	 * DES加密，密钥取key字符串的字节，结果为十六进制字符串（可直接放入url）
	 */
	public static String EncryptByDESFromStringKey(String data, String key){
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher.doFinal(data.getBytes("UTF-8"))) {
				// %02x prints a byte as two unsigned hex digits, so a 10-byte input, padded to 16
				// bytes, becomes 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
