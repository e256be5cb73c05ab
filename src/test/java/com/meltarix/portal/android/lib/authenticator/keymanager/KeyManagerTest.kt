package com.meltarix.portal.android.lib.authenticator.keymanager

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyManagerTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun encryptionKeyIsGeneratedOnceAndKeptAcrossInstances() {
        val prefs = app.getSharedPreferences("keys", Context.MODE_PRIVATE)
        val key = EncryptionKeyManager(prefs).getKey()
        assertEquals("AES", key.algorithm)
        assertEquals(32, key.encoded.size)
        assertEquals(2, EncryptionKeyManager(prefs).numberOfSavedKeys)
        assertArrayEquals(key.encoded, EncryptionKeyManager(prefs).getKey().encoded)

        // Only a marker of some key is stored: a new key would overwrite it, so none is saved.
        val marked = app.getSharedPreferences("marked", Context.MODE_PRIVATE).apply { edit().putString("key_old", "x").commit() }
        assertThrows(EncryptionKeyManager.KeySaveFailedException::class.java) { EncryptionKeyManager(marked).getKey() }
        assertEquals(setOf("key_old"), marked.all.keys)
    }

    @Test
    fun keystoreKeyIsNullWithoutAndroidKeyStoreProvider() {
        // Robolectric installs no "AndroidKeyStore" JCA provider (and has no keystore2 service behind one):
        // KeyStore.getInstance fails with KeyStoreException, getKey logs it and gives null.
        val manager = KeystoreKeyManager()
        assertNull(manager.getKey())
        assertEquals(0, manager.numberOfSavedKeys)
    }
}
