/*
 * Builds the salt and sign pair that Gson serialises under those names when fields are exposed.
 * The salt is a random number from 0 to 899 written as text. The sign is the MD5 hex of the API
 * key followed by that salt.
 */
package account;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import utils.ApiHelper;

public class SignedParams {
	@Expose
	@SerializedName("salt")
	private final String salt;
	@Expose
	@SerializedName("sign")
	private final String sign;

	public SignedParams() {
		this.salt = "" + randomSalt();
		this.sign = md5(ApiHelper.getApiKey() + this.salt);
	}

	public static String md5(String s) {
		String digest;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes(), 0, s.length());
			byte[] bytes = md.digest();
			BigInteger bi = new BigInteger(1, bytes);
			// BigInteger drops leading zeros, so "%032x" pads the result back to the full 32 hex
			// digits.
			digest = String.format("%032x", bi);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// This text takes the place of the digest when the platform has no MD5 provider.
			digest = "MD5_CREATION_ERROR";
		}
		return digest;
	}

	private int randomSalt() {
		SecureRandom random = new SecureRandom();
		// The bound is exclusive, so the salt runs from 0 to 899.
		return random.nextInt(900);
	}
	
	public static String base64Encode(String s) {
		byte[] encoded = Base64.encode(s.getBytes(), Base64.DEFAULT);
		return new String(encoded);
	}

}
