package account;

import android.util.Log;

import com.dravidex.logoplus.Utils;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jb.b0_2;
import jb.d0_2;
import jb.d_2;
import jb.t_2;
import jb.z_2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigLoader {
	
	public static String decryptAes(String rawString, String encryptionKey) {
		String decryptedString = "";
        byte[] decryptedBytes;
        try {
		    SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKey.getBytes(),"AES");
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
	        decryptedBytes = SvgObject.decode((rawString.getBytes()));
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
        	z_2 httpClient = new z_2();
        	t_2 formBody = new t_2.a_2()
                    .a("language", Utils.nullToEmpty(Utils.exportJson))
        			.a("pk", Utils.nullToEmpty(pk))
                    .b();
        	b0_2 httpRequest = new b0_2.a_2().r(Utils.toSecureUrl(configUrl)).m(formBody).b();
        	d0_2 httpResponse = null;
        	boolean shouldFallback = true;
        	if (forceLatestVersion) {
                Utils.checkInternetAsync(true);
        		httpRequest = new b0_2.a_2()
        			.r(Utils.toSecureUrl(configUrl))
        			.m(formBody)
        			.c(d_2.o)
        			.b();
        	}
        	try {
				httpResponse = httpClient.a(httpRequest).i();
				shouldFallback = !httpResponse
					.G0();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
        	if (shouldFallback) {
        		// the first request failed: retry with another client and URL
				z_2 httpClient2 = Utils.createSecureClient();
				httpRequest = new b0_2.a_2().r(Utils.toHttps(configUrl)).m(formBody).b();
				httpResponse = httpClient2.a(httpRequest).i();
        	}
        	result = httpResponse.g().v();
            if (decrypt) {
            	result = decryptAes(result, encryptionKey);
            }
        }
        
        catch (Exception e) {
            Log.e("log_tag", "Error in http connection "+e);
        }
     
		JSONObject jObject = null;
        try {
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
