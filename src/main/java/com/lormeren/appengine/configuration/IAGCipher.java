package com.lormeren.appengine.configuration;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encrypted bodies some services send (see UrlLoader.hasDataEncrypted): Base64 text of AES in CBC mode
 * with PKCS5 padding. The key and the IV are each cut or padded with zeros to AES's 16 bytes (AES-128).
 */
public class IAGCipher {

    public static String decrypt(byte[] key, byte[] iv, String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A 20-byte key uses only its first 16 bytes; a 10-byte IV gets 6 zero bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
        // Bad Base64, a wrong key or bad padding reaches the caller as an exception.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
