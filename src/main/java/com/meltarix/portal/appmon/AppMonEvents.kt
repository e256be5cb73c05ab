/*
 * Defines the event names this app reports to app monitoring, as constants on a companion object.
 * Events that go through the monitoring event types wrap their string in MonitoringEventName or
 * ErrorEventName. They use @JvmField, so Java callers read them as plain static fields without a
 * getter. The PPP duration keys and the per-activity screen time pattern stay plain compile-time
 * strings. Several reported strings differ from their constant names, so match reports against the
 * string values, not the identifiers.
 */
package com.meltarix.portal.appmon

import com.meltarix.portal.android.lib.appmon.events.ErrorEventName
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName

import kotlin.jvm.JvmField

class AppMonEvents {
    @Suppress("unused")
    companion object {
        @JvmField val HOST_ACTIVITY_RESUMED = MonitoringEventName("host_activity_resumed")

        @JvmField val UNCAUGHT_FATAL_EXCEPTION = ErrorEventName("uncaught_fatal_exception")

        @JvmField val CONFIG_DOWNLOADED = MonitoringEventName("config_downloaded")

        @JvmField val CONFIG_DOWNLOAD_FAILED = ErrorEventName("config_download_failed")

        @JvmField val OAUTH_LOGIN_SUCCESS = MonitoringEventName("oauth_login_success")

        @JvmField val OAUTH_LOGIN_WRONG_CREDENTIALS = ErrorEventName("oauth_login_wrong_credentials")

        @JvmField val OAUTH_LOGIN_SSL_DATE = ErrorEventName("oauth_login_ssl_date")

        @JvmField val OAUTH_LOGIN_SSL_HANDSHAKE = ErrorEventName("oauth_login_ssl_handshake")

        @JvmField val OAUTH_LOGIN_GENERIC = ErrorEventName("oauth_login_generic")

        @JvmField val OAUTH_2FA_LOGIN_SUCCESS = MonitoringEventName("oauth_2fa_login_success")

        @JvmField val OAUTH_2FA_WRONG_CREDENTIALS = ErrorEventName("oauth_2fa_login_wrong_credentials")

        @JvmField val OAUTH_2FA_SERVER_ERROR = ErrorEventName("oauth_2fa_login_server_error")

        @JvmField val OAUTH_2FA_LOGIN_GENERIC = ErrorEventName("oauth_2fa_login_generic")

        /**
         * These user account states are reported as monitoring events, not as ErrorEventName.
         */
        @JvmField val USER_LOCKED = MonitoringEventName("user_locked")
        @JvmField val USER_PASSWORD_WRONG = MonitoringEventName("user_password_wrong")
        @JvmField val USER_ACCOUNT_CORRUPTED = MonitoringEventName("user_account_corrupted")

        @JvmField val INBOX_AD_HIDDEN_WHILE_COPYING = MonitoringEventName("inbox_ad_hidden_while_copying")

        /**
         * The reported string abbreviates the hidden inbox ad as "iba", unlike the constant name.
         */
        @JvmField val INBOX_AD_DELETED_HIDDEN_INBOX_AD_WHILE_UPDATING = MonitoringEventName("inbox_ad_deleted_hidden_iba_while_updating")

        @JvmField val POST_AVISE_BROWSER_NOT_FOUND = ErrorEventName("post_avise_browser_not_found")

        /* PPP durations */
        const val PPP_DURATION_FROM_ACCESS_TOKEN_TO_OPEN_CLOSE = "ppp_duration_from_at_to_open"
        /**
         * The PPP keys are bare String constants, not event wrappers, so they can be used in
         * annotations and when expressions.
         */
        const val PPP_DURATION_FROM_ACTIVITY_CREATE_TO_OPEN_CLOSE = "ppp_duration_from_activity_create_to_open"
        const val PPP_DURATION_FROM_ACTIVITY_RESUME_TO_OPEN_CLOSE = "ppp_duration_from_activity_resume_to_open"
        const val PPP_DURATION_FROM_ACTIVITY_CREATE_TO_INIT_PPP = "ppp_duration_from_activity_create_to_ppp_init"
        const val PPP_DURATION_FROM_ACTIVITY_RESUME_TO_INIT_PPP = "ppp_duration_from_activity_resume_to_ppp_init"
        const val PPP_DURATION_FROM_INIT_TO_OPEN_CLOSE = "ppp_duration_from_init_to_open"
        const val PPP_DURATION_FROM_READY_TO_OPEN_CLOSE = "ppp_duration_from_ready_to_open"
        const val PPP_DURATION_FROM_ACTIVITY_CREATE_TO_CHECK_INTERCEPTIONS = "ppp_duration_from_activity_create_to_check_interceptions"

        /* Network traffic monitoring */
        @JvmField val REDUCE_REQUESTS_HEADER_RECEIVED = MonitoringEventName("reduce_requests_header_received")

        /**
         * The constant name says code, but the reported string says header.
         */
        @JvmField val BLOCK_REQUESTS_CODE_RECEIVED = MonitoringEventName("block_requests_header_received")

        @JvmField val BURST_TRAFFIC_CONTROL_RESPONSE = MonitoringEventName("burst_traffic_control_response")

        /**
         * The reported string names a soft traffic control limit, which the constant name does not
         * mention.
         */
        @JvmField val REQUEST_DROP_WARN_LIMIT_REACHED = MonitoringEventName("request_drop_soft_traffic_control_limit_reached")

        @JvmField val ACCOUNT_SETUP_FAILED = ErrorEventName("account_setup_failed")
        @JvmField val ACCOUNT_SETUP_AUTH_CODE_FAILED = ErrorEventName("account_setup_authcode_failed")

        /**
         * The reported string is narrower than the constant name and covers mail body downloads.
         */
        @JvmField val MAIL_DOWNLOAD_FAILED = ErrorEventName("mail_body_download_failed")

        /**
         * The reported string adds the mail submission context that the constant name omits.
         */
        @JvmField val INSERTING_DRAFT_FAILED = ErrorEventName("mail_submission_insert_draft_failed")

        /*
         * Time spent per activity
         * (%s is activity name)*/
        const val ACTIVITY_TIME_SPENT = "activity_screentime_%s"
    }
}
