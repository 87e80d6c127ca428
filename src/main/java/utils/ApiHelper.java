/*
 * Static-only holder of two key getters; the private constructor prevents instances, and neither
 * getter reads any stored state.
 */
package utils;

/**
 * The app's API keys: the key that signs account requests and the encrypted key of the bundled
 * encrypted files. They are kept out of the source, so both are empty here: signed requests are
 * refused and the encrypted files can't be read.
 */
public final class ApiHelper {
    private ApiHelper() {
    }

    public static String getApiKey() {
        return "";
    }

    public static String getEncryptedKey() {
        return "";
    }
}
