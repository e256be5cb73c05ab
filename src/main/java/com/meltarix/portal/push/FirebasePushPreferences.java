/*
 * Stores the installation's FCM push token in its own private SharedPreferences file, opened once
 * through the component's context. getPushToken returns an empty string until setPushToken has
 * stored a value.
 */
package com.meltarix.portal.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.injection.ComponentProvider;

/**
 * Keeps the FCM push token of this installation ("" while there is none).
 */
public class FirebasePushPreferences {

    private static final String PREFS_NAME = "firebase_push_prefs";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private final SharedPreferences preferences;

    public FirebasePushPreferences() {
        preferences = ComponentProvider.getApplicationComponent().getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getPushToken() {
        return preferences.getString(KEY_PUSH_TOKEN, "");
    }

    public void setPushToken(String pushToken) {
        // apply writes in the background; a read right after already sees the new token.
        preferences.edit().putString(KEY_PUSH_TOKEN, pushToken).apply();
    }
}
