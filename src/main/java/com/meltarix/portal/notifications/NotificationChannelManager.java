/*
 * Registers the app's Android notification channels and groups, and reports whether a channel or
 * group is turned on. One instance is filled by field injection and owns a NotificationManager. It
 * creates per-account mail and security channels plus shared breaking-news and misc channels. As a
 * one-time migration, cleanWrongNotificationChannelsAndGroupsIfNecessary deletes the channels and
 * groups keyed by account uuid and returns the deleted channels. initAllNotificationChannels then
 * uses those channels as templates for the new per-account mail channels. A boolean in a private
 * SharedPreferences file stops that migration from running twice.
 */
package com.meltarix.portal.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.android.securityverification.notification.SecurityNotificationManager;
import com.meltarix.portal.injection.ComponentProvider;

import dagger.Reusable;

import de.web.mobile.android.mail.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Dagger may reuse an instance across injections but does not promise a single one, so the object
 * keeps no state beyond the injected services and the NotificationManager.
 */
@Reusable
public class NotificationChannelManager {

    /**
     * Fixed channel id shared by all accounts. Android keeps the user's sound, vibration and
     * importance choices for an id that already exists, so the settings in
     * createDefaultNotificationChannel fully apply only when the channel is first created.
     */
    public static final String MISC_NOTIFICATION_CHANNEL_ID = "misc_channel";

    public static final String NEWS_NOTIFICATION_CHANNEL_ID = "breaking_news_channel";

    // Preference file and key that mark the notification channels as already re-created
    public static final String NOTIFICATION_CHANNELS_FIXED_PREFERENCES = "NOTIFICATION_CHANNELS_FIXED";

    /**
     * Boolean key inside that file; its value is set to true once the uuid-keyed channels have
     * been deleted.
     */
    public static final String CHANNELS_RECREATED = "FIXED";

    public static final HostTrackerSection MISSING_NOTIFICATION_TRACKING_SECTION = new TrackerSection("event.mailnotification.missing_permission");

    /**
     * These three fields are filled by ComponentProvider's injection in the constructor and are
     * package-private so tests can set them.
     */
    @Inject
    /*test*/ Context context;

    @Inject
    /*test*/ SecurityNotificationManager securityNotificationManager;

    @Inject
    /*test*/ Preferences preferences;

    private final NotificationManager notificationManager;

