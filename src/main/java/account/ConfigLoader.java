/*
 * Downloads a JSON configuration by POSTing the language and pk form fields to a URL. If the first
 * request fails it retries once with a second client and a rewritten URL, and it can AES-decrypt
 * the body before parsing. No failure along the way reaches the caller. A network, decryption or
 * parse error ends in a built-in default holding a single "All" category, so the caller gets an
 * object in both cases.
 */
package account;

import android.util.Base64;
import android.util.Log;

import com.dravidex.logoplus.Utils;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigLoader {
	
	/**
	 * The key string's bytes are used directly as the AES key, so they must come to 16, 24 or 32
	 * bytes. The input is base64-decoded and then decrypted in ECB mode. Any exception, including
	 * bad padding, returns the empty string.
	 */
	public static String decryptAes(String rawString, String encryptionKey) {
		String decryptedString = "";
        byte[] decryptedBytes;
        try {
		    SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKey.getBytes(),"AES");
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
	        decryptedBytes = Base64.decode(rawString.getBytes(), Base64.DEFAULT);
	        decryptedBytes = cipher.doFinal(decryptedBytes);
        } catch (Exception ex) {
            System.out.println(ex);
            return decryptedString;
        }
        if (decryptedBytes != null) {
        	decryptedString = new String(decryptedBytes);
		}
        return decryptedString;
    }
	
	public static JSONObject fetchConfig(String configUrl, boolean decrypt, String encryptionKey, boolean forceLatestVersion, String pk) {
		String result = "";

        try {
        	OkHttpClient httpClient = new OkHttpClient();
        	FormBody formBody = new FormBody.Builder()
                    .add("language", Utils.nullToEmpty(Utils.configLanguage))
        			.add("pk", Utils.nullToEmpty(pk))
                    .build();
        	Request httpRequest = new Request.Builder().url(Utils.adjustUrlScheme(configUrl)).post(formBody).build();
        	Response httpResponse = null;
        	boolean shouldFallback = true;
        	// Rebuilding the request with FORCE_NETWORK skips any cached response and goes to the
        	// server.
        	if (forceLatestVersion) {
                Utils.checkServerReachableAsync(true);
        		httpRequest = new Request.Builder()
        			.url(Utils.adjustUrlScheme(configUrl))
        			.post(formBody)
        			.cacheControl(CacheControl.FORCE_NETWORK)
        			.build();
        	}
        	try {
				httpResponse = httpClient.newCall(httpRequest).execute();
				// A non-2xx status closes the first response so its connection is released before
				// the retry.
				shouldFallback = !httpResponse
					.isSuccessful();
				if (shouldFallback) httpResponse.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
        	// shouldFallback is still true when execute() threw, so an IOException also leads
        	// here. If this second call throws, the outer catch leaves result empty.
        	if (shouldFallback) {
        		// the first request failed: retry with another client and URL
				OkHttpClient backupClient = Utils.createHttpClient();
				httpRequest = new Request.Builder().url(Utils.toHttps(configUrl)).post(formBody).build();
				httpResponse = backupClient.newCall(httpRequest).execute();
        	}
        	result = httpResponse.body().string();
            if (decrypt) {
            	result = decryptAes(result, encryptionKey);
            }
        }
        
        catch (Exception e) {
            Log.e("log_tag", "Error in http connection "+e);
        }
     
		JSONObject jObject = null;
        try {
        	// An empty result from any failed step cannot be parsed, so it takes the default path
        	// below.
        	jObject = new JSONObject(result);
        } catch (JSONException e) {
            try {
                jObject = new JSONObject("{ \"categories\": [ { \"name\": \"All\", \"translation\":\"All\" }]}");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e("log_tag", "Error parsing data "+e);
        }
        return jObject;
    }
}
