package com.meltarix.portal.android.lib.authenticator.keymanager;

import javax.crypto.SecretKey;

/** Hands out the app's AES key and tells how many keys are stored. */
public interface KeyManager {

    SecretKey getKey() throws EncryptionKeyManager.KeySaveFailedException;

    int getNumberOfSavedKeys();
}
