/*
 * Keeps one 256-bit AES key in SharedPreferences as Base64 text and hands it out through getKey,
 * which caches it in memory after the first success. When no key is stored, getKey generates one
 * with SecureRandom, persists it and only then caches it. A failed save therefore leaves the cache
 * empty, and the next call tries again. saveSecretKey checks getNumberOfSavedKeys first, so it
 * never overwrites a key that is already counted.
 */
package com.meltarix.portal.android.lib.authenticator.keymanager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class EncryptionKeyManager implements KeyManager {

    private static final String PREFERENCE_AES_KEY = "key";

    private static final int OUTPUT_KEY_LENGTH = 256;

    private final SharedPreferences preferences;
    /**
     * Null until getKey succeeds; it is read and written only inside the synchronized getKey.
     */
    private SecretKey cachedKey;

    public EncryptionKeyManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns null if generation fails for a missing algorithm or provider; a
     * KeySaveFailedException from saving reaches the caller instead.
     */
    @Override
    public synchronized SecretKey getKey() throws KeySaveFailedException{
        try {
            if (cachedKey == null) {
                SecretKey secretKeyFromSharedPrefs = loadSecretKey(PREFERENCE_AES_KEY);
                if (secretKeyFromSharedPrefs == null) {
                    SecretKey secretKey = generateKey();
                    saveSecretKey(secretKey, PREFERENCE_AES_KEY);
                    cachedKey = secretKey;
                } else {
                    cachedKey = secretKeyFromSharedPrefs;
                }
            }
            return cachedKey;
        } catch (NoSuchAlgorithmException e) {
            Timber.w(e, "NoSuchAlgorithmException when trying to get Key");
            return null;
        } catch (@SuppressWarnings("ProhibitedExceptionCaught") NoSuchProviderException e) {
            Timber.e(e, "NoSuchProviderException");
            return null;
        }
    }

    private SecretKey generateKey() throws NoSuchAlgorithmException, NoSuchProviderException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(OUTPUT_KEY_LENGTH, secureRandom);
        return keyGenerator.generateKey();
    }

    @SuppressLint("ApplySharedPref")
    private void saveSecretKey(SecretKey secretKey, String key) throws KeySaveFailedException {
        String secretKeyString = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);

        // Refuses to write when anything is counted, so a marker entry left without its key entry
        // makes getKey throw here rather than create a second key.
        if (getNumberOfSavedKeys() > 0) {
            throw new KeySaveFailedException("There is already another key saved. Don't overwrite.");
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, secretKeyString);
        // Writes a marker whose name starts with key_, so after one save getNumberOfSavedKeys
        // returns 2: one for the key entry, one for this marker.
        editor.putString(key + "_" + secretKey.toString(), "has been saved");

        // commit, unlike apply, returns whether the write succeeded, so a failed save surfaces as
        // an exception and the key is not cached.
        if (!editor.commit()) {
            throw new KeySaveFailedException("Failed to save the newly generated key");
        }
    }

    private SecretKey loadSecretKey(String key) {
        String secretKeyString = preferences.getString(key, "");

        // A missing preference falls back to the empty default, so absent and empty both mean no
        // key.
        if (TextUtils.isEmpty(secretKeyString)) {
            return null;
        }

        byte[] encoded = Base64.decode(secretKeyString, Base64.DEFAULT);
        return new SecretKeySpec(encoded, 0, encoded.length, "AES");
    }

    @Override
    public int getNumberOfSavedKeys() {
        int numberOfKeysStored = 0;
        SecretKey storedKey = loadSecretKey(PREFERENCE_AES_KEY);


        if (storedKey != null) {
            ++numberOfKeysStored;
        }

        Set<String> preferencesKeys = preferences.getAll().keySet();

        for (String preferenceKey : preferencesKeys) {
            // Counts each marker entry, whether or not the key entry itself is present.
            if (preferenceKey.startsWith(PREFERENCE_AES_KEY + "_")) {
                numberOfKeysStored++;
            }
        }
        return numberOfKeysStored;
    }

    public static class KeySaveFailedException extends Exception {

        KeySaveFailedException() {
            super();
        }

        KeySaveFailedException(String detailMessage) {
            super(detailMessage);
        }

        KeySaveFailedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        KeySaveFailedException(Throwable throwable) {
            super(throwable);
        }
    }
}