    public NotificationChannelManager() {
        ComponentProvider.getApplicationComponent().inject(this);
        // Must follow the inject call, because context is null until injection has run; the
        // NotificationManager is looked up once here and kept for the object's lifetime.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sets up channels for one account, using fresh mail settings from its NotificationSetting
     * because no old channel is passed. The shared breaking-news and misc channels are registered
     * again too, which Android treats as an update for ids it already knows.
     */
    public void initNotificationChannel(Account account) {
        createMailNotificationChannel(account, null);
        createBreakingNewsNotificationChannel();
        securityNotificationManager.createSecurityNotificationChannel(account.getUuid());
        createDefaultNotificationChannel();
    }

    /**
     * NotificationChannel exists only from API 26 on, and the annotation only quiets lint, so
     * callers must check the SDK level before reaching this method.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createDefaultNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(MISC_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(context.getString(R.string.default_notification_channel_description));
        // Replaces the default importance given in the constructor before the channel is
        // registered, so the misc channel is created at minimum importance.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Set up the notification channels of all user-accounts. Its main task to (re)create necessary channels
     * @param currentNotificationSettingsMap old notification channels by account uuid, whose settings are carried
     * over when the mail channel of that account is re-created
     */
    public void initAllNotificationChannels(Map<String, NotificationChannel> currentNotificationSettingsMap) {
        Timber.v("initAllNotificationChannels");
        // The map must be non-null. A missing key and a stored null value both give null here,
        // which sends createMailNotificationChannel down its default-settings branch. For example,
        // when the migration has already run, the map is empty and every account gets default
        // settings.
        for (Account account : this.preferences.getAccounts()) {
            createMailNotificationChannel(account, currentNotificationSettingsMap.get(account.getUuid()));
            securityNotificationManager.createSecurityNotificationChannel(account.getUuid());
        }
        createBreakingNewsNotificationChannel();
        createDefaultNotificationChannel();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createBreakingNewsNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(NEWS_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.breaking_news_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(context.getString(R.string.breaking_news_notification_channel_descrption));
        // Raised to high importance before registration, so news alerts can make sound and show as
        // heads-up notifications.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createMailNotificationChannel(Account account, NotificationChannel oldNotificationChannel) {
        Timber.d("createMailNotificationChannel %s with old settings %s", account, oldNotificationChannel);
        NotificationSetting notificationSetting = account.getNotificationSetting();
        // One group per account, identified by the account's group id and shown under its login
        // name; the channel below joins it by that id.
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(account.getNotificationChannelGroupId(), account.getLoginName());
        NotificationChannel notificationChannel = new NotificationChannel(account.getNotificationChannelId(),
                context.getString(R.string.mail_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(context.getString(R.string.mail_notification_channel_description));
        notificationChannel.setGroup(notificationChannelGroup.getId());

        // With a channel saved from the migration, its sound, lights, vibration, badge, Do Not
        // Disturb bypass and importance are copied, so the user's choices carry over to the new
        // channel id.
        if (oldNotificationChannel != null) {
            notificationChannel.setSound(oldNotificationChannel.getSound(), oldNotificationChannel.getAudioAttributes());
            notificationChannel.enableLights(oldNotificationChannel.shouldShowLights());
            notificationChannel.setLightColor(oldNotificationChannel.getLightColor());
            notificationChannel.setVibrationPattern(oldNotificationChannel.getVibrationPattern());
            notificationChannel.enableVibration(oldNotificationChannel.shouldVibrate());
            notificationChannel.setShowBadge(oldNotificationChannel.canShowBadge());
            notificationChannel.setBypassDnd(oldNotificationChannel.canBypassDnd());
            notificationChannel.setImportance(oldNotificationChannel.getImportance());
        } else {
            // Without an old channel, sound, light colour and vibration come from the account's
            // NotificationSetting. The ringtone string is parsed as a Uri, and getLedColor is
            // resolved as a colour resource through the context.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel.setSound(Uri.parse(notificationSetting.getRingtone()), audioAttributes);
            notificationChannel.setGroup(notificationChannelGroup.getId());
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(notificationSetting.getLedColor()));
            notificationChannel.setVibrationPattern(notificationSetting.getVibration());
            notificationChannel.enableVibration(notificationSetting.shouldVibrate());
        }

        // The group is registered before the channel so that the channel's group id names a group
        // that already exists.
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * @param channelId the id of the channel
     * @return true if the notification channel with the id is enabled, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.O)
    public boolean isNotificationChannelEnabled(String channelId) {
        boolean notificationImportanceEnabled = false;
        // A null or empty id, or an id with no registered channel, gives false. Otherwise the
        // channel counts as enabled unless its importance is IMPORTANCE_NONE, which is how a
        // channel the user switched off reports itself.
        if (!TextUtils.isEmpty(channelId)) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            notificationImportanceEnabled = notificationChannel != null
                    && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return notificationImportanceEnabled;
    }

    /**
     * @param notificationChannelGroupId the id of the notification Channel group to check
     * @return true if group is enabled, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private boolean isNotificationChannelGroupEnabled(String notificationChannelGroupId) {
        boolean isEnabled = false;
        // Reached only through isNotificationChannelGroupBlocked, which checks for API 29 first.
        // An empty id or an unknown group gives false, so such ids count as blocked there.
        if (!TextUtils.isEmpty(notificationChannelGroupId)) {
            NotificationChannelGroup group =
                    (notificationManager.getNotificationChannelGroup(notificationChannelGroupId));
            if (group != null && !group.isBlocked()) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * @param notificationChannelGroupId the id to be checked
     * @return true if there is a block for that group, false otherwise
     */
    public boolean isNotificationChannelGroupBlocked(String notificationChannelGroupId){
        // Below API 29 every group is reported as not blocked. From 29 on, the result is the
        // negation of isNotificationChannelGroupEnabled; for example, an empty id gives enabled
        // false and therefore blocked true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !isNotificationChannelGroupEnabled(notificationChannelGroupId);
        }
        return false;
    }

    public void removeNotificationChannel(String channelId) {
        notificationManager.deleteNotificationChannel(channelId);
    }

    /**
     * Android also deletes every channel that belongs to the deleted group.
     */
    public void removeNotificationChannelGroup(String channelGroupId) {
        notificationManager.deleteNotificationChannelGroup(channelGroupId);
    }

    /**
     * Removes the old notification channels and groups of all accounts, once, if this was not done yet.
     *
     * @return the notificationChannels of the accounts if any, to allow reusing them if necessary for re-creation
     */
    @NonNull
    public Map<String, NotificationChannel> cleanWrongNotificationChannelsAndGroupsIfNecessary() {
        Map<String, NotificationChannel> channelsMap = new HashMap<>();

        Timber.d("cleanWrongNotificationChannelsAndGroupsIfNecessary");
        SharedPreferences notificationVersion = context.getSharedPreferences(NOTIFICATION_CHANNELS_FIXED_PREFERENCES, Context.MODE_PRIVATE);
        // Until the flag in this private file reads true, each account's old uuid-keyed channel is
        // captured and then deleted together with its uuid-keyed group.
        if (!notificationVersion.getBoolean(CHANNELS_RECREATED, false)){
            Timber.w("Re-creation of channels necessary! - Deleting old channels");
            for (Account account : preferences.getAccounts()) {
                Timber.w("Delete old/wrong channel and group for %s", account);
                // Read before the delete so its settings can be reused. The value is null if no
                // channel had that uuid, but the key is still added to the map.
                channelsMap.put(account.getUuid(), notificationManager.getNotificationChannel(account.getUuid()));
                notificationManager.deleteNotificationChannel(account.getUuid());
                notificationManager.deleteNotificationChannelGroup(account.getUuid());
            }
            // Written after the loop with apply, which saves asynchronously; later calls skip the
            // loop and return an empty map. For example, with two accounts the first call returns
            // two entries and the second call returns none.
            notificationVersion.edit().putBoolean(CHANNELS_RECREATED, true).apply();
        }
        return channelsMap;
    }
}
