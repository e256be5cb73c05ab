package com.meltarix.portal.account;

import android.content.Context;

import com.meltarix.portal.notifications.NotificationSetting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A mail account of the app. Its Android twin (holding the auth tokens) lives in the AccountManager
 * under {@link #getAndroidAccount(Context)}.
 */
public class Account {

    private final long id;
    private final String uuid;
    private final String email;
    private final String brand;
    private final String accountNumber;
    /** Public too, so Kotlin callers may read it as {@code oTTLoginUrl} besides {@code ottLoginUrl}. */
    public final String oTTLoginUrl;
    private final boolean gmxCom;
    private final NotificationSetting notificationSetting;
    private String tcString;
    private String acString;

    public Account(long id, String uuid, String email, String brand, String accountNumber, String oTTLoginUrl,
                   boolean gmxCom, NotificationSetting notificationSetting) {
        this.id = id;
        this.uuid = uuid;
        this.email = email;
        this.brand = brand;
        this.accountNumber = accountNumber;
        this.oTTLoginUrl = oTTLoginUrl;
        this.gmxCom = gmxCom;
        this.notificationSetting = notificationSetting;
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginName() {
        return email;
    }

    public String getBrand() {
        return brand;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getOTTLoginUrl() {
        return oTTLoginUrl;
    }

    public boolean isGMXCom() {
        return gmxCom;
    }

    public NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    public String getTcString() {
        return tcString;
    }

    public void setTcString(String tcString) {
        this.tcString = tcString;
    }

    public String getAcString() {
        return acString;
    }

    public void setAcString(String acString) {
        this.acString = acString;
    }

    public String getNotificationChannelGroupId() {
        return "group_" + uuid;
    }

    public String getNotificationChannelId() {
        return "mail_" + uuid;
    }

    /** SHA-256 of the uuid, hex encoded: identifies the account to ad and tracking servers without revealing it. */
    public String getHashedAccountId() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(uuid.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AccountManager account type of this app is its package name. */
    public static String getAccountType(Context context) {
        return context.getPackageName();
    }

    public android.accounts.Account getAndroidAccount(Context context) {
        return new android.accounts.Account(email, getAccountType(context));
    }

    @Override
    public String toString() {
        return "Account{id=" + id + ", uuid=" + uuid + ", brand=" + brand + "}";
    }
}
