/*
 * Generates and fetches one 256-bit AES key held in the Android keystore under a fixed alias, used
 * for encryption and decryption with CBC and PKCS7 padding. getKey opens the keystore and stores
 * it in a field that getNumberOfSavedKeys relies on. It then reads the existing entry, or
 * generates a new key when the entry is absent or the keystore is empty. Every caught failure is
 * logged and turns into a null key.
 */
package com.meltarix.portal.android.lib.authenticator.keymanager;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import timber.log.Timber;

public class KeystoreKeyManager implements KeyManager {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private static final String MAIL_APP_KEY_ALIAS = "mail_key_alias";

    private static final int OUTPUT_KEY_LENGTH = 256;

    /**
     * Null until the first getKey call, so getNumberOfSavedKeys reports 0 before then.
     */
    private KeyStore keyStore;

    /**
     * Through the AndroidKeyStore provider the key is created inside the keystore under the alias,
     * so later getKey calls find it with getEntry.
     */
    synchronized SecretKey generateKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                        MAIL_APP_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(OUTPUT_KEY_LENGTH)
                        .setRandomizedEncryptionRequired(false)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
        return keyGenerator.generateKey();
    }

    @Override
    public synchronized SecretKey getKey() {
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // size() counts every entry in the keystore, not only this alias, so a missing entry
            // under this alias also leads to a new key. A load failure gives -1: the stored key is
            // then looked up again (a second failure yields null) instead of being replaced.
            if (getNumberOfSavedKeys() != 0) {
                // The keystore must be loaded before getEntry; it is loaded without a protection
                // parameter, and the entry is read with none as well.
                keyStore.load(null);
                KeyStore.SecretKeyEntry secretKeyEntry =
                        (KeyStore.SecretKeyEntry) keyStore.getEntry(MAIL_APP_KEY_ALIAS, null);
                return secretKeyEntry != null ? secretKeyEntry.getSecretKey() : generateKey();
            } else {
                return generateKey();
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            Timber.w(e, "Exception");
        } catch (UnrecoverableEntryException e) {
            Timber.w(e, "UnrecoverableEntryException when getting the key entry");
        } catch (@SuppressWarnings("ProhibitedExceptionCaught") NoSuchProviderException e) {
            Timber.w(e, "NoSuchProviderException was thrown when generating the key");
        } catch (@SuppressWarnings("ProhibitedExceptionCaught") InvalidAlgorithmParameterException e) {
            Timber.w(e, "InvalidAlgorithmParameterException was thrown when generating the key");
        }
        // Reached only after one of the caught exceptions above has been logged.
        return null;
    }

    @Override
    public int getNumberOfSavedKeys() {
        if (keyStore == null) {
            return 0;
        }
        try {
            keyStore.load(null);
            return keyStore.size();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            Timber.e(e, "Error fetching the number of keys in keystore...");
            // -1 marks the count as unknown, as distinct from 0 for an empty or unopened keystore.
            return -1;
        }

    }
}
