/*
 * Builds the device description JSON for the news tab as a single string. The constructor captures
 * the display metrics, a targeting helper and the application component once. Each call to
 * getDeviceInfosForNewsTab then reads the current pay status, network, orientation, account hashes
 * and advertising ID afresh. Errors during building are logged rather than thrown.
 */
package com.meltarix.portal.news;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.ads.DeviceTargetingHelper;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Creates a json string with device informations for news tab
 * Format of json string
 * <pre>
 *     {
 *          "apilevel":   Build.VERSION.SDK_INT,
 *          "appvers":   [App version],
 *          "net":   [Active network],
 *          "screensizewidth":   [Screen width],
 *          "screensizeheight":   [Screen height],
 *          "d":   "android",
 *          "hw":   [Android model],
 *          "orientation":   [Display orientation],
 *          "userlevel":   "pay" | "free",
 *          "hids":   [hashed account ids],
 *          "device-idfa":   [Advertising ID]
 *     }
 * </pre>
 */
public class DeviceInfoCreator {

    private static final String HASHED_ACCOUNT_IDS = "hids";
    private static final String DEVICE_AD_ID = "device-idfa";
    private static final String APPVERS_INFO = "appvers";
    private static final String APILEVEL_INFO = "apilevel";
    private static final String NET_INFO = "net";
    private static final String SCREENSIZEWIDTH_INFO = "screensizewidth";
    private static final String SCREENSIZEHEIGHT_INFO = "screensizeheight";
    private static final String PLATFORM_INFO = "d";
    private static final String PLATFORM_VALUE = "android";
    private static final String DEVICE_INFO = "hw";
    private static final String ORIENTATION_INFO = "orientation";
    private static final String USERLEVEL_INFO = "userlevel";
    private static final String USER_LEVEL_INFO_PAY = "pay";
    private static final String USER_LEVEL_INFO_FREE = "free";

    private final MailApplication mailApplication;
    private final ApplicationComponent applicationComponent;
    private final DisplayMetrics metrics;
    private final DeviceTargetingHelper deviceTargetingHelper;

    /**
     * Obtains the application component from the static ComponentProvider, so that component must
     * already be available when this constructor runs.
     */
    public DeviceInfoCreator(MailApplication app, ConnectivityManagerWrapper networkManager) {
        Resources resources = app.getResources();
        metrics = resources.getDisplayMetrics();
        deviceTargetingHelper = new DeviceTargetingHelper(app, networkManager);
        applicationComponent = ComponentProvider.getApplicationComponent();
        mailApplication = app;
    }

    public String getDeviceInfosForNewsTab() {
        JSONObject deviceInfosJsonObject = new JSONObject();
        // Read before the try block, so a failure here propagates to the caller instead of being
        // logged as a JSON error.
        boolean isAdFree = applicationComponent.getPayMailManager().isAdFreeCustomer();

        // The put calls run in order. If getPackageInfo throws NameNotFoundException, only
        // apilevel has been added, and that partial object is still logged and returned.
        try {
            deviceInfosJsonObject.put(APILEVEL_INFO, Build.VERSION.SDK_INT);
            deviceInfosJsonObject.put(APPVERS_INFO,
                    mailApplication.getPackageManager().getPackageInfo(mailApplication.getPackageName(), 0).versionName);
            deviceInfosJsonObject.put(NET_INFO, deviceTargetingHelper.getActiveNetworkName());
            // Width and height are stored as strings, while apilevel is stored as an int.
            deviceInfosJsonObject.put(SCREENSIZEWIDTH_INFO, String.valueOf(metrics.widthPixels));
            deviceInfosJsonObject.put(SCREENSIZEHEIGHT_INFO, String.valueOf(metrics.heightPixels));
            deviceInfosJsonObject.put(PLATFORM_INFO, PLATFORM_VALUE);
            // Joins three Build fields with single spaces, giving the form "DEVICE MODEL PRODUCT".
            deviceInfosJsonObject.put(DEVICE_INFO, Build.DEVICE + " " + Build.MODEL + " " + Build.PRODUCT);
            deviceInfosJsonObject.put(ORIENTATION_INFO, deviceTargetingHelper.getOrientation());
            deviceInfosJsonObject.put(USERLEVEL_INFO, isAdFree ? USER_LEVEL_INFO_PAY : USER_LEVEL_INFO_FREE);
            // With no stored accounts, this adds an empty array rather than omitting the key.
            deviceInfosJsonObject.put(HASHED_ACCOUNT_IDS, new JSONArray(getHashedAccountIds()));
            // org.json drops the key when put receives a null value, so a null advertising ID
            // leaves device-idfa out of the output.
            deviceInfosJsonObject.put(DEVICE_AD_ID, mailApplication.getAdvertisingId());

        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Timber.e(e, "Error creating device info json");
        }

        Timber.v("Generated device infos: %s", deviceInfosJsonObject.toString());
        return deviceInfosJsonObject.toString();
    }


    /**
     * Returns one hashed ID per account, in the order the preferences return them, with no
     * deduplication.
     */
    private List<String> getHashedAccountIds() {
        List<String> result = new ArrayList<>();
        Account[] accounts = applicationComponent.getPreferences().getAccounts();
        for (Account account : accounts) {
            result.add(account.getHashedAccountId());
        }
        return result;
    }
}
