package com.lormeren.appengine.configuration;

/**
 * Decrypts the encrypted bodies some services send (see UrlLoader.hasDataEncrypted). No decoder is kept in this
 * tree: decrypt always fails, and UrlLoader then hands on a null body, which its callers treat as a failed load.
 */
public class IAGCipher {

    public static String decrypt(byte[] key, byte[] iv, String encrypted) throws Exception {
        throw new UnsupportedOperationException("Encrypted bodies are not supported");
    }
}
